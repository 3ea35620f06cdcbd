/*
 * Stand-in for the framework's LifeCycleUtil (the maker's framework cannot be had):
 * what a life-cycle object learns about the current session's client.
 */
package com.obnodor.apps.server.util;

import jvx.rad.server.ISession;
import jvx.rad.server.SessionContext;
import jvx.rad.util.TranslationMap;

/**
 * The language and translation of the client of the current session.
 */
public final class LifeCycleUtil
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static helpers.
	 */
	private LifeCycleUtil()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the language of the client: the session property <code>client.locale.language</code>.
	 *
	 * @return the language, <code>null</code> outside a session or if the client sent none
	 */
	public static String getLanguage()
	{
		ISession session = SessionContext.getCurrentSession();

		return session == null ? null : (String)session.getProperty("client.locale.language");
	}

	/**
	 * Gets the client's translation. It stays at the client: the server holds none.
	 *
	 * @return <code>null</code>
	 */
	public static TranslationMap getTranslation()
	{
		return null;
	}

}	// LifeCycleUtil
