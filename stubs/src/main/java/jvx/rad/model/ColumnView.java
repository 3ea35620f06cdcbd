/*
 * Stand-in for the framework's ColumnView (the maker's framework cannot be had).
 */
package jvx.rad.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The columns a control shows, in order.
 */
public class ColumnView
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the column names. */
	private List<String> liColumnNames = new ArrayList<String>();

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a view of the given columns.
	 *
	 * @param pColumnNames the column names
	 */
	public ColumnView(String[] pColumnNames)
	{
		setColumnNames(pColumnNames);
	}

	/**
	 * Creates a view of all columns of a row definition.
	 *
	 * @param pRowDefinition the row definition
	 */
	public ColumnView(IRowDefinition pRowDefinition)
	{
		this(pRowDefinition.getColumnNames());
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the column names.
	 *
	 * @return the names
	 */
	public String[] getColumnNames()
	{
		return liColumnNames.toArray(new String[0]);
	}

	/**
	 * Sets the column names.
	 *
	 * @param pColumnNames the names
	 */
	public void setColumnNames(String[] pColumnNames)
	{
		liColumnNames = new ArrayList<String>(Arrays.asList(pColumnNames));
	}

	/**
	 * Inserts column names.
	 *
	 * @param pIndex the position
	 * @param pColumnNames the names
	 */
	public void addColumnNames(int pIndex, String[] pColumnNames)
	{
		liColumnNames.addAll(pIndex, Arrays.asList(pColumnNames));
	}

	/**
	 * Removes column names.
	 *
	 * @param pColumnNames the names
	 */
	public void removeColumnNames(String[] pColumnNames)
	{
		liColumnNames.removeAll(Arrays.asList(pColumnNames));
	}

}	// ColumnView
