/*
 * Turns a list of resource beans into URLs one at a time. Each element builds a URL from the
 * bean's PATH, and its handler, a ByteURLStreamHandler, serves the bean's CONTENT from memory, so
 * opening the URL needs no further request.
 */
package com.obnodor.visionx.loader;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import jvx.rad.type.bean.Bean;

/**
 * The URLs of the resources that the server found for a {@link DirectClassLoader}.
 */
public class ResourceUrlEnumeration implements Enumeration<URL>
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the resources that are not enumerated yet. */
	private Iterator<Bean> itResources;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the enumeration of resources.
	 *
	 * @param pClassLoader the class loader that fetched the resources
	 * @param pResources the resources: beans with <code>CONTENT</code>, <code>URL</code> and
	 *                   <code>PATH</code>
	 */
	public ResourceUrlEnumeration(DirectClassLoader pClassLoader, List<Bean> pResources)
	{
		// The iterator is taken once, so this enumeration can be walked only once.
		itResources = pResources.iterator();
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public boolean hasMoreElements()
	{
		return itResources.hasNext();
	}

	/**
	 * {@inheritDoc}
	 * The URL has the form of {@link DirectClassLoader#findResource(String)} with the server's
	 * path of the resource, and reads the content that the server sent.
	 */
	public URL nextElement()
	{
		// Past the end, the iterator's NoSuchElementException surfaces here.
		Bean bean = itResources.next();

		try
		{
			return new URL("jvx", "remote", 0, (String)bean.get("PATH"), new ByteURLStreamHandler((byte[])bean.get("CONTENT")));
		}
		catch (MalformedURLException e)
		{
			// nextElement can't declare a checked exception, so the exception is wrapped in an
			// unchecked one.
			throw new IllegalStateException(e);
		}
	}

}	// ResourceUrlEnumeration
