/*
 * Decides which life-cycle objects a client's session may use. The application's own access
 * controller is fetched once, when the object is made. Names granted later through addAccess are
 * kept in a set belonging to this session alone. A name is allowed if the application has no
 * controller, if that controller allows it, or if it was added.
 */
package com.obnodor.visionx.server.security;

import java.util.HashSet;
import java.util.Set;

import com.obnodor.rad.server.security.IAccessController;
import com.obnodor.rad.server.security.ISecurityManager;

import jvx.rad.server.ISession;

/**
 * The access controller of a client's session of an application: what the application's own
 * access controller allows, and the life-cycle objects added.
 */
public class ClientAccessController implements IAccessController
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** The application's access controller, <code>null</code> if it allows everything. */
	private IAccessController acApplication;

	/** The added life-cycle objects. */
	private Set<String> setAdded = new HashSet<String>();

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the access controller.
	 *
	 * @param pSecurityManager the security manager that wraps the application's
	 * @param pDelegate the application's security manager
	 * @param pSession the session
	 * @throws Exception if the application's access controller can't be created
	 */
	public ClientAccessController(AppSecurityManager pSecurityManager, ISecurityManager pDelegate, ISession pSession) throws Exception
	{
		// Asked once per session; a null answer means the application restricts nothing.
		acApplication = pDelegate.getAccessController(pSession);
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public boolean isAllowed(String pLifeCycleName)
	{
		// The null check comes first, so a missing controller is never called. A name the
		// application refuses but addAccess granted still returns true.
		return acApplication == null || acApplication.isAllowed(pLifeCycleName) || setAdded.contains(pLifeCycleName);
	}

	/**
	 * {@inheritDoc}
	 */
	public void addAccess(String pLifeCycleName)
	{
		setAdded.add(pLifeCycleName);
	}

}	// ClientAccessController
