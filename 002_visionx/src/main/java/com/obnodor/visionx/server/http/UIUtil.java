/*
 * Static helpers for the applications' web clients. getApplicationName reads which application a
 * MobileLauncher runs from its Application.name parameter.
 */
package com.obnodor.visionx.server.http;

import com.obnodor.rad.server.http.rest.MobileLauncher;

/**
 * Helpers for the web clients of the applications.
 */
public final class UIUtil
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static helpers.
	 */
	private UIUtil()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the name of the application that a launcher runs.
	 *
	 * @param pLauncher the launcher
	 * @return the launcher parameter <code>Application.name</code>
	 */
	public static String getApplicationName(MobileLauncher pLauncher)
	{
		// The value is passed on exactly as getParameter returns it, including whatever it gives
		// for a parameter that is not set.
		return pLauncher.getParameter("Application.name");
	}

}	// UIUtil
