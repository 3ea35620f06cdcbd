package com.obnodor.visionx.server.loader;

import java.io.File;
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
	 * Creates a class loader without repositories.
	 *
	 * @param pParent the parent class loader
	 */
	public AppClassLoader(ClassLoader pParent)
	{
		super(new URL[0], pParent);
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Adds a repository.
	 *
	 * @param pPath the path of a class folder or jar
	 */
	public void addRepository(String pPath)
	{
		try
		{
			addURL(new File(pPath).toURI().toURL());
		}
		catch (MalformedURLException e)
		{
			throw new IllegalArgumentException(pPath, e);
		}
	}

}	// AppClassLoader
