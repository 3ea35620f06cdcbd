/*
 * Stand-in for the framework's IConnectable (the maker's framework cannot be had).
 */
package jvx.rad.application;

import jvx.rad.remote.AbstractConnection;

/**
 * An application with a connection to its server.
 */
public interface IConnectable
{
	/**
	 * Gets the connection.
	 *
	 * @return the connection or <code>null</code>
	 */
	public AbstractConnection getConnection();

}	// IConnectable
