/*
 * Stand-in for the framework's HttpContext (the maker's framework cannot be had): the request
 * and response of the current thread.
 */
package com.obnodor.rad.server.http;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * The context of the request that the current thread serves, from its creation until
 * {@link #release()}.
 */
public class HttpContext
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the context of each thread. */
	private static ThreadLocal<HttpContext> tlContext = new ThreadLocal<HttpContext>();

	/** the request. */
	private ServletRequest request;

	/** the response. */
	private ServletResponse response;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the context of the current thread.
	 *
	 * @param pRequest the request
	 * @param pResponse the response
	 */
	public HttpContext(ServletRequest pRequest, ServletResponse pResponse)
	{
		request = pRequest;
		response = pResponse;

		tlContext.set(this);
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Ends the context of the current thread.
	 */
	public void release()
	{
		if (tlContext.get() == this)
		{
			tlContext.remove();
		}

		request = null;
		response = null;
	}

}	// HttpContext
