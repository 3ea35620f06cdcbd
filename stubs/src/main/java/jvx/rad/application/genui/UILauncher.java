/*
 * Stand-in for the framework's UILauncher (the maker's framework cannot be had): the
 * renderer-neutral launcher over a platform launcher, see UIComponent for the pattern.
 */
package jvx.rad.application.genui;

import com.obnodor.util.FileViewer;

import jvx.rad.application.ILauncher;
import jvx.rad.genui.UICursor;
import jvx.rad.genui.UIRectangle;
import jvx.rad.io.IFileHandleReceiver;
import jvx.rad.util.EventHandler;

/**
 * The launcher an application sees; it hands on to the platform launcher, e.g. the Swing window.
 */
public class UILauncher implements ILauncher
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the platform launcher. */
	private ILauncher launcher;

	/** the mouse cursor, <code>null</code> for the default. */
	private UICursor cursor;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a launcher over a platform launcher.
	 *
	 * @param pLauncher the platform launcher
	 */
	public UILauncher(ILauncher pLauncher)
	{
		launcher = pLauncher;
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public String getParameter(String pName)
	{
		return launcher.getParameter(pName);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isDesktopEnvironment()
	{
		return launcher.isDesktopEnvironment();
	}

	/**
	 * {@inheritDoc}
	 */
	public void handleException(Throwable pThrowable)
	{
		launcher.handleException(pThrowable);
	}

	/**
	 * {@inheritDoc}
	 */
	public void getFileHandle(IFileHandleReceiver pReceiver) throws Throwable
	{
		launcher.getFileHandle(pReceiver);
	}

	/**
	 * {@inheritDoc}
	 */
	public void showMessage(String pTitle, String pMessage)
	{
		launcher.showMessage(pTitle, pMessage);
	}

	/**
	 * {@inheritDoc}
	 */
	public String[] showLogin(String pApplicationName)
	{
		return launcher.showLogin(pApplicationName);
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Lets the user choose a file; the chosen file goes to a public method of a listener.
	 *
	 * @param pListener the listener object
	 * @param pMethodName the method that gets the {@link jvx.rad.io.IFileHandle}
	 * @param pTitle the title of the chooser
	 * @throws Throwable if the chooser or the listener fails
	 */
	public void getFileHandle(Object pListener, String pMethodName, String pTitle) throws Throwable
	{
		EventHandler<IFileHandleReceiver> handler = new EventHandler<IFileHandleReceiver>(IFileHandleReceiver.class);
		handler.addListener(pListener, pMethodName);

		launcher.getFileHandle(handler::dispatchEvent);
	}

	/**
	 * Lets the user choose a file; the chosen file goes to a public method of a listener.
	 *
	 * @param pListener the listener object
	 * @param pMethodName the method that gets the {@link jvx.rad.io.IFileHandle}
	 * @throws Throwable if the chooser or the listener fails
	 */
	public void getFileHandle(Object pListener, String pMethodName) throws Throwable
	{
		getFileHandle(pListener, pMethodName, null);
	}

	/**
	 * Sets the mouse cursor of the launcher's window.
	 *
	 * @param pCursor the cursor, <code>null</code> for the default
	 */
	public void setCursor(UICursor pCursor)
	{
		// In this stub the cursor is only stored and is never passed to the platform launcher, so
		// the window's cursor does not change, whereas the framework's launcher applies it to its
		// window.
		cursor = pCursor;
	}

	/**
	 * Shows a document in a browser window, with the browser of the operating system.
	 *
	 * @param pDocumentName the URL of the document
	 * @param pBounds the bounds of the browser window
	 * @param pTarget the name of the browser window
	 */
	public void showDocument(String pDocumentName, UIRectangle pBounds, String pTarget)
	{
		// In this stub pBounds and pTarget are ignored and the platform launcher is bypassed, so
		// the document always opens in the system viewer, whereas the framework's launcher hands
		// all three arguments on to the platform launcher.
		FileViewer.open(pDocumentName);
	}

}	// UILauncher
