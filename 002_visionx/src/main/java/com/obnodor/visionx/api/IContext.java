package com.obnodor.visionx.api;

import com.obnodor.visionx.ProductFeature;

/**
 * The context that VisionX hands to a plug-in (an add-on or a module): the plug-in's
 * metadata, the user and language of the session, translation, logging and the licence check.
 */
public interface IContext
{
	/**
	 * Gets the name of the user of the session.
	 *
	 * @return the user name, <code>null</code> outside a session
	 */
	String getUserName();

	/**
	 * Gets the language of the client.
	 *
	 * @return the language, e.g. <code>en</code>, or <code>null</code>
	 */
	String getLanguage();

	/**
	 * Gets the name of the plug-in.
	 *
	 * @return the name
	 */
	String getName();

	/**
	 * Gets the author of the plug-in.
	 *
	 * @return the author
	 */
	String getAuthor();

	/**
	 * Gets the version of the plug-in.
	 *
	 * @return the version
	 */
	String getVersion();

	/**
	 * Translates a text into the language of the client.
	 *
	 * @param pText the text
	 * @return the translation, or the text if there is none
	 */
	String translate(String pText);

	/**
	 * Logs debug information.
	 *
	 * @param pObjects the message parts
	 */
	void debug(Object... pObjects);

	/**
	 * Logs information.
	 *
	 * @param pObjects the message parts
	 */
	void info(Object... pObjects);

	/**
	 * Logs an error.
	 *
	 * @param pObjects the message parts
	 */
	void error(Object... pObjects);

	/**
	 * Checks that the licence grants one of the features.
	 *
	 * @param pFeatures the features
	 * @throws SecurityException if the licence grants none of them
	 */
	void checkFeature(ProductFeature... pFeatures);
}
