/*
 * Stand-in for the framework's AbstractConnection (the maker's framework cannot be had): the
 * client's connection to the server.
 */
package jvx.rad.remote;

/**
 * A connection of a client to the server, opened for one application.
 */
public abstract class AbstractConnection
{
	//****************************************************************
	// Abstract methods
	//****************************************************************

	/**
	 * Gets the name of the application the connection is opened for.
	 *
	 * @return the application name
	 */
	public abstract String getApplicationName();

}	// AbstractConnection
