/*
 * Stand-in for the framework's ExceptionHandler (the maker's framework cannot be had): reports
 * the errors that listeners can't throw.
 */
package jvx.rad.util;

import com.obnodor.util.log.LoggerFactory;

/**
 * Reports errors to the user: nothing is shown, so they are logged.
 */
public final class ExceptionHandler
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static helpers.
	 */
	private ExceptionHandler()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Reports an error without throwing it.
	 *
	 * @param pThrowable the error
	 */
	public static void raise(Throwable pThrowable)
	{
		LoggerFactory.getInstance(ExceptionHandler.class).error(pThrowable);
	}

	/**
	 * Shows an error to the user.
	 *
	 * @param pThrowable the error
	 */
	public static void show(Throwable pThrowable)
	{
		raise(pThrowable);
	}

}	// ExceptionHandler
