/*
 * Stand-in for the framework's LauncherUtil (the maker's framework cannot be had): the
 * launcher helpers the project calls.
 */
package com.obnodor.rad.ui;

import com.obnodor.util.type.ResourceUtil;
import com.obnodor.util.xml.XmlNode;
import com.obnodor.util.xml.XmlWorker;

import java.io.InputStream;

/**
 * Launcher helpers.
 */
public final class LauncherUtil
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static helpers.
	 */
	private LauncherUtil()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Reads a configuration resource, e.g. an application's <code>application.xml</code>.
	 *
	 * @param pResource the resource path
	 * @return the XML document, or <code>null</code> if the resource is not found
	 * @throws Exception if the resource can't be read
	 */
	public static XmlNode getConfig(String pResource) throws Exception
	{
		try (InputStream in = ResourceUtil.getResourceAsStream(pResource))
		{
			return in == null ? null : new XmlWorker().read(in);
		}
	}

}	// LauncherUtil
