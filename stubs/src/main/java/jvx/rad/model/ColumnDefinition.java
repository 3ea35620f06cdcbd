/*
 * Stand-in for the framework's ColumnDefinition (the maker's framework cannot be had).
 */
package jvx.rad.model;

import jvx.rad.model.datatype.IDataType;
import jvx.rad.model.datatype.ObjectDataType;

/**
 * A column: its name, data type and presentation settings.
 */
public class ColumnDefinition
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the name. */
	private String sName;

	/** the data type. */
	private IDataType dataType;

	/** the label. */
	private String sLabel;

	/** the width. */
	private int iWidth;

	/** whether controls may not edit the column. */
	private boolean bReadOnly;

	/** whether the column is written to the storage. */
	private boolean bWritable = true;

	/** whether <code>null</code> is allowed. */
	private boolean bNullable = true;

	/** the allowed values. */
	private Object[] oaAllowedValues;

	/** the value of a new row. */
	private Object oDefaultValue;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a column that holds any object.
	 *
	 * @param pName the name
	 */
	public ColumnDefinition(String pName)
	{
		this(pName, new ObjectDataType());
	}

	/**
	 * Creates a column.
	 *
	 * @param pName the name
	 * @param pDataType the data type
	 */
	public ColumnDefinition(String pName, IDataType pDataType)
	{
		sName = pName;
		dataType = pDataType;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName()
	{
		return sName;
	}

	/**
	 * Gets the data type.
	 *
	 * @return the data type
	 */
	public IDataType getDataType()
	{
		return dataType;
	}

	/**
	 * Sets the label.
	 *
	 * @param pLabel the label
	 */
	public void setLabel(String pLabel)
	{
		sLabel = pLabel;
	}

	/**
	 * Gets the label.
	 *
	 * @return the label, <code>null</code> if not set
	 */
	public String getLabel()
	{
		return sLabel;
	}

	/**
	 * Sets the preferred width.
	 *
	 * @param pWidth the width
	 */
	public void setWidth(int pWidth)
	{
		iWidth = pWidth;
	}

	/**
	 * Sets whether controls may not edit the column.
	 *
	 * @param pReadOnly <code>true</code> for read-only
	 */
	public void setReadOnly(boolean pReadOnly)
	{
		bReadOnly = pReadOnly;
	}

	/**
	 * Sets whether the column is written to the storage.
	 *
	 * @param pWritable <code>true</code> if written
	 */
	public void setWritable(boolean pWritable)
	{
		bWritable = pWritable;
	}

	/**
	 * Gets whether <code>null</code> is allowed.
	 *
	 * @return <code>true</code> if allowed
	 */
	public boolean isNullable()
	{
		return bNullable;
	}

	/**
	 * Sets whether <code>null</code> is allowed.
	 *
	 * @param pNullable <code>true</code> if allowed
	 */
	public void setNullable(boolean pNullable)
	{
		bNullable = pNullable;
	}

	/**
	 * Gets the allowed values.
	 *
	 * @return the values or <code>null</code>
	 */
	public Object[] getAllowedValues()
	{
		return oaAllowedValues;
	}

	/**
	 * Sets the allowed values, offered to the user.
	 *
	 * @param pValues the values
	 */
	public void setAllowedValues(Object[] pValues)
	{
		oaAllowedValues = pValues;
	}

	/**
	 * Gets the value of a new row.
	 *
	 * @return the value
	 */
	public Object getDefaultValue()
	{
		return oDefaultValue;
	}

	/**
	 * Sets the value of a new row.
	 *
	 * @param pValue the value
	 */
	public void setDefaultValue(Object pValue)
	{
		oDefaultValue = pValue;
	}

}	// ColumnDefinition
