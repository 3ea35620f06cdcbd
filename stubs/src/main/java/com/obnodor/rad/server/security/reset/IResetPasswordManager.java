/*
 * Stand-in for the framework's IResetPasswordManager (the maker's framework cannot be had).
 */
package com.obnodor.rad.server.security.reset;

import jvx.rad.server.ISession;

/**
 * A security manager that can reset a user's password.
 */
public interface IResetPasswordManager
{
	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Resets the password of the session's user.
	 *
	 * @param pSession the session
	 * @throws Exception if the password can't be reset
	 */
	public void resetPassword(ISession pSession) throws Exception;

}	// IResetPasswordManager
