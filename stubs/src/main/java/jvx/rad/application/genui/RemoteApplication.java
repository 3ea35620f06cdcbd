/*
 * Stand-in for the framework's RemoteApplication (the maker's framework cannot be had): the
 * application with a connection to the server, see jvx.rad.genui.UIComponent for the pattern.
 */
package jvx.rad.application.genui;

import jvx.rad.application.IApplication;
import jvx.rad.remote.AbstractConnection;

/**
 * An application in a launcher that works with a server through its connection.
 */
public abstract class RemoteApplication implements IApplication
{
	//****************************************************************
	// Abstract methods
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public abstract UILauncher getLauncher();

	/**
	 * Gets the connection.
	 *
	 * @return the connection, <code>null</code> while logged out
	 */
	public abstract AbstractConnection getConnection();

	/**
	 * Logs a debug message.
	 *
	 * @param pInfo the parts of the message, or an exception
	 */
	public abstract void debug(Object... pInfo);

}	// RemoteApplication
