/*
 * Stand-in for the framework's ResourceUtil (the maker's framework cannot be had):
 * the resource and class location helpers the project calls.
 */
package com.obnodor.util.type;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Resource helpers.
 */
public final class ResourceUtil
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the class loader of each thread that resources are looked up in first. */
	private static ThreadLocal<ClassLoader> tlClassLoader = new ThreadLocal<ClassLoader>();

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

		URL url = getResource(sResource);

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

	/**
	 * Opens a resource of the class path or of the thread's class loader (which holds the
	 * application jars when the loader starts the program).
	 *
	 * @param pResource the resource path, e.g. <code>/a/b/file.xml</code>
	 * @return the stream, or <code>null</code> if not found
	 * @throws IOException if the resource can't be opened
	 */
	public static InputStream getResourceAsStream(String pResource) throws IOException
	{
		URL url = getResource(pResource.startsWith("/") ? pResource : "/" + pResource);

		return url == null ? null : url.openStream();
	}

	/**
	 * Opens a resource of a class loader.
	 *
	 * @param pClassLoader the class loader
	 * @param pResource the absolute resource path, e.g. <code>/a/b/file.xml</code>
	 * @return the stream, or <code>null</code> if not found
	 */
	public static InputStream getResourceAsStream(ClassLoader pClassLoader, String pResource)
	{
		return pClassLoader.getResourceAsStream(pResource.startsWith("/") ? pResource.substring(1) : pResource);
	}

	/**
	 * Gets the class loader of the current thread that resources are looked up in first.
	 *
	 * @return the class loader or <code>null</code>
	 */
	public static ClassLoader getThreadClassLoader()
	{
		return tlClassLoader.get();
	}

	/**
	 * Sets the class loader of the current thread that resources are looked up in first, e.g.
	 * the one of an application.
	 *
	 * @param pClassLoader the class loader or <code>null</code>
	 */
	public static void setThreadClassLoader(ClassLoader pClassLoader)
	{
		tlClassLoader.set(pClassLoader);
	}

	/**
	 * Finds a resource in the thread's class loader set here, the class path or the thread's
	 * context class loader.
	 *
	 * @param pResource the absolute resource path
	 * @return the resource, or <code>null</code> if not found
	 */
	private static URL getResource(String pResource)
	{
		URL url = getThreadClassLoader() != null ? getThreadClassLoader().getResource(pResource.substring(1)) : null;

		if (url == null)
		{
			url = ResourceUtil.class.getResource(pResource);
		}

		if (url == null && Thread.currentThread().getContextClassLoader() != null)
		{
			url = Thread.currentThread().getContextClassLoader().getResource(pResource.substring(1));
		}

		return url;
	}

}	// ResourceUtil
