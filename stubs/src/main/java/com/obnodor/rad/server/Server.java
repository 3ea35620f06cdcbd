/*
 * Stand-in for the framework's Server (the maker's framework cannot be had): the server runs
 * in the client's process, no network protocol is rebuilt.
 */
package com.obnodor.rad.server;

import com.obnodor.rad.server.config.Configuration;

/**
 * The server: its session manager is the class named in the server configuration
 * (<code>/server/sessionmanager/class</code>, loaded by the thread's context class loader, the
 * program's), else a {@link DefaultSessionManager}.
 */
public class Server
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the server of the process. */
	private static Server instance;

	/** the session manager. */
	private DefaultSessionManager sessionManager;

	/** the monitoring. */
	private Monitoring monitoring = new Monitoring();

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a server with the session manager of the server configuration.
	 *
	 * @throws IllegalStateException if the session manager can't be created
	 */
	public Server()
	{
		try
		{
			String sClassName = Configuration.getServerZone().getProperty("/server/sessionmanager/class");

			Class<?> clsManager = sClassName != null ? Class.forName(sClassName, true, Thread.currentThread().getContextClassLoader()) : DefaultSessionManager.class;

			sessionManager = (DefaultSessionManager)clsManager.getConstructor(Server.class).newInstance(this);
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Can't create the session manager!", e);
		}
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the server of the process, created on first use.
	 *
	 * @return the server
	 */
	public static synchronized Server getInstance()
	{
		if (instance == null)
		{
			instance = new Server();
		}

		return instance;
	}

	/**
	 * Gets the session manager.
	 *
	 * @return the session manager
	 */
	public DefaultSessionManager getSessionManager()
	{
		return sessionManager;
	}

	/**
	 * Gets the monitoring of the applications.
	 *
	 * @return the monitoring
	 */
	public Monitoring getMonitoring()
	{
		return monitoring;
	}

}	// Server
