/*
 * Stand-in for the framework's repackaged Base64 codec (the maker's framework cannot be had):
 * hands on to the JDK's codec.
 */
package org.apache.visionx.commons.codec.binary;

/**
 * Base64 decoding.
 */
public class Base64
{
	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Decodes Base64 text; line breaks are skipped.
	 *
	 * @param pText the text
	 * @return the bytes
	 * @throws IllegalArgumentException if the text is no Base64
	 */
	public static byte[] decodeBase64(String pText)
	{
		return java.util.Base64.getMimeDecoder().decode(pText);
	}

}	// Base64
