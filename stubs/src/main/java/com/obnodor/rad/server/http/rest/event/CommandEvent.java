/*
 * Stand-in for the framework's CommandEvent (the maker's framework cannot be had).
 */
package com.obnodor.rad.server.http.rest.event;

import com.obnodor.rad.server.http.rest.transfer.base.command.AbstractCommand;

/**
 * Phase 3: a command of the client arrives.
 */
public class CommandEvent extends ResourcePhaseEvent
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the command. */
	private AbstractCommand command;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates an event.
	 *
	 * @param pCommand the command
	 */
	public CommandEvent(AbstractCommand pCommand)
	{
		super(3);

		command = pCommand;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the command.
	 *
	 * @return the command
	 */
	public AbstractCommand getCommand()
	{
		return command;
	}

}	// CommandEvent
