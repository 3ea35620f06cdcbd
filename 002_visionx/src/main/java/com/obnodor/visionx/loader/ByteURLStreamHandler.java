/*
 * Serves a URL's content from a byte array held in memory. openConnection returns a connection
 * whose connect does no I/O and whose input stream reads that array.
 */
package com.obnodor.visionx.loader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Opens a URL onto content that is already in memory, e.g. a resource fetched from the server.
 */
public class ByteURLStreamHandler extends URLStreamHandler
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the content. */
	private byte[] content;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a handler of content.
	 *
	 * @param pContent the content
	 */
	public ByteURLStreamHandler(byte[] pContent)
	{
		// The array is stored as given, not copied, so later changes to it show up in every later
		// read.
		content = pContent;
	}

	//****************************************************************
	// Overwritten methods
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected URLConnection openConnection(URL pURL)
	{
		return new URLConnection(pURL)
		{
			@Override
			public void connect()
			{
				// There is nothing to open, so connecting only sets the inherited flag.
				connected = true;
			}

			@Override
			public InputStream getInputStream()
			{
				// Each call makes a fresh stream, so every read starts again at the first byte.
				return new ByteArrayInputStream(content);
			}
		};
	}

}	// ByteURLStreamHandler
