/*
 * Stand-in for the framework's ExceptionUtil (the maker's framework cannot be had): the
 * exception helpers the project calls.
 */
package com.obnodor.util.type;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exception helpers.
 */
public final class ExceptionUtil
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static helpers.
	 */
	private ExceptionUtil()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the stack trace of an exception as text.
	 *
	 * @param pCause the exception
	 * @param pDeep <code>true</code> to add the causes, <code>false</code> for the exception alone
	 * @return the stack trace
	 */
	public static String dump(Throwable pCause, boolean pDeep)
	{
		StringWriter sw = new StringWriter();

		if (pDeep)
		{
			pCause.printStackTrace(new PrintWriter(sw));
		}
		else
		{
			sw.append(pCause.toString());

			for (StackTraceElement element : pCause.getStackTrace())
			{
				sw.append("\n\tat ").append(element.toString());
			}
		}

		return sw.toString();
	}

}	// ExceptionUtil
