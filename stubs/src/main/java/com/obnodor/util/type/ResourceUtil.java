/*
 * Stand-in for the framework's ResourceUtil (the maker's framework cannot be had):
 * the resource and class location helpers the project calls.
 */
package com.obnodor.util.type;

import java.io.File;
import java.net.URL;

/**
 * Resource helpers.
 */
public final class ResourceUtil
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static helpers.
	 */
	private ResourceUtil()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the resource path of a class, e.g. <code>/a/b/C.class</code>.
	 *
	 * @param pClass the class
	 * @return the resource path
	 */
	public static String getFqClassName(Class<?> pClass)
	{
		return "/" + pClass.getName().replace('.', '/') + ".class";
	}

	/**
	 * Gets the jar file or class folder that holds a resource.
	 *
	 * @param pResource the resource path, e.g. <code>/a/b/C.class</code>
	 * @return the absolute path of the jar or class folder, or <code>null</code> if not found
	 */
	public static String getLocationForClass(String pResource)
	{
		String sResource = pResource.startsWith("/") ? pResource : "/" + pResource;

		URL url = ResourceUtil.class.getResource(sResource);

		if (url == null && Thread.currentThread().getContextClassLoader() != null)
		{
			url = Thread.currentThread().getContextClassLoader().getResource(sResource.substring(1));
		}

		if (url == null)
		{
			return null;
		}

		try
		{
			String sUrl = url.toString();

			if (sUrl.startsWith("jar:"))
			{
				return new File(new URL(sUrl.substring(4, sUrl.indexOf("!/"))).toURI()).getAbsolutePath();
			}

			String sPath = new File(url.toURI()).getAbsolutePath().replace(File.separatorChar, '/');

			return new File(sPath.substring(0, sPath.length() - sResource.length())).getAbsolutePath();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Gets the folder that holds the jar of a resource, or the class folder itself.
	 *
	 * @param pResource the resource path, e.g. <code>/a/b/C.class</code>
	 * @return the absolute path of the folder, or <code>null</code> if not found
	 */
	public static String getPathForClass(String pResource)
	{
		String sLocation = getLocationForClass(pResource);

		if (sLocation == null || new File(sLocation).isDirectory())
		{
			return sLocation;
		}

		return new File(sLocation).getParent();
	}

}	// ResourceUtil
