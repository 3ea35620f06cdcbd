/*
 * Stand-in for the framework's AbstractCachedStorage (the maker's framework cannot be had).
 */
package com.obnodor.rad.persist;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jvx.rad.persist.DataSourceException;
import jvx.rad.persist.IStorage;
import jvx.rad.persist.MetaData;

/**
 * A storage whose metadata is created once per storage class and kept until the cache is
 * cleared.
 */
public abstract class AbstractCachedStorage implements IStorage
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the cached metadata by storage class name. */
	private static Map<String, MetaData> mpMetaData = new ConcurrentHashMap<String, MetaData>();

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
		MetaData metaData = mpMetaData.get(getClass().getName());

		if (metaData == null)
		{
			metaData = createMetaData();

			mpMetaData.put(getClass().getName(), metaData);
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
	 * Drops the cached metadata of a storage class.
	 *
	 * @param pClassName the class name
	 */
	public static void removeMetaData(String pClassName)
	{
		mpMetaData.remove(pClassName);
	}

}	// AbstractCachedStorage
