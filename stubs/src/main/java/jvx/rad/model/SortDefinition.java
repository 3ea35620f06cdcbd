/*
 * Stand-in for the framework's SortDefinition (the maker's framework cannot be had).
 */
package jvx.rad.model;

import java.util.Arrays;

/**
 * A sort order: columns with a direction each.
 */
public class SortDefinition
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the columns. */
	private String[] saColumns;

	/** the directions, <code>true</code> for ascending. */
	private boolean[] baAscending;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Sorts ascending by the given columns.
	 *
	 * @param pColumns the columns
	 */
	public SortDefinition(String[] pColumns)
	{
		this(true, pColumns);
	}

	/**
	 * Sorts by the given columns in one direction.
	 *
	 * @param pAscending <code>true</code> for ascending
	 * @param pColumns the columns
	 */
	public SortDefinition(boolean pAscending, String[] pColumns)
	{
		this(pColumns, new boolean[pColumns.length]);

		Arrays.fill(baAscending, pAscending);
	}

	/**
	 * Sorts by the given columns and directions.
	 *
	 * @param pColumns the columns
	 * @param pAscending the directions, <code>true</code> for ascending
	 */
	public SortDefinition(String[] pColumns, boolean[] pAscending)
	{
		saColumns = pColumns;
		baAscending = pAscending;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the columns.
	 *
	 * @return the columns
	 */
	public String[] getColumns()
	{
		return saColumns;
	}

	/**
	 * Gets the directions.
	 *
	 * @return <code>true</code> for ascending, per column
	 */
	public boolean[] isAscending()
	{
		return baAscending;
	}

}	// SortDefinition
