/*
 * Stand-in for the framework's LauncherEvent (the maker's framework cannot be had).
 */
package com.obnodor.rad.server.http.rest.event;

import com.obnodor.rad.server.http.rest.MobileLauncher;

/**
 * Phase 1: the launcher of a request is created.
 */
public class LauncherEvent extends ResourcePhaseEvent
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the launcher. */
	private MobileLauncher launcher;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates an event.
	 *
	 * @param pLauncher the launcher or <code>null</code>
	 */
	public LauncherEvent(MobileLauncher pLauncher)
	{
		super(1);

		launcher = pLauncher;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the launcher.
	 *
	 * @return the launcher or <code>null</code>
	 */
	public MobileLauncher getLauncher()
	{
		return launcher;
	}

}	// LauncherEvent
