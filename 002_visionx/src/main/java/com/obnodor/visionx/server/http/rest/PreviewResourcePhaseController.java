/*
 * Plain stand-in: the React and mobile preview frontends (a browser or a device) are not
 * rebuilt, so the commands for them are only logged.
 */
package com.obnodor.visionx.server.http.rest;

import com.obnodor.util.log.LoggerFactory;

/**
 * The {@link PreviewResourcePhaseController} sends commands to the React and mobile previews of
 * applications.
 */
public final class PreviewResourcePhaseController
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static access.
	 */
	private PreviewResourcePhaseController()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Tells the previews of an application to launch it anew.
	 *
	 * @param pApplicationName the application name
	 */
	public static void relaunch(String pApplicationName)
	{
		// Nothing reaches a preview here: relaunch only writes an info log entry naming the
		// application, so running React or mobile previews are not affected.
		LoggerFactory.getInstance(PreviewResourcePhaseController.class).info("Relaunch the previews of ", pApplicationName);
	}

	/**
	 * Tells the previews of an application to load its menu anew.
	 *
	 * @param pApplicationName the application name
	 */
	public static void reloadMenu(String pApplicationName)
	{
		// Like relaunch, this only logs an info entry naming the application. No preview's menu is
		// reloaded, and the caller gets no sign of whether any preview exists.
		LoggerFactory.getInstance(PreviewResourcePhaseController.class).info("Reload the menu of the previews of ", pApplicationName);
	}

}	// PreviewResourcePhaseController
