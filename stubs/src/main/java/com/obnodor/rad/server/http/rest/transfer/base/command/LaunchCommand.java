/*
 * Stand-in for the framework's LaunchCommand (the maker's framework cannot be had).
 */
package com.obnodor.rad.server.http.rest.transfer.base.command;

/**
 * The command that launches an application.
 */
public class LaunchCommand extends AbstractCommand
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the application name. */
	private String sApplicationName;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a command.
	 *
	 * @param pApplicationName the application name
	 */
	public LaunchCommand(String pApplicationName)
	{
		sApplicationName = pApplicationName;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the application name.
	 *
	 * @return the application name
	 */
	public String getApplicationName()
	{
		return sApplicationName;
	}

}	// LaunchCommand
