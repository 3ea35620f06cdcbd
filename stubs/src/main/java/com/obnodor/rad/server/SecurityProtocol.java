/*
 * Stand-in for the framework's SecurityProtocol (the maker's framework cannot be had).
 */
package com.obnodor.rad.server;

import com.obnodor.rad.server.security.ISecurityProtocolVerifier;

import jvx.rad.server.ISession;

/**
 * Verifies each call of a master session and of its sub sessions through the security
 * manager of the master session.
 */
public class SecurityProtocol
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the verifier. */
	private ISecurityProtocolVerifier verifier;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the protocol.
	 *
	 * @param pVerifier the verifier
	 */
	public SecurityProtocol(ISecurityProtocolVerifier pVerifier)
	{
		verifier = pVerifier;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Verifies a session before it is used.
	 *
	 * @param pSession the session
	 */
	public void verify(ISession pSession)
	{
		verifier.verify(pSession);
	}

}	// SecurityProtocol
