/*
 * Stand-in for the framework's IAccessController (the maker's framework cannot be had).
 */
package com.obnodor.rad.server.security;

/**
 * Decides which life-cycle objects a session may open sub sessions for.
 */
public interface IAccessController
{
	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets whether a life-cycle object may be used.
	 *
	 * @param pLifeCycleName the class name of the life-cycle object
	 * @return <code>true</code> if it is allowed
	 */
	public boolean isAllowed(String pLifeCycleName);

	/**
	 * Allows a life-cycle object.
	 *
	 * @param pLifeCycleName the class name of the life-cycle object
	 */
	public void addAccess(String pLifeCycleName);

}	// IAccessController
