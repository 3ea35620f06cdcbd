/*
 * Stand-in for the framework's WrappedResponse (the maker's framework cannot be had): a
 * response that captures the body written to it, e.g. by a forward.
 */
package com.obnodor.apps.server.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * A response whose body is kept in memory instead of being sent. Status and headers go to the
 * wrapped response, except the validators (<code>ETag</code>, <code>Last-Modified</code>) of
 * the captured body: the body that is sent instead has none. Closing or flushing the body, as
 * the container does after a forward, only ends the capture: the wrapped response stays open
 * for the real body.
 */
public class WrappedResponse extends HttpServletResponseWrapper
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the captured body. */
	private ByteArrayOutputStream baosBody = new ByteArrayOutputStream();

	/** the stream over the captured body. */
	private ServletOutputStream sosBody;

	/** the writer over the captured body. */
	private PrintWriter pwBody;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a response that captures the body.
	 *
	 * @param pResponse the wrapped response
	 */
	public WrappedResponse(HttpServletResponse pResponse)
	{
		super(pResponse);
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized ServletOutputStream getOutputStream()
	{
		// Unlike the servlet API, which throws IllegalStateException once both the stream and the
		// writer of a response are asked for, this stub hands out both.
		if (sosBody == null)
		{
			sosBody = new ServletOutputStream()
			{
				@Override
				public void write(int pByte)
				{
					baosBody.write(pByte);
				}

				@Override
				public void write(byte[] pBytes, int pOffset, int pLength)
				{
					baosBody.write(pBytes, pOffset, pLength);
				}

				@Override
				public boolean isReady()
				{
					return true;
				}

				// The listener is ignored, so its onWritePossible is never called as the servlet
				// contract asks.
				@Override
				public void setWriteListener(WriteListener pListener)
				{
				}
			};
		}

		return sosBody;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized PrintWriter getWriter() throws IOException
	{
		if (pwBody == null)
		{
			pwBody = new PrintWriter(new OutputStreamWriter(getOutputStream(), getCharacterEncoding()));
		}

		return pwBody;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setHeader(String pName, String pValue)
	{
		if (!"ETag".equalsIgnoreCase(pName) && !"Last-Modified".equalsIgnoreCase(pName))
		{
			super.setHeader(pName, pValue);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void flushBuffer()
	{
		// Unlike HttpServletResponseWrapper, this never flushes the wrapped response; it only
		// moves the writer's text into the captured bytes.
		if (pwBody != null)
		{
			pwBody.flush();
		}
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the captured body.
	 *
	 * @return the bytes written so far
	 */
	public byte[] getBytes()
	{
		flushBuffer();

		return baosBody.toByteArray();
	}

}	// WrappedResponse
