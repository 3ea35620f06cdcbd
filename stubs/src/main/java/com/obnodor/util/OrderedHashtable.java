/*
 * Stand-in for the framework's OrderedHashtable (the maker's framework cannot be had):
 * a map that keeps the order in which the keys were put.
 */
package com.obnodor.util;

import java.util.LinkedHashMap;

/**
 * A map that iterates in the order the keys were first put.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public class OrderedHashtable<K, V> extends LinkedHashMap<K, V>
{
}	// OrderedHashtable
