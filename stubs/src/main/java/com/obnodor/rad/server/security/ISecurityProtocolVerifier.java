/*
 * Stand-in for the framework's ISecurityProtocolVerifier (the maker's framework cannot be had).
 */
package com.obnodor.rad.server.security;

import jvx.rad.server.ISession;

/**
 * A security manager that verifies each call of a session (see SecurityProtocol).
 */
public interface ISecurityProtocolVerifier
{
	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Verifies a session before it is used.
	 *
	 * @param pSession the session
	 */
	public void verify(ISession pSession);

}	// ISecurityProtocolVerifier
