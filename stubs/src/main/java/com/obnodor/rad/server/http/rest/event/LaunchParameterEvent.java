/*
 * Stand-in for the framework's LaunchParameterEvent (the maker's framework cannot be had).
 */
package com.obnodor.rad.server.http.rest.event;

import java.util.Map;

/**
 * Phase 7: the parameters of a launch are set; they may be changed.
 */
public class LaunchParameterEvent extends ResourcePhaseEvent
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the parameters. */
	private Map<String, String> mpParameter;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates an event.
	 *
	 * @param pParameter the parameters
	 */
	public LaunchParameterEvent(Map<String, String> pParameter)
	{
		super(7);

		mpParameter = pParameter;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the parameters.
	 *
	 * @return the parameters, changeable
	 */
	public Map<String, String> getParameter()
	{
		return mpParameter;
	}

}	// LaunchParameterEvent
