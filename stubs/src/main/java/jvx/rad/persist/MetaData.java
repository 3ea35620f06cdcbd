/*
 * Stand-in for the framework's MetaData (the maker's framework cannot be had).
 */
package jvx.rad.persist;

import java.util.ArrayList;
import java.util.List;

import jvx.rad.model.ModelException;

/**
 * The columns of a storage and its primary key.
 */
public class MetaData
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the columns. */
	private List<ColumnMetaData> liColumns = new ArrayList<ColumnMetaData>();

	/** the primary key columns. */
	private String[] saPrimaryKey;

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Adds a column.
	 *
	 * @param pColumnMetaData the column
	 */
	public void addColumnMetaData(ColumnMetaData pColumnMetaData)
	{
		liColumns.add(pColumnMetaData);
	}

	/**
	 * Sets the columns, e.g. for a JSON reader.
	 *
	 * @param pColumnMetaData the columns
	 */
	public void setColumnMetaData(ColumnMetaData[] pColumnMetaData)
	{
		liColumns = new ArrayList<ColumnMetaData>(List.of(pColumnMetaData));
	}

	/**
	 * Gets a column.
	 *
	 * @param pColumnName the column name
	 * @return the column
	 * @throws ModelException if the column doesn't exist
	 */
	public ColumnMetaData getColumnMetaData(String pColumnName) throws ModelException
	{
		int iIndex = getColumnMetaDataIndex(pColumnName);

		if (iIndex < 0)
		{
			throw new ModelException("Column '" + pColumnName + "' doesn't exist!");
		}

		return liColumns.get(iIndex);
	}

	/**
	 * Gets the index of a column.
	 *
	 * @param pColumnName the column name
	 * @return the index, -1 if the column doesn't exist
	 */
	public int getColumnMetaDataIndex(String pColumnName)
	{
		for (int i = 0; i < liColumns.size(); i++)
		{
			if (liColumns.get(i).getName().equals(pColumnName))
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * Gets the column names.
	 *
	 * @return the names
	 */
	public String[] getColumnNames()
	{
		return liColumns.stream().map(ColumnMetaData::getName).toArray(String[]::new);
	}

	/**
	 * Gets the primary key columns.
	 *
	 * @return the names or <code>null</code>
	 */
	public String[] getPrimaryKeyColumnNames()
	{
		return saPrimaryKey;
	}

	/**
	 * Sets the primary key columns.
	 *
	 * @param pColumnNames the names
	 */
	public void setPrimaryKeyColumnNames(String[] pColumnNames)
	{
		saPrimaryKey = pColumnNames;
	}

}	// MetaData
