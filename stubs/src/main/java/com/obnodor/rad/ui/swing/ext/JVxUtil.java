/*
 * Stand-in for the framework's JVxUtil (the maker's framework cannot be had):
 * the Swing helpers the project calls.
 */
package com.obnodor.rad.ui.swing.ext;

import java.awt.Image;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Swing helpers.
 */
public final class JVxUtil
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static helpers.
	 */
	private JVxUtil()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Loads an image resource, from the class path or the thread's class loader (which holds the
	 * application jars when the loader starts the program).
	 *
	 * @param pResource the resource path, e.g. <code>/a/b/image.png</code>
	 * @return the image, or <code>null</code> if it is not found or not readable
	 */
	public static Image getImage(String pResource)
	{
		URL url = JVxUtil.class.getResource(pResource);

		if (url == null && Thread.currentThread().getContextClassLoader() != null)
		{
			url = Thread.currentThread().getContextClassLoader().getResource(pResource.substring(1));
		}

		try
		{
			return url == null ? null : ImageIO.read(url);
		}
		catch (Exception e)
		{
			return null;
		}
	}

}	// JVxUtil
