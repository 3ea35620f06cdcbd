/*
 * Stand-in for the framework's CodecUtil (the maker's framework cannot be had):
 * hands on to the JDK's hex format.
 */
package com.obnodor.util.type;

import java.util.HexFormat;

/**
 * Encoding helpers.
 */
public final class CodecUtil
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static helpers.
	 */
	private CodecUtil()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Decodes hex text.
	 *
	 * @param pHex the hex text
	 * @return the bytes
	 * @throws IllegalArgumentException if the text is no hex
	 */
	public static byte[] decodeHexAsBytes(String pHex)
	{
		return HexFormat.of().parseHex(pHex);
	}

}	// CodecUtil
