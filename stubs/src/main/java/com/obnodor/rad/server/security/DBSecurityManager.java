/*
 * Stand-in for the framework's DBSecurityManager (the maker's framework cannot be had).
 */
package com.obnodor.rad.server.security;

import java.util.List;

import jvx.rad.server.ISession;

/**
 * Checks user and password against the table <code>USERS</code> (columns
 * <code>USERNAME</code>, <code>PASSWORD</code>) of the application's database.
 */
public class DBSecurityManager extends AbstractDBSecurityManager
{
	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public void validateAuthentication(ISession pSession) throws Exception
	{
		List<Object> liPasswords = getConnection(pSession).executeSql("SELECT PASSWORD FROM USERS WHERE USERNAME = ?", pSession.getUserName());

		if (liPasswords.size() != 1 || pSession.getPassword() == null || !pSession.getPassword().equals(liPasswords.get(0)))
		{
			throw new SecurityException("Invalid user name or password!");
		}
	}

	/**
	 * {@inheritDoc}
	 * The new password is the session's property <code>client.newpassword</code>.
	 */
	public void changePassword(ISession pSession) throws Exception
	{
		validateAuthentication(pSession);

		getConnection(pSession).executeStatement("UPDATE USERS SET PASSWORD = ? WHERE USERNAME = ?", pSession.getProperty("client.newpassword"), pSession.getUserName());
	}

	/**
	 * {@inheritDoc}
	 * Every life-cycle object is allowed.
	 */
	public IAccessController getAccessController(ISession pSession) throws Exception
	{
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public void logout(ISession pSession)
	{
	}

}	// DBSecurityManager
