/*
 * Stand-in for the framework's MobileMenuCache (the maker's framework cannot be had): the
 * screens that the mobile previews of applications show.
 */
package com.obnodor.rad.server.http.rest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The current screen of the mobile preview, by application.
 */
public final class MobileMenuCache
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the current screens by application name. */
	private static Map<String, String> mpCurrentScreens = new ConcurrentHashMap<String, String>();

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static access.
	 */
	private MobileMenuCache()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Sets the screen that the mobile preview of an application shows.
	 *
	 * @param pApplicationName the application name
	 * @param pScreenName the screen name
	 */
	public static void setCurrentScreen(String pApplicationName, String pScreenName)
	{
		mpCurrentScreens.put(pApplicationName, pScreenName);
	}

}	// MobileMenuCache
