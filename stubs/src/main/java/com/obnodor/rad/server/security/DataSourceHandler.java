/*
 * Stand-in for the framework's DataSourceHandler (the maker's framework cannot be had): the data
 * sources of an application's configuration, for the server code of the applications.
 */
package com.obnodor.rad.server.security;

import java.util.List;

import com.obnodor.rad.server.config.ApplicationZone;
import com.obnodor.util.xml.XmlNode;

/**
 * The data sources of an application, as its server code reaches them by name.
 */
public final class DataSourceHandler
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static access.
	 */
	private DataSourceHandler()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the credentials of a data source of an application, e.g. for
	 * {@link com.obnodor.rad.persist.jdbc.DBAccess#getDBAccess(XmlNode)}.
	 *
	 * @param pConfig the application's configuration
	 * @param pName the name of the data source
	 * @return the data source node with <code>url</code>, <code>username</code> and
	 *         <code>password</code>, or <code>null</code> if there is none
	 * @throws Exception if the configuration can't be read
	 */
	public static XmlNode createDBCredentials(ApplicationZone pConfig, String pName) throws Exception
	{
		List<XmlNode> liSources = pConfig.getNodes("/application/datasource/db");

		return liSources == null ? null : liSources.stream().filter(pSource -> pName.equals(pSource.getNodeValue("name"))).findFirst().orElse(null);
	}

}	// DataSourceHandler
