/*
 * Resolves where an application keeps its React UI. For a web content folder this is its ui
 * folder; for an application it is the ui folder of WebContent in its zone directory, returned
 * only when it exists as a directory.
 */
package com.obnodor.visionx.persist;

import java.io.File;

import com.obnodor.visionx.server.AppManager;

/**
 * The settings of the React UI of the applications: where an application keeps its own
 * React UI.
 */
public final class ReactUISettingsStorage
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static helpers.
	 */
	private ReactUISettingsStorage()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the React UI directory of a web content directory.
	 *
	 * @param pWebContentDir the web content directory
	 * @return the <code>ui</code> directory in it, whether it exists or not
	 */
	public static File getUIDirectory(File pWebContentDir)
	{
		// Only builds the path; the file system isn't checked.
		return new File(pWebContentDir, "ui");
	}

	/**
	 * Gets the React UI directory of an application.
	 *
	 * @param pManager the application manager
	 * @return the directory or <code>null</code> if the application has none
	 */
	public static File getUIDirectory(AppManager pManager)
	{
		File fiUI = getUIDirectory(new File(pManager.getApplicationZone().getDirectory(), "WebContent"));

		// Null when the folder is missing or ui is a plain file. For an application this checks
		// <zone directory>/WebContent/ui.
		return fiUI.isDirectory() ? fiUI : null;
	}

}	// ReactUISettingsStorage
