/*
 * Writes one info log entry saying whether VisionX runs as a development or as a trial version.
 * The choice is fixed when the task is created and read each time run is called.
 */
package com.obnodor.visionx.server;

import com.obnodor.rad.server.DefaultSessionManager;
import com.obnodor.util.log.LoggerFactory;

/**
 * Tells at the start of a session manager that VisionX runs as trial or development version.
 */
public class NotificationTask implements Runnable
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** Whether this is a development version. */
	private boolean bDevelopment;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the task.
	 *
	 * @param pSessionManager the session manager that started
	 * @param pDevelopment <code>true</code> for a development version, else a trial
	 */
	public NotificationTask(DefaultSessionManager pSessionManager, boolean pDevelopment)
	{
		// Only the flag is kept from the arguments; the session manager is not stored.
		bDevelopment = pDevelopment;
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public void run()
	{
		// The logger is looked up on each call, and the middle part names development when the
		// flag is true, otherwise trial.
		LoggerFactory.getInstance(NotificationTask.class).info("VisionX runs as ", bDevelopment ? "development" : "trial", " version");
	}

}	// NotificationTask
