/*
 * Stand-in for the framework's ObjectCache (the maker's framework cannot be had):
 * a process-wide cache whose entries expire.
 */
package com.obnodor.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps objects by key for a while.
 */
public final class ObjectCache
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the entries: the value and its expiry time. */
	private static Map<Object, Object[]> mpEntries = new ConcurrentHashMap<Object, Object[]>();

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static access.
	 */
	private ObjectCache()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets an object.
	 *
	 * @param pKey the key
	 * @return the object or <code>null</code> if there is none or it expired
	 */
	public static Object get(Object pKey)
	{
		Object[] oaEntry = mpEntries.get(pKey);

		if (oaEntry != null && (Long)oaEntry[1] < System.currentTimeMillis())
		{
			mpEntries.remove(pKey, oaEntry);

			return null;
		}

		return oaEntry != null ? oaEntry[0] : null;
	}

	/**
	 * Puts an object.
	 *
	 * @param pKey the key
	 * @param pValue the object
	 * @param pTimeToLive the milliseconds it is kept
	 */
	public static void put(Object pKey, Object pValue, long pTimeToLive)
	{
		mpEntries.put(pKey, new Object[] {pValue, Long.valueOf(System.currentTimeMillis() + pTimeToLive)});
	}

}	// ObjectCache
