/*
 * Stand-in for the framework's sub session (the maker's framework cannot be had).
 */
package com.obnodor.rad.server;

import java.util.Map;

/**
 * A session of a master session for one more life-cycle object, e.g. a work screen's.
 */
public class SubSession extends AbstractSession
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the master session. */
	private MasterSession master;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a sub session with the application, user and password of its master session.
	 *
	 * @param pMaster the master session
	 * @param pProperties the properties the client sent
	 */
	public SubSession(MasterSession pMaster, Map<String, Object> pProperties)
	{
		super(pProperties);

		master = pMaster;

		for (String sName : new String[] {"client.applicationname", "client.username", "client.password"})
		{
			setProperty(sName, pMaster.getProperty(sName));
		}
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the master session.
	 *
	 * @return the master session
	 */
	public MasterSession getMasterSession()
	{
		return master;
	}

}	// SubSession
