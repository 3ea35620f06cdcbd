package com.obnodor.visionx.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Helpers shared by the client and the server.
 */
public final class SharedUtil
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static helpers.
	 */
	private SharedUtil()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the properties of a JDBC URL: the <code>key=value</code> pairs after the first
	 * <code>;</code> or <code>?</code>, separated by <code>;</code> or <code>&amp;</code>, e.g.
	 * <code>jdbc:as400://host;libraries=LIB;sqlObjectsOnly</code>.
	 *
	 * @param pJdbcUrl the JDBC URL
	 * @return the properties in URL order; a key without value maps to an empty text
	 */
	public static Map<String, String> separateJdbcProperties(String pJdbcUrl)
	{
		Map<String, String> mpProperties = new LinkedHashMap<String, String>();

		int iStart = pJdbcUrl.replace('?', ';').indexOf(';');

		if (iStart >= 0)
		{
			for (String sProperty : pJdbcUrl.substring(iStart + 1).split("[;&]"))
			{
				int iEquals = sProperty.indexOf('=');

				if (!sProperty.isBlank())
				{
					mpProperties.put((iEquals < 0 ? sProperty : sProperty.substring(0, iEquals)).trim(), iEquals < 0 ? "" : sProperty.substring(iEquals + 1).trim());
				}
			}
		}

		return mpProperties;
	}

	/**
	 * Gets whether VisionX runs from an IDE: its classes are loaded from a folder, not from
	 * <code>visionx.jar</code>.
	 *
	 * @return <code>true</code> in an IDE
	 */
	public static boolean isIDEMode()
	{
		return "file".equals(SharedUtil.class.getResource("SharedUtil.class").getProtocol());
	}

}	// SharedUtil
