/*
 * Stand-in for the framework's ResourcePhaseEvent (the maker's framework cannot be had): a
 * phase of a request of the REST layer.
 */
package com.obnodor.rad.server.http.rest.event;

/**
 * The event of a phase: 1 the launcher is created ({@link LauncherEvent}), 3 a command arrives
 * ({@link CommandEvent}), 7 the launch parameters are set ({@link LaunchParameterEvent}).
 */
public class ResourcePhaseEvent
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the phase. */
	private int iPhase;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates an event.
	 *
	 * @param pPhase the phase
	 */
	public ResourcePhaseEvent(int pPhase)
	{
		iPhase = pPhase;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the phase.
	 *
	 * @return the phase
	 */
	public int getPhase()
	{
		return iPhase;
	}

}	// ResourcePhaseEvent
