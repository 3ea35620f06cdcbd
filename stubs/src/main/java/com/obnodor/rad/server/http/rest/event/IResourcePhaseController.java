/*
 * Stand-in for the framework's IResourcePhaseController (the maker's framework cannot be had):
 * the hook of the REST layer into the phases of a request.
 */
package com.obnodor.rad.server.http.rest.event;

/**
 * Takes part in the phases of the REST layer's requests.
 */
public interface IResourcePhaseController
{
	/**
	 * Tells that a request reached a phase.
	 *
	 * @param pEvent the event of the phase
	 */
	public void resourcePhaseChanged(ResourcePhaseEvent pEvent);

	/**
	 * Gets the class loader of an application's resources.
	 *
	 * @param pApplicationName the application name
	 * @return the class loader or <code>null</code> for the default one
	 */
	public ClassLoader getResourceClassLoader(String pApplicationName);

}	// IResourcePhaseController
