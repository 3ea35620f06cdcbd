/*
 * Server-side operations on application databases. One releases the security managers of all
 * visible applications so that they are created again; the other tests whether a database user's
 * default schema holds no tables or views.
 */
package com.obnodor.visionx.server.object;

import com.obnodor.rad.server.Server;
import com.obnodor.rad.server.config.Configuration.ApplicationListOption;
import com.obnodor.visionx.persist.db.DBManipulation;
import com.obnodor.visionx.server.AppManager;

/**
 * The {@link Database} server object works with the databases of the applications.
 */
public final class Database
{
	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Releases the security managers of all applications in the server, so that the next
	 * session of an application creates its security manager anew, e.g. with changed database
	 * settings.
	 */
	public static void releaseSecurityManager()
	{
		// Only applications listed as Visible are walked, and the server's monitoring drops the
		// security manager of each one by name.
		for (String sName : AppManager.listApplicationNames(ApplicationListOption.Visible))
		{
			Server.getInstance().getMonitoring().removeSecurityManager(sName);
		}
	}

	/**
	 * Gets whether a database user owns no tables or views in its schema.
	 *
	 * @param pUrl the JDBC URL
	 * @param pUserName the user
	 * @param pPassword the password
	 * @return <code>true</code> if the user's schema is empty
	 * @throws Exception if the database can't be read
	 */
	public Boolean isUserEmpty(String pUrl, String pUserName, String pPassword) throws Exception
	{
		DBManipulation manipulation = DBManipulation.getDBManipulationFromUrlAndUsername(pUrl, pUserName, pPassword);
		// The manipulation is built from URL, user and password and has to be opened before its
		// schema can be read.
		manipulation.open();

		// The null filter asks for every table and view of the default schema, so an empty list
		// gives TRUE.
		return Boolean.valueOf(manipulation.getTablesAndViews(manipulation.getDefaultSchema(), null).isEmpty());
	}

}	// Database
