/*
 * Stand-in for the framework's TranslationMap (the maker's framework cannot be had).
 */
package jvx.rad.util;

import java.util.Properties;

/**
 * The translations of one language; texts it lacks are asked from its parent.
 */
public class TranslationMap
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the translations. */
	private Properties properties = new Properties();

	/** the language. */
	private String sLanguage;

	/** the resource the translations were read from. */
	private String sResourcePath;

	/** the translation asked for texts this map lacks. */
	private TranslationMap parent;

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Translates a text.
	 *
	 * @param pText the text
	 * @return the translation, from the parent when this map lacks it, or the text itself
	 */
	public String translate(String pText)
	{
		String sTranslation = properties.getProperty(pText);

		if (sTranslation == null)
		{
			return parent == null ? pText : parent.translate(pText);
		}

		return sTranslation;
	}

	/**
	 * Sets the translations.
	 *
	 * @param pProperties the texts and their translations
	 */
	public void setAsProperties(Properties pProperties)
	{
		properties = pProperties;
	}

	/**
	 * Sets the language.
	 *
	 * @param pLanguage the language
	 */
	public void setLanguage(String pLanguage)
	{
		sLanguage = pLanguage;
	}

	/**
	 * Sets the resource the translations were read from.
	 *
	 * @param pResourcePath the resource path
	 */
	public void setResourcePath(String pResourcePath)
	{
		sResourcePath = pResourcePath;
	}

	/**
	 * Sets the translation asked for texts this map lacks.
	 *
	 * @param pParent the parent
	 */
	public void setParent(TranslationMap pParent)
	{
		parent = pParent;
	}

}	// TranslationMap
