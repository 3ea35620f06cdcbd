/*
 * Enumeration of URLs that is always empty: hasMoreElements always answers false and nextElement
 * always throws.
 */
package com.obnodor.visionx.loader;

import java.net.URL;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * No resources of a {@link DirectClassLoader}, e.g. without a connection.
 */
public class EmptyUrlEnumeration implements Enumeration<URL>
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the enumeration.
	 *
	 * @param pClassLoader the class loader
	 */
	public EmptyUrlEnumeration(DirectClassLoader pClassLoader)
	{
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public boolean hasMoreElements()
	{
		// No element ever exists, so a caller that loops on this never enters the loop.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public URL nextElement()
	{
		// Reading past the end throws, as the Enumeration contract requires.
		throw new NoSuchElementException();
	}

}	// EmptyUrlEnumeration
