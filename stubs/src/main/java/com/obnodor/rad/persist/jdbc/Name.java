/*
 * Stand-in for the framework's Name (the maker's framework cannot be had):
 * the name of a database object.
 */
package com.obnodor.rad.persist.jdbc;

/**
 * The name of a table, view or column: as the database stores it and as it is written in SQL,
 * quoted where the plain name would be read otherwise.
 */
public class Name
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the name as stored. */
	private String sName;

	/** the name as written in SQL. */
	private String sRealName;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a name.
	 *
	 * @param pName the name as stored
	 * @param pRealName the name as written in SQL
	 */
	public Name(String pName, String pRealName)
	{
		sName = pName;
		sRealName = pRealName;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the name as the database stores it.
	 *
	 * @return the name
	 */
	public String getName()
	{
		return sName;
	}

	/**
	 * Gets the name as it is written in SQL.
	 *
	 * @return the name, quoted if needed
	 */
	public String getRealName()
	{
		return sRealName;
	}

}	// Name
