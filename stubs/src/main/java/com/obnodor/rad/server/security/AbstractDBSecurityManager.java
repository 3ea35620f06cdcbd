/*
 * Stand-in for the framework's AbstractDBSecurityManager (the maker's framework cannot be had).
 */
package com.obnodor.rad.server.security;

import java.util.List;

import com.obnodor.rad.persist.jdbc.DBAccess;
import com.obnodor.rad.server.config.ApplicationZone;
import com.obnodor.rad.server.config.Configuration;
import com.obnodor.util.xml.XmlNode;

import jvx.rad.persist.DataSourceException;
import jvx.rad.server.ISession;

/**
 * A security manager that works with the database of its application: the data source of
 * the application's configuration (<code>/application/datasource/db</code>) whose
 * <code>securitymanager</code> is <code>Y</code>.
 */
public abstract class AbstractDBSecurityManager implements IManagedSecurityManager
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the database access, <code>null</code> until opened. */
	private DBAccess dbAccess;

	/** the class loader of the application, with which the database driver is found. */
	private ClassLoader clApplication;

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public void setClassLoader(ClassLoader pClassLoader)
	{
		clApplication = pClassLoader;
	}

	/**
	 * {@inheritDoc}
	 * Closes the database access.
	 */
	public void release()
	{
		if (dbAccess != null)
		{
			dbAccess.close();
			dbAccess = null;
		}
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the data source of the security manager of an application.
	 *
	 * @param pConfig the application's configuration
	 * @return the data source node with <code>url</code>, <code>username</code> and
	 *         <code>password</code>, or <code>null</code> if there is none
	 * @throws Exception if the configuration can't be read
	 */
	public static XmlNode getCredentials(ApplicationZone pConfig) throws Exception
	{
		List<XmlNode> liSources = pConfig.getNodes("/application/datasource/db");

		for (int i = 0; liSources != null && i < liSources.size(); i++)
		{
			if ("Y".equals(liSources.get(i).getNodeValue("securitymanager")))
			{
				return liSources.get(i);
			}
		}

		return null;
	}

	/**
	 * Gets the database access, if it is open.
	 *
	 * @return the database access or <code>null</code>
	 */
	public DBAccess getConnection()
	{
		return dbAccess;
	}

	/**
	 * Gets the database access of a session's application, opened on first use.
	 *
	 * @param pSession the session
	 * @return the database access
	 * @throws Exception if the application has no data source for the security manager or the
	 *                   database can't be opened
	 */
	public DBAccess getConnection(ISession pSession) throws Exception
	{
		if (dbAccess == null)
		{
			XmlNode nodSource = getCredentials(Configuration.getApplicationZone(pSession.getApplicationName()));

			if (nodSource == null)
			{
				throw new DataSourceException("No data source for the security manager of '" + pSession.getApplicationName() + "'!");
			}

			DBAccess dbaNew = DBAccess.getDBAccess(nodSource);

			Thread thread = Thread.currentThread();
			ClassLoader clContext = thread.getContextClassLoader();

			try
			{
				if (clApplication != null)
				{
					thread.setContextClassLoader(clApplication);
				}

				dbaNew.open();
			}
			finally
			{
				thread.setContextClassLoader(clContext);
			}

			dbAccess = dbaNew;
		}

		return dbAccess;
	}

}	// AbstractDBSecurityManager
