/*
 * Runs the installation of one add-on archive as a Runnable, e.g. on a background thread, by
 * handing the archive to the add-ons screen. Any error, unchecked ones included, is caught and
 * shown instead of ending the thread.
 */
package com.obnodor.visionx.screens;

import jvx.rad.io.IFileHandle;
import jvx.rad.util.ExceptionHandler;

/**
 * Installs an add-on archive in the background, with the message of a successful installation;
 * an error is shown.
 */
public class InsertAddOnTask implements Runnable
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the screen of the add-ons. */
	private AddOnsWorkScreen screen;

	/** the archive. */
	private IFileHandle fileHandle;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the task.
	 *
	 * @param pScreen the screen of the add-ons
	 * @param pFileHandle the archive
	 */
	public InsertAddOnTask(AddOnsWorkScreen pScreen, IFileHandle pFileHandle)
	{
		screen = pScreen;
		fileHandle = pFileHandle;
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public void run()
	{
		try
		{
			// The second argument is true; its meaning lies in installAddOn.
			screen.installAddOn(fileHandle, true);
		}
		catch (Throwable th)
		{
			// Catching Throwable keeps errors such as linkage failures from ending the runner
			// silently; ExceptionHandler shows them.
			ExceptionHandler.show(th);
		}
	}

}	// InsertAddOnTask
