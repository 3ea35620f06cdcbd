/*
 * Stand-in for the framework's StringUtil (the maker's framework cannot be had):
 * the string helpers the project calls.
 */
package com.obnodor.util.type;

import java.util.Arrays;
import java.util.List;

import com.obnodor.util.ArrayUtil;

/**
 * String helpers.
 */
public final class StringUtil
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** The kinds of characters that {@link StringUtil#getText(String, TextType)} keeps. */
	public enum TextType
	{
		/** letters and digits. */
		LettersDigits
	}

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static helpers.
	 */
	private StringUtil()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the characters of a kind from a text.
	 *
	 * @param pText the text
	 * @param pType the kind of characters to keep
	 * @return the characters in their order, <code>null</code> if none
	 */
	public static String getText(String pText, TextType pType)
	{
		String sText = pText == null ? "" : pText.codePoints().filter(Character::isLetterOrDigit)
										.collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();

		return sText.isEmpty() ? null : sText;
	}

	/**
	 * Splits a text at each separator.
	 *
	 * @param pText the text
	 * @param pSeparator the separator
	 * @param pTrim <code>true</code> to trim each part
	 * @return the parts, empty for a <code>null</code> text
	 */
	public static List<String> separateList(String pText, String pSeparator, boolean pTrim)
	{
		List<String> liParts = new ArrayUtil<String>();

		if (pText != null)
		{
			int iStart = 0;
			int iPos;

			while ((iPos = pText.indexOf(pSeparator, iStart)) >= 0)
			{
				liParts.add(pTrim ? pText.substring(iStart, iPos).trim() : pText.substring(iStart, iPos));

				iStart = iPos + pSeparator.length();
			}

			liParts.add(pTrim ? pText.substring(iStart).trim() : pText.substring(iStart));
		}

		return liParts;
	}

	/**
	 * Matches a text against a wildcard: '*' stands for any characters, '?' for one.
	 *
	 * @param pText the text
	 * @param pWildcard the wildcard
	 * @return <code>true</code> if the whole text matches
	 */
	public static boolean like(String pText, String pWildcard)
	{
		if (pText == null || pWildcard == null)
		{
			return pText == pWildcard;
		}

		int iText = 0;
		int iWild = 0;
		int iStar = -1;
		int iMark = 0;

		while (iText < pText.length())
		{
			if (iWild < pWildcard.length() && (pWildcard.charAt(iWild) == '?' || pWildcard.charAt(iWild) == pText.charAt(iText)))
			{
				iText++;
				iWild++;
			}
			else if (iWild < pWildcard.length() && pWildcard.charAt(iWild) == '*')
			{
				iStar = iWild++;
				iMark = iText;
			}
			else if (iStar >= 0)
			{
				iWild = iStar + 1;
				iText = ++iMark;
			}
			else
			{
				return false;
			}
		}

		while (iWild < pWildcard.length() && pWildcard.charAt(iWild) == '*')
		{
			iWild++;
		}

		return iWild == pWildcard.length();
	}

	/**
	 * Gets whether a text is <code>null</code> or empty.
	 *
	 * @param pText the text
	 * @return <code>true</code> if there is no text
	 */
	public static boolean isEmpty(String pText)
	{
		return pText == null || pText.isEmpty();
	}

	/**
	 * Gets a text in lower case.
	 *
	 * @param pText the text or <code>null</code>
	 * @return the lower case text or <code>null</code>
	 */
	public static String lowerCase(String pText)
	{
		return pText == null ? null : pText.toLowerCase();
	}

	/**
	 * Replaces each occurrence of a text.
	 *
	 * @param pText the text or <code>null</code>
	 * @param pFind the text to find
	 * @param pReplace the replacement
	 * @return the changed text or <code>null</code>
	 */
	public static String replace(String pText, String pFind, String pReplace)
	{
		return pText == null ? null : pText.replace(pFind, pReplace);
	}

	/**
	 * Converts a member name to a text, e.g. <code>customerOrders</code> to
	 * <code>Customer Orders</code>.
	 *
	 * @param pName the member name
	 * @return the words, each starting with a capital
	 */
	public static String convertMemberNameToText(String pName)
	{
		String sText = pName.replaceAll("([a-z0-9])([A-Z])", "$1 $2").replace('_', ' ').trim();

		return sText.isEmpty() ? sText : Character.toUpperCase(sText.charAt(0)) + sText.substring(1);
	}

	/**
	 * Converts a text to a Java type name: its words, each starting with a capital, e.g.
	 * <code>crm data</code> to <code>CrmData</code>.
	 *
	 * @param pText the text
	 * @return the name
	 */
	public static String convertToName(String pText)
	{
		StringBuilder sbName = new StringBuilder();

		for (String sWord : pText.split("[^\\p{Alnum}]+"))
		{
			if (!sWord.isEmpty())
			{
				sbName.append(Character.toUpperCase(sWord.charAt(0))).append(sWord.substring(1));
			}
		}

		return sbName.toString();
	}

	/**
	 * Converts a text to a Java member name: its words, each but the first starting with a capital,
	 * e.g. <code>crm data</code> to <code>crmData</code>.
	 *
	 * @param pText the text
	 * @return the name
	 */
	public static String convertToMemberName(String pText)
	{
		String sName = convertToName(pText);

		return sName.isEmpty() ? sName : Character.toLowerCase(sName.charAt(0)) + sName.substring(1);
	}

	/**
	 * Gets a readable text of an object; arrays show their elements.
	 *
	 * @param pObject the object or <code>null</code>
	 * @return the text
	 */
	public static String toString(Object pObject)
	{
		return pObject instanceof Object[] ? Arrays.deepToString((Object[])pObject) : String.valueOf(pObject);
	}

}	// StringUtil
