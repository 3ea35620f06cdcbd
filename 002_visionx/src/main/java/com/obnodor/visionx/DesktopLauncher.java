package com.obnodor.visionx;

import com.obnodor.rad.ui.swing.impl.SwingApplication;

/**
 * The desktop launcher of VisionX: it hosts the Swing launcher window in which the application
 * runs.
 */
public class DesktopLauncher
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the Swing launcher window. */
	private SwingApplication application;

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
	 * Gets the Swing launcher window in which the application runs.
	 *
	 * @return the launcher window
	 */
	public SwingApplication getEmbeddedApplication()
	{
		return application;
	}

}	// DesktopLauncher
