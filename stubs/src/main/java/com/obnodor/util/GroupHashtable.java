/*
 * Stand-in for the framework's GroupHashtable (the maker's framework cannot be had): a map of
 * groups of values.
 */
package com.obnodor.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Values by group key and key within the group.
 *
 * @param <G> the group key type
 * @param <K> the key type
 * @param <V> the value type
 */
public class GroupHashtable<G, K, V>
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the groups. */
	private Map<G, Map<K, V>> mpGroups = new HashMap<G, Map<K, V>>();

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets a value.
	 *
	 * @param pGroup the group key
	 * @param pKey the key within the group
	 * @return the value or <code>null</code>
	 */
	public synchronized V get(G pGroup, K pKey)
	{
		Map<K, V> mpGroup = mpGroups.get(pGroup);

		return mpGroup == null ? null : mpGroup.get(pKey);
	}

	/**
	 * Puts a value.
	 *
	 * @param pGroup the group key
	 * @param pKey the key within the group
	 * @param pValue the value
	 * @return the value that was put before, or <code>null</code>
	 */
	public synchronized V put(G pGroup, K pKey, V pValue)
	{
		return mpGroups.computeIfAbsent(pGroup, g -> new HashMap<K, V>()).put(pKey, pValue);
	}

	/**
	 * Removes a group with all its values.
	 *
	 * @param pGroup the group key
	 * @return the removed values by key, or <code>null</code>
	 */
	public synchronized Map<K, V> remove(G pGroup)
	{
		return mpGroups.remove(pGroup);
	}

}	// GroupHashtable
