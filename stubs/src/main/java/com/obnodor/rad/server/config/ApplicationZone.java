/*
 * Stand-in for the framework's ApplicationZone (the maker's framework cannot be had):
 * an application directory and its configuration, config.xml.
 */
package com.obnodor.rad.server.config;

import java.io.File;

/**
 * An application: its directory and its configuration <code>config.xml</code>.
 */
public class ApplicationZone extends UpToDateConfigFile
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the zone of an application directory.
	 *
	 * @param pDirectory the application directory
	 */
	public ApplicationZone(File pDirectory)
	{
		super(pDirectory, "config.xml");
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the application directory.
	 *
	 * @return the directory
	 */
	public File getDirectory()
	{
		return getFile().getParentFile();
	}

}	// ApplicationZone
