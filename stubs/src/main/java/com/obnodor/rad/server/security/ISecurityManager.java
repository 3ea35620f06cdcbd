/*
 * Stand-in for the framework's ISecurityManager (the maker's framework cannot be had).
 */
package com.obnodor.rad.server.security;

import jvx.rad.server.ISession;

/**
 * Authenticates the sessions of an application and decides what they may use.
 */
public interface ISecurityManager
{
	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Checks the user and password of a session that is being created.
	 *
	 * @param pSession the session
	 * @throws Exception if the session is not allowed
	 */
	public void validateAuthentication(ISession pSession) throws Exception;

	/**
	 * Changes the password of the session's user.
	 *
	 * @param pSession the session with the old and the new password
	 * @throws Exception if the password can't be changed
	 */
	public void changePassword(ISession pSession) throws Exception;

	/**
	 * Gets the access controller of a session.
	 *
	 * @param pSession the session
	 * @return the controller, <code>null</code> if everything is allowed
	 * @throws Exception if it can't be created
	 */
	public IAccessController getAccessController(ISession pSession) throws Exception;

	/**
	 * Tells that a session ended.
	 *
	 * @param pSession the session
	 */
	public void logout(ISession pSession);

	/**
	 * Releases the resources of the security manager.
	 */
	public void release();

}	// ISecurityManager
