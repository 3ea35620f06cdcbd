/*
 * Stand-in for the framework's AbstractCachedStorage (the maker's framework cannot be had).
 */
package com.obnodor.rad.persist;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jvx.rad.persist.DataSourceException;
import jvx.rad.persist.IStorage;
import jvx.rad.persist.MetaData;
import jvx.rad.server.ISession;
import jvx.rad.server.SessionContext;

/**
 * A storage whose metadata is created once per storage class and application and kept until
 * the cache is cleared.
 */
public abstract class AbstractCachedStorage implements IStorage
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the cached metadata by application (empty outside a call of a session), then by storage class name. */
	private static Map<String, Map<String, MetaData>> mpMetaData = new ConcurrentHashMap<String, Map<String, MetaData>>();

	//****************************************************************
	// Abstract methods
	//****************************************************************

	/**
	 * Creates the metadata.
	 *
	 * @return the metadata
	 * @throws DataSourceException if it can't be created
	 */
	protected abstract MetaData createMetaData() throws DataSourceException;

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public MetaData getMetaData() throws DataSourceException
	{
		ISession session = SessionContext.getCurrentSession();

		Map<String, MetaData> mpApplication = mpMetaData.computeIfAbsent(session == null ? "" : session.getApplicationName(), k -> new ConcurrentHashMap<String, MetaData>());

		MetaData metaData = mpApplication.get(getClass().getName());

		if (metaData == null)
		{
			metaData = createMetaData();

			mpApplication.put(getClass().getName(), metaData);
		}

		return metaData;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Drops all cached metadata.
	 */
	public static void clearMetaData()
	{
		mpMetaData.clear();
	}

	/**
	 * Drops the cached metadata of an application.
	 *
	 * @param pApplicationName the application name
	 */
	public static void clearMetaData(String pApplicationName)
	{
		mpMetaData.remove(pApplicationName);
	}

	/**
	 * Drops the cached metadata of a storage class in all applications.
	 *
	 * @param pClassName the class name
	 */
	public static void removeMetaData(String pClassName)
	{
		for (Map<String, MetaData> mpApplication : mpMetaData.values())
		{
			mpApplication.remove(pClassName);
		}
	}

}	// AbstractCachedStorage
