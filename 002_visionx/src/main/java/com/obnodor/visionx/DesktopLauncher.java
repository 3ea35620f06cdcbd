/*
 * Brings up the desktop window of VisionX in two calls that must come in order. preMain stores the
 * command line and sets the caller's context class loader. getInstance then builds the launcher
 * once per class loader on the AWT event thread: it creates a SwingApplication filled with the
 * default parameters and the command-line name=value pairs, shows it, and creates the VisionX
 * application inside it. Objects handed in through putObject, such as the Preloader, are kept in a
 * table, and a nested TransferHandler passes dropped files to the application's DropManager.
 */
package com.obnodor.visionx;

import com.obnodor.rad.ui.swing.impl.SwingApplication;
import com.obnodor.visionx.apple.MacHandler;

import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.TransferHandler;

import jvx.rad.application.genui.UILauncher;
import jvx.rad.io.RemoteFileHandle;

/**
 * The desktop launcher of VisionX: it hosts the Swing launcher window in which the application
 * runs. The Preloader starts it with {@link #preMain(String[], ClassLoader)} and
 * {@link #getInstance()}, and puts itself as <code>PRELOADER</code>.
 */
public class DesktopLauncher
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the launcher parameters that the command line doesn't set with <code>name=value</code>. */
	private static final String[][] DEFAULT_PARAMETERS = {{"Application.name", "visionx"},
	                                                      {"Application.About.text_address", "Obnodor\nVisionX"},
	                                                      {"Product.url", "https://www.visionx.example"}};

	/** the command line arguments. */
	private static String[] saArguments = new String[0];

	/** the launcher of this class loader. */
	private static DesktopLauncher instance;

	/** the Swing launcher window. */
	private SwingApplication application;

	/** the application, <code>null</code> if it couldn't be created. */
	private VisionX visionX;

	/** the objects that others put into the launcher. */
	private Hashtable<String, Object> htObjects = new Hashtable<String, Object>();

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a launcher over a Swing launcher window.
	 *
	 * @param pApplication the Swing launcher window
	 */
	public DesktopLauncher(SwingApplication pApplication)
	{
		application = pApplication;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Prepares the start.
	 *
	 * @param pArguments the command line arguments: launcher parameters as <code>name=value</code>
	 * @param pClassLoader the class loader of the program
	 */
	public static void preMain(String[] pArguments, ClassLoader pClassLoader)
	{
		// start() reads this later. If getInstance runs without a prior preMain, only the defaults
		// apply, because the field starts as an empty array.
		saArguments = pArguments;

		Thread.currentThread().setContextClassLoader(pClassLoader);
	}

	/**
	 * Gets the launcher, created and started on the first call: the launcher window with the
	 * application.
	 *
	 * @return the launcher
	 * @throws Exception if the window can't be created
	 */
	public static synchronized Object getInstance() throws Exception
	{
		if (instance == null)
		{
			// invokeAndWait throws an Error when called from the event thread itself, so on that
			// thread start() runs directly.
			if (EventQueue.isDispatchThread())
			{
				instance = start();
			}
			else
			{
				// Blocks until the window is built. An exception thrown in start() comes back
				// wrapped by invokeAndWait, which is covered by the method's throws clause.
				EventQueue.invokeAndWait(() -> instance = start());
			}
		}

		return instance;
	}

	/**
	 * Creates and shows the launcher window with the application, on the UI thread.
	 *
	 * @return the launcher
	 */
	private static DesktopLauncher start()
	{
		// the program's classes, e.g. the server's, are loaded on this thread
		Thread.currentThread().setContextClassLoader(DesktopLauncher.class.getClassLoader());

		SwingApplication swingApplication = new SwingApplication();

		// The defaults are set first, so a command-line pair with the same name overrides them.
		for (String[] saParameter : DEFAULT_PARAMETERS)
		{
			swingApplication.setParameter(saParameter[0], saParameter[1]);
		}

		for (String sArgument : saArguments)
		{
			// Only the first '=' splits. For "Application.name=demo", iEquals is 16, giving
			// "Application.name" and "demo"; "a=b=c" sets a to "b=c". Arguments without '=', or
			// starting with it, are skipped.
			int iEquals = sArgument.indexOf('=');

			if (iEquals > 0)
			{
				swingApplication.setParameter(sArgument.substring(0, iEquals), sArgument.substring(iEquals + 1));
			}
		}

		DesktopLauncher launcher = new DesktopLauncher(swingApplication);

		swingApplication.setTitle("VisionX");
		// Closing the window ends the whole JVM. closeNoExit disposes the window instead, which
		// avoids this.
		swingApplication.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		swingApplication.setSize(1024, 768);
		swingApplication.setLocationRelativeTo(null);
		// The handler is bound to this launcher and reads its visionX field. That field is still
		// null at this point, so drops are refused until the application exists.
		swingApplication.setTransferHandler(launcher.new FileDropHandler());
		swingApplication.setVisible(true);

		// The about handler is installed only where the platform's Desktop supports APP_ABOUT.
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_ABOUT))
		{
			Desktop.getDesktop().setAboutHandler(new MacHandler(launcher));
		}

		try
		{
			// A failure here leaves visionX null but keeps the window open with the error shown.
			// closeNoExit and the drop handler both check for null.
			launcher.visionX = new VisionX(new UILauncher(swingApplication));
		}
		catch (Throwable th)
		{
			swingApplication.handleException(th);
		}

		return launcher;
	}

	/**
	 * Puts an object into the launcher, e.g. the Preloader as <code>PRELOADER</code>.
	 *
	 * @param pKey the key
	 * @param pObject the object
	 */
	public void putObject(String pKey, Object pObject)
	{
		// Hashtable makes put and get synchronized; a second put under the same key replaces the
		// first object.
		htObjects.put(pKey, pObject);
	}

	/**
	 * Gets an object of the launcher, e.g. the Preloader, whose public <code>restart()</code>
	 * starts a fresh launcher with the updates installed.
	 *
	 * @param pKey the key
	 * @return the object, <code>null</code> if none was put
	 */
	public Object getObject(String pKey)
	{
		return htObjects.get(pKey);
	}

	/**
	 * Closes the window and the application's session, without leaving the program.
	 */
	public void closeNoExit()
	{
		if (visionX != null)
		{
			// Logs out only if the application was created; dispose runs in either case.
			visionX.logout();
		}

		application.dispose();
	}

	/**
	 * Gets the Swing launcher window in which the application runs.
	 *
	 * @return the launcher window
	 */
	public SwingApplication getEmbeddedApplication()
	{
		return application;
	}

	//****************************************************************
	// Inner classes
	//****************************************************************

	/**
	 * Hands files dropped on the window to the application's drop manager.
	 */
	@SuppressWarnings("serial")
	private class FileDropHandler extends TransferHandler
	{
		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean canImport(TransferSupport pSupport)
		{
			// Drops are refused while the application is missing and for anything other than a
			// file list.
			return visionX != null && pSupport.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean importData(TransferSupport pSupport)
		{
			boolean bImported = false;

			try
			{
				// Every dropped file is offered, and |= makes the result true if any target took
				// one. The cast to File follows from javaFileListFlavor.
				for (Object oFile : (List<?>)pSupport.getTransferable().getTransferData(DataFlavor.javaFileListFlavor))
				{
					bImported |= visionX.getDropManager().drop(new RemoteFileHandle((File)oFile));
				}
			}
			catch (Throwable th)
			{
				// A failure stops the loop, but files already taken still count toward the
				// returned result.
				application.handleException(th);
			}

			return bImported;
		}

	}	// FileDropHandler

}	// DesktopLauncher
