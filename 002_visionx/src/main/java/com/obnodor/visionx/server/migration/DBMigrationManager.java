/*
 * Makes sure that the database behind a database security manager can be opened before a session
 * goes on using it. checkApplication filters for DBSecurityManager and hands over to checkVisionX,
 * which only asks for a connection; any exception from that propagates to the caller.
 */
package com.obnodor.visionx.server.migration;

import com.obnodor.rad.server.security.DBSecurityManager;
import com.obnodor.rad.server.security.ISecurityManager;

import jvx.rad.server.ISession;

/**
 * Checks the databases before a session works with them.
 */
public final class DBMigrationManager
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static access.
	 */
	private DBMigrationManager()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Checks the database of an application: the database of a database security manager
	 * must open.
	 *
	 * @param pSecurityManager the application's security manager, may be <code>null</code>
	 * @param pSession the session
	 * @throws Exception if the database can't be opened
	 */
	public static void checkApplication(ISecurityManager pSecurityManager, ISession pSession) throws Exception
	{
		// Any other security manager, and null, fail the instanceof test, so the check passes
		// without touching a database.
		if (pSecurityManager instanceof DBSecurityManager)
		{
			checkVisionX((DBSecurityManager)pSecurityManager, pSession);
		}
	}

	/**
	 * Checks the database of VisionX: it must open.
	 *
	 * @param pSecurityManager VisionX's security manager
	 * @param pSession the session
	 * @throws Exception if the database can't be opened
	 */
	public static void checkVisionX(DBSecurityManager pSecurityManager, ISession pSession) throws Exception
	{
		// The returned connection is not used; getting it without an exception is the whole check.
		pSecurityManager.getConnection(pSession);
	}

}	// DBMigrationManager
