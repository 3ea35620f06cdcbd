/*
 * Stand-in for the framework's in-process connection to the server (the maker's framework
 * cannot be had): the client calls the server of its own process, no network protocol is
 * rebuilt.
 */
package com.obnodor.rad.server;

import java.util.Map;

import jvx.rad.remote.IConnection;

/**
 * A connection to a server in the same process.
 */
public class DirectServerConnection implements IConnection
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the server. */
	private Server server;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a connection to the server of the process.
	 */
	public DirectServerConnection()
	{
		this(Server.getInstance());
	}

	/**
	 * Creates a connection to a server.
	 *
	 * @param pServer the server
	 */
	public DirectServerConnection(Server pServer)
	{
		server = pServer;
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public String open(Map<String, Object> pProperties) throws Throwable
	{
		return server.getSessionManager().createMasterSession(pProperties);
	}

	/**
	 * {@inheritDoc}
	 */
	public String openSub(String pMasterId, Map<String, Object> pProperties) throws Throwable
	{
		return server.getSessionManager().createSubSession(pMasterId, pProperties);
	}

	/**
	 * {@inheritDoc}
	 */
	public Object call(String pSessionId, String pObjectName, String pMethodName, Object[] pParams) throws Throwable
	{
		return server.getSessionManager().getSession(pSessionId).call(pObjectName, pMethodName, pParams);
	}

	/**
	 * {@inheritDoc}
	 */
	public void close(String pSessionId)
	{
		server.getSessionManager().destroySession(pSessionId);
	}

}	// DirectServerConnection
