/*
 * Stand-in for the framework's ArrayUtil (the maker's framework cannot be had):
 * a plain list with the helpers the project calls.
 */
package com.obnodor.util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A list of elements.
 *
 * @param <E> the element type
 */
public class ArrayUtil<E> extends ArrayList<E>
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates an empty list.
	 */
	public ArrayUtil()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Cuts an array to a length.
	 *
	 * @param <T> the element type
	 * @param pArray the array
	 * @param pLength the new length
	 * @return a copy with the first elements
	 */
	public static <T> T[] truncate(T[] pArray, int pLength)
	{
		return Arrays.copyOf(pArray, pLength);
	}

	/**
	 * Finds an element in an array.
	 *
	 * @param pArray the array
	 * @param pElement the element
	 * @return the first index of an equal element, or -1
	 */
	public static int indexOf(Object[] pArray, Object pElement)
	{
		return java.util.Arrays.asList(pArray).indexOf(pElement);
	}

}	// ArrayUtil
