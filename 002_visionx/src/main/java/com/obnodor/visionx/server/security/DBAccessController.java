/*
 * Allows every life-cycle object to the session it was made for. isAllowed always answers true,
 * and addAccess does nothing because there is nothing left to grant. The constructor keeps no
 * state, so an instance behaves the same for any session.
 */
package com.obnodor.visionx.server.security;

import com.obnodor.rad.server.security.DBSecurityManager;
import com.obnodor.rad.server.security.IAccessController;

import jvx.rad.server.ISession;

/**
 * The access controller of a session that VisionX opened for an application (VisionX or
 * embedded login): every life-cycle object of the application is allowed.
 */
public class DBAccessController implements IAccessController
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the access controller.
	 *
	 * @param pSession the session
	 * @param pSecurityManager the application's security manager
	 */
	public DBAccessController(ISession pSession, DBSecurityManager pSecurityManager)
	{
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public boolean isAllowed(String pLifeCycleName)
	{
		// Always true, whatever the name, including null or a name never added.
		return true;
	}

	/**
	 * {@inheritDoc}
	 * Everything is allowed already.
	 */
	public void addAccess(String pLifeCycleName)
	{
	}

}	// DBAccessController
