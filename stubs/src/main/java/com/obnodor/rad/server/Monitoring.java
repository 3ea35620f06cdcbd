/*
 * Stand-in for the framework's Monitoring (the maker's framework cannot be had): what the
 * server keeps of its applications.
 */
package com.obnodor.rad.server;

/**
 * The server's view of its applications. This server keeps no security manager of an
 * application: each master session creates its own (see {@link DefaultSessionManager}).
 */
public class Monitoring
{
	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Drops the kept security manager of an application, so that the next session creates
	 * it anew: none is kept here, each master session creates its own.
	 *
	 * @param pApplicationName the application name
	 */
	public void removeSecurityManager(String pApplicationName)
	{
	}

}	// Monitoring
