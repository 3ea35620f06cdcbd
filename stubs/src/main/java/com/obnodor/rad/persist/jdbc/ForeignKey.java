/*
 * Stand-in for the framework's ForeignKey (the maker's framework cannot be had):
 * a foreign key constraint of a table.
 */
package com.obnodor.rad.persist.jdbc;

/**
 * A foreign key constraint of a table.
 */
public class ForeignKey
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the constraint name. */
	private String sFKName;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a foreign key.
	 *
	 * @param pFKName the constraint name
	 */
	public ForeignKey(String pFKName)
	{
		sFKName = pFKName;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the constraint name.
	 *
	 * @return the name
	 */
	public String getFKName()
	{
		return sFKName;
	}

}	// ForeignKey
