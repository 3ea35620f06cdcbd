/*
 * Stand-in for the framework's JVxUtil (the maker's framework cannot be had):
 * the Swing helpers the project calls.
 */
package com.obnodor.rad.ui.swing.ext;

import com.obnodor.util.type.ResourceUtil;

import java.awt.Image;
import java.io.InputStream;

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
	 * Loads an image resource, from the class path or the thread's class loader.
	 *
	 * @param pResource the resource path, e.g. <code>/a/b/image.png</code>
	 * @return the image, or <code>null</code> if it is not found or not readable
	 */
	public static Image getImage(String pResource)
	{
		try (InputStream in = ResourceUtil.getResourceAsStream(pResource))
		{
			return in == null ? null : ImageIO.read(in);
		}
		catch (Exception e)
		{
			return null;
		}
	}

}	// JVxUtil
