/*
 * Stand-in for the framework's DataRowEvent (the maker's framework cannot be had).
 */
package jvx.rad.model.event;

import java.util.Arrays;

import jvx.rad.model.IDataRow;

/**
 * A value change of a data row.
 */
public class DataRowEvent
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the changed row. */
	private IDataRow drChanged;

	/** the changed columns. */
	private String[] saChangedColumnNames;

	/** the row before the change. */
	private IDataRow drOriginal;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates an event.
	 *
	 * @param pChangedDataRow the changed row
	 * @param pChangedColumnNames the changed columns
	 * @param pOriginalDataRow the row before the change
	 */
	public DataRowEvent(IDataRow pChangedDataRow, String[] pChangedColumnNames, IDataRow pOriginalDataRow)
	{
		drChanged = pChangedDataRow;
		saChangedColumnNames = pChangedColumnNames;
		drOriginal = pOriginalDataRow;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the changed row.
	 *
	 * @return the row
	 */
	public IDataRow getChangedDataRow()
	{
		return drChanged;
	}

	/**
	 * Gets the changed columns.
	 *
	 * @return the names
	 */
	public String[] getChangedColumnNames()
	{
		return saChangedColumnNames;
	}

	/**
	 * Tells whether a column changed.
	 *
	 * @param pColumnName the column name
	 * @return <code>true</code> if it changed
	 */
	public boolean isChangedColumnName(String pColumnName)
	{
		return Arrays.asList(saChangedColumnNames).contains(pColumnName);
	}

	/**
	 * Gets the row before the change.
	 *
	 * @return the row
	 */
	public IDataRow getOriginalDataRow()
	{
		return drOriginal;
	}

}	// DataRowEvent
