/*
 * Stand-in for the framework's ExceptionHandler (the maker's framework cannot be had): reports
 * the errors that listeners can't throw.
 */
package jvx.rad.util;

import com.obnodor.util.log.LoggerFactory;

import java.util.function.Consumer;

/**
 * Reports errors: they are logged, and those to show are handed on to the running application,
 * which shows them to the user.
 */
public final class ExceptionHandler
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the running application's handling of the errors to show, <code>null</code> while none runs. */
	private static volatile Consumer<Throwable> exceptionListener;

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
	 * Shows an error to the user: it is logged and handed on to the running application.
	 *
	 * @param pThrowable the error
	 */
	public static void show(Throwable pThrowable)
	{
		raise(pThrowable);

		Consumer<Throwable> listener = exceptionListener;

		if (listener != null)
		{
			listener.accept(pThrowable);
		}
	}

	/**
	 * Sets the running application's handling of the errors to show: the application started
	 * last shows them.
	 *
	 * @param pListener the handling, <code>null</code> for none
	 */
	public static void setExceptionListener(Consumer<Throwable> pListener)
	{
		exceptionListener = pListener;
	}

}	// ExceptionHandler
