/*
 * Stand-in for the framework's ServerColumnMetaData (the maker's framework cannot be had):
 * a table column as the server reads it from the database.
 */
package com.obnodor.rad.persist.jdbc;

import jvx.rad.persist.ColumnMetaData;

/**
 * A table column: the client sees it under its stored name in upper case; the server keeps
 * the database name and whether the database generates its values.
 */
public class ServerColumnMetaData extends ColumnMetaData
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the database name. */
	private Name nmColumnName;

	/** whether the database generates the values. */
	private boolean bAutoIncrement;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a column.
	 *
	 * @param pColumnName the database name
	 * @param pAutoIncrement whether the database generates the values
	 */
	public ServerColumnMetaData(Name pColumnName, boolean pAutoIncrement)
	{
		super(pColumnName.getName().toUpperCase());

		nmColumnName = pColumnName;
		bAutoIncrement = pAutoIncrement;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the database name.
	 *
	 * @return the name
	 */
	public Name getColumnName()
	{
		return nmColumnName;
	}

	/**
	 * Gets whether the database generates the values (an identity column).
	 *
	 * @return <code>true</code> if generated
	 */
	public boolean isAutoIncrement()
	{
		return bAutoIncrement;
	}

}	// ServerColumnMetaData
