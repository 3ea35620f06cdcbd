/*
 * Stand-in for the framework's master session (the maker's framework cannot be had).
 */
package com.obnodor.rad.server;

import java.util.Map;

import com.obnodor.rad.server.security.IAccessController;
import com.obnodor.rad.server.security.ISecurityManager;

/**
 * The session a client opens first, with its security manager and access controller.
 */
public class MasterSession extends AbstractSession implements IMasterSession
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the security manager. */
	ISecurityManager securityManager;

	/** the access controller, <code>null</code> if everything is allowed. */
	IAccessController accessController;

	/** the protocol that verifies each call of it and its sub sessions, or <code>null</code>. */
	SecurityProtocol protocol;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a master session.
	 *
	 * @param pProperties the properties the client sent
	 */
	public MasterSession(Map<String, Object> pProperties)
	{
		super(pProperties);
	}

}	// MasterSession
