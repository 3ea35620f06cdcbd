/*
 * Loads an application's classes from folders and jars that are added one at a time after
 * creation. As a URLClassLoader with the default delegation, it looks for each class in the parent
 * first. findClass reuses a class this loader already defined. clear closes the loader so that its
 * jars are released.
 */
package com.obnodor.visionx.server.loader;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * The class loader of an application's classes: its repositories are class folders and jars,
 * asked after the parent.
 */
public class AppClassLoader extends URLClassLoader
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a loader without repositories.
	 *
	 * @param pParent the parent loader
	 */
	public AppClassLoader(ClassLoader pParent)
	{
		super(new URL[0], pParent);
	}

	//****************************************************************
	// Overwritten methods
	//****************************************************************

	/**
	 * Finds a class in the repositories. A class that this loader already defined is handed
	 * back, not defined again.
	 *
	 * @param pName the class name
	 * @return the class
	 * @throws ClassNotFoundException if no repository holds the class
	 */
	@Override
	public Class<?> findClass(String pName) throws ClassNotFoundException
	{
		Class<?> clazz = findLoadedClass(pName);

		// Asking findLoadedClass first keeps a second defineClass for the same name, which would
		// fail with a LinkageError, from happening.
		return clazz != null ? clazz : super.findClass(pName);
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Adds a repository: a folder or a jar.
	 *
	 * @param pPath the path of the folder or jar
	 */
	public void addRepository(String pPath)
	{
		try
		{
			// File.toURI ends the URI with a slash only when the path is an existing folder.
			// URLClassLoader treats such a URL as a folder and every other URL as a jar, so a
			// folder must already exist when it is added.
			addURL(new File(pPath).toURI().toURL());
		}
		catch (MalformedURLException e)
		{
			throw new IllegalArgumentException(pPath, e);
		}
	}

	/**
	 * Releases the open jars of the repositories, so that they can be changed or deleted. No
	 * further class is loaded afterwards.
	 */
	public void clear()
	{
		try
		{
			// After close, classes already loaded keep working, but no new class or resource is
			// found through this loader.
			close();
		}
		catch (IOException e)
		{
			// a jar that can't be closed stays open until the loader is collected
		}
	}

}	// AppClassLoader
