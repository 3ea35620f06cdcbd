/*
 * Stand-in for the framework's ServerZone (the maker's framework cannot be had):
 * the server configuration, config.xml of a server directory.
 */
package com.obnodor.rad.server.config;

import java.io.File;

/**
 * The server configuration: <code>config.xml</code> of a server directory.
 */
public class ServerZone extends UpToDateConfigFile
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the zone of a server directory.
	 *
	 * @param pDirectory the server directory
	 */
	public ServerZone(File pDirectory)
	{
		super(pDirectory, "config.xml");
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets whether a directory is a server directory, i.e. holds a <code>config.xml</code>.
	 *
	 * @param pDirectory the directory
	 * @return <code>true</code> if it holds a server configuration
	 */
	public static boolean isValid(File pDirectory)
	{
		return new File(pDirectory, "config.xml").isFile();
	}

}	// ServerZone
