/*
 * Stand-in for the framework's AppSettings (the maker's framework cannot be had):
 * the list of applications outside the applications directory.
 */
package com.obnodor.rad.server.config;

import java.io.File;

/**
 * The list of external applications, <code>apps.xml</code> of the server directory:
 * <code>&lt;apps&gt;&lt;dir location="parent"&gt;&lt;include name="app"/&gt;&lt;exclude name="app"/&gt;&lt;/dir&gt;&lt;/apps&gt;</code>.
 * A <code>dir</code> without <code>include</code> holds every application below its location.
 */
public class AppSettings extends UpToDateConfigFile
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the list of a server directory.
	 *
	 * @param pDirectory the server directory
	 */
	public AppSettings(File pDirectory)
	{
		super(pDirectory, "apps.xml");
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Reads the file again.
	 *
	 * @throws Exception if the file can't be read
	 */
	public void reload() throws Exception
	{
		update();
		getDocument();
	}

	/**
	 * Forgets the read content; the next access reads the file again, e.g. after it was
	 * deleted.
	 */
	public void update()
	{
		invalidate();
	}

}	// AppSettings
