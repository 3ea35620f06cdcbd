/*
 * Stand-in for the framework's ILauncher (the maker's framework cannot be had): the launcher
 * in which an application runs.
 */
package jvx.rad.application;

import com.obnodor.util.log.LoggerFactory;

import jvx.rad.io.IFileHandleReceiver;

/**
 * The launcher of an application: the host window or page with its parameters.
 */
public interface ILauncher
{
	/**
	 * Gets a launcher parameter.
	 *
	 * @param pName the parameter name
	 * @return the value, or <code>null</code> if not set
	 */
	public String getParameter(String pName);

	/**
	 * Gets whether the launcher runs in a desktop environment.
	 *
	 * @return <code>true</code> for a desktop launcher
	 */
	public boolean isDesktopEnvironment();

	/**
	 * Shows an error to the user. A launcher that shows nothing logs it.
	 *
	 * @param pThrowable the error
	 */
	public default void handleException(Throwable pThrowable)
	{
		LoggerFactory.getInstance(getClass()).error(pThrowable);
	}

	/**
	 * Shows a message to the user. A launcher that shows nothing logs it.
	 *
	 * @param pTitle the title, e.g. <code>Information</code> or <code>Error</code>
	 * @param pMessage the message
	 */
	public default void showMessage(String pTitle, String pMessage)
	{
		LoggerFactory.getInstance(getClass()).info(pTitle, ": ", pMessage);
	}

	/**
	 * Lets the user choose a file and hands it to a receiver. A launcher that shows nothing
	 * has no file chooser.
	 *
	 * @param pReceiver the receiver, called only if a file was chosen
	 * @throws Throwable if the receiver fails
	 */
	public default void getFileHandle(IFileHandleReceiver pReceiver) throws Throwable
	{
		throw new UnsupportedOperationException("No file chooser in " + getClass().getName());
	}

	/**
	 * Asks the user for the user name and password of a login. A launcher that shows nothing
	 * can't ask.
	 *
	 * @param pApplicationName the application to log in to
	 * @return the user name and the password, <code>null</code> if the user cancelled
	 */
	public default String[] showLogin(String pApplicationName)
	{
		throw new UnsupportedOperationException("No login dialog in " + getClass().getName());
	}

}	// ILauncher
