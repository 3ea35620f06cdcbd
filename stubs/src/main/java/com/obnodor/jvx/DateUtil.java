/*
 * Stand-in for the framework's DateUtil of the loader (the maker's framework
 * cannot be had): date formatting.
 */
package com.obnodor.jvx;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers.
 */
public final class DateUtil
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static helpers.
	 */
	private DateUtil()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Formats a date.
	 *
	 * @param pDate the date
	 * @param pPattern the pattern, as {@link SimpleDateFormat} takes it
	 * @return the formatted date
	 */
	public static String format(Date pDate, String pPattern)
	{
		return new SimpleDateFormat(pPattern).format(pDate);
	}

}	// DateUtil
