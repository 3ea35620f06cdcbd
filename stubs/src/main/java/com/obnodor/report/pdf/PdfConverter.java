/*
 * Stand-in for the framework's PdfConverter (the maker's framework cannot be had): it converts
 * nothing itself, it hands the document to a toPDF conversion service over HTTP and writes the
 * PDF the service answers.
 */
package com.obnodor.report.pdf;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import com.obnodor.util.type.FileUtil;
import com.obnodor.util.type.ResourceUtil;

/**
 * Converts a document to PDF through a conversion service: the document is posted to the
 * converter URL, with its type as content type and the auth key as bearer authorization, and
 * the answer must be a PDF. The service on host <code>topdf.example</code> is reached at the
 * address of the system property <code>topdf.service</code> (e.g.
 * <code>http://127.0.0.1:8080</code>), if set.
 */
public class PdfConverter
{
	//****************************************************************
	// Constants
	//****************************************************************

	/** The system property with the address of the conversion service on host topdf.example. */
	public static final String PROPERTY_SERVICE = "topdf.service";

	//****************************************************************
	// Class members
	//****************************************************************

	/** the converter URL. */
	private String sConverterURL;

	/** the auth key. */
	private String sConverterAuthKey;

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Sets the URL of the conversion service.
	 *
	 * @param pURL the URL
	 */
	public void setConverterURL(String pURL)
	{
		sConverterURL = pURL;
	}

	/**
	 * Sets the auth key for the conversion service.
	 *
	 * @param pAuthKey the key or <code>null</code>
	 */
	public void setConverterAuthKey(String pAuthKey)
	{
		sConverterAuthKey = pAuthKey;
	}

	/**
	 * Converts a class path document to PDF.
	 *
	 * @param pResource the class path resource, e.g. <code>/a/b/doc.rtf</code>
	 * @param pOutput the stream for the PDF
	 * @throws Exception if the document is missing, the service can't be reached or answers no
	 *                   PDF
	 */
	public void convert(String pResource, OutputStream pOutput) throws Exception
	{
		InputStream in = ResourceUtil.getResourceAsStream(pResource);

		if (in == null)
		{
			throw new FileNotFoundException(pResource);
		}

		byte[] byDocument = FileUtil.getContent(in);

		URL url = new URL(sConverterURL);

		if ("topdf.example".equals(url.getHost()) && System.getProperty(PROPERTY_SERVICE) != null)
		{
			url = new URL(System.getProperty(PROPERTY_SERVICE) + url.getFile());
		}

		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(60000);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");

		String sType = URLConnection.guessContentTypeFromName(pResource);

		connection.setRequestProperty("Content-Type", sType != null ? sType : "application/octet-stream");

		if (sConverterAuthKey != null)
		{
			connection.setRequestProperty("Authorization", "Bearer " + sConverterAuthKey);
		}

		try (OutputStream out = connection.getOutputStream())
		{
			out.write(byDocument);
		}

		byte[] byPdf = FileUtil.getContent(connection.getInputStream());

		if (!new String(byPdf, 0, Math.min(5, byPdf.length), StandardCharsets.ISO_8859_1).equals("%PDF-"))
		{
			throw new IOException("No PDF from " + url);
		}

		pOutput.write(byPdf);
	}

}	// PdfConverter
