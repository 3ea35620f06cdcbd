/*
 * Stand-in for the framework's ArrayUtil (the maker's framework cannot be had):
 * a plain list with the helpers the project calls.
 */
package com.obnodor.util;

import java.util.ArrayList;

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

}	// ArrayUtil
