/*
 * Static helpers for JDBC URLs, for telling whether the classes were loaded from a folder, and for
 * finding the innermost error message; they keep no state.
 */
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

		// Replacing ? with ; keeps the length, so the index found also fits the original URL.
		// Whichever of the two comes first starts the properties.
		int iStart = pJdbcUrl.replace('?', ';').indexOf(';');

		if (iStart >= 0)
		{
			for (String sProperty : pJdbcUrl.substring(iStart + 1).split("[;&]"))
			{
				int iEquals = sProperty.indexOf('=');

				// Blank pieces, as from ;; or a trailing ;, are skipped. Only the first = splits,
				// so a=b=c maps a to b=c.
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
		// A class loaded from a folder has a file URL; one loaded from a jar has a jar URL.
		return "file".equals(SharedUtil.class.getResource("SharedUtil.class").getProtocol());
	}

	/**
	 * Gets the JDBC URL with which a user works on a database. The databases reached here need
	 * no user in their URL, so it is the URL.
	 *
	 * @param pUrl the URL of the database
	 * @param pUserName the user
	 * @param pWithUser whether the user belongs into the URL
	 * @return the JDBC URL
	 */
	public static String getJdbcUrl(String pUrl, String pUserName, boolean pWithUser)
	{
		return pUrl;
	}

	/**
	 * Gets the message of the innermost cause of an error that has one.
	 *
	 * @param pThrowable the error
	 * @return the message, <code>null</code> if none has one
	 */
	public static String getLastNotEmptyMessage(Throwable pThrowable)
	{
		String sMessage = null;

		// Later causes overwrite earlier ones, so the deepest non-empty message wins. For example,
		// a message "outer" whose cause has an empty message gives "outer".
		for (Throwable th = pThrowable; th != null; th = th.getCause())
		{
			if (th.getMessage() != null && !th.getMessage().isEmpty())
			{
				sMessage = th.getMessage();
			}
		}

		return sMessage;
	}

}	// SharedUtil
