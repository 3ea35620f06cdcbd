/*
 * Starts a user's application inside the running JVM. The server is asked to build it over the
 * existing connection. A DirectClassLoader bound to that connection then loads the client class,
 * which is constructed with a launcher around a freshly shown Swing window. Only Swing is handled.
 */
package com.obnodor.visionx.util;

import com.obnodor.apps.projx.ProjX;
import com.obnodor.rad.ui.swing.impl.SwingApplication;
import com.obnodor.visionx.loader.DirectClassLoader;

import jvx.rad.application.IApplication;
import jvx.rad.application.genui.RemoteApplication;
import jvx.rad.application.genui.UILauncher;
import jvx.rad.model.IDataRow;
import jvx.rad.remote.AbstractConnection;

/**
 * The {@link DirectAppStarter} starts an application of the user in this JVM: it is built on the
 * server, and its client runs in a launcher window of its own, created with a
 * {@link DirectClassLoader} that fetches the application's classes and resources from the server.
 */
public final class DirectAppStarter
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static access.
	 */
	private DirectAppStarter()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Builds an application and starts its client, which logs in to it.
	 *
	 * @param pApplication the application that starts it, with the connection to the server
	 * @param pApplicationRow the application: its <code>NAME</code> and <code>TITLE</code>
	 * @param pTechnology the UI technology
	 * @return the started application
	 * @throws Throwable if the application can't be built or started
	 */
	public static IApplication startup(RemoteApplication pApplication, IDataRow pApplicationRow, UITechnology pTechnology) throws Throwable
	{
		// Checked before any remote call, so a JavaFX request builds nothing and fails with the
		// message "JavaFX isn't available!".
		if (pTechnology != UITechnology.Swing)
		{
			throw new UnsupportedOperationException(pTechnology + " isn't available!");
		}

		String sName = pApplicationRow.getValueAsString("NAME");

		AbstractConnection connection = pApplication.getConnection();
		connection.call("resourceAccess", "build", sName, Boolean.FALSE);

		// The loader's parent is this class's own loader. It gets the same connection so it can
		// fetch the application's classes and resources.
		DirectClassLoader loader = new DirectClassLoader(DirectAppStarter.class.getClassLoader(), sName);
		loader.setConnection(connection);

		SwingApplication window = new SwingApplication();
		window.setParameter("Application.name", sName);
		window.setTitle(pApplicationRow.getValueAsString("TITLE"));
		window.setSize(1024, 768);
		window.setVisible(true);

		Thread thread = Thread.currentThread();
		ClassLoader loaderBefore = thread.getContextClassLoader();

		// Swapped so that code run during construction, if it looks up classes through the context
		// class loader, finds the application's classes.
		thread.setContextClassLoader(loader);

		try
		{
			// The class is looked up by name through the new loader and built by reflection with
			// the launcher. A failure inside the constructor therefore arrives wrapped in an
			// InvocationTargetException.
			return (IApplication)loader.loadClass(ProjX.class.getName()).getConstructor(UILauncher.class).newInstance(new UILauncher(window));
		}
		finally
		{
			// Restored in finally, so the calling thread gets its old loader back even when
			// construction throws.
			thread.setContextClassLoader(loaderBefore);
		}
	}

	//****************************************************************
	// Subclasses
	//****************************************************************

	/**
	 * The UI technology of a started application.
	 */
	public enum UITechnology
	{
		/** Swing. */
		Swing,
		/** JavaFX. */
		JavaFX
	}	// UITechnology

}	// DirectAppStarter
