/*
 * Stand-in for the framework's ColumnMetaData (the maker's framework cannot be had).
 */
package jvx.rad.persist;

import java.sql.Types;

/**
 * A column of a storage as the client sees it.
 */
public class ColumnMetaData
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the name. */
	private String sName;

	/** the SQL type. */
	private int iTypeIdentifier = Types.VARCHAR;

	/** the number of digits or characters. */
	private int iPrecision;

	/** the digits after the point. */
	private int iScale;

	/** whether <code>null</code> is allowed. */
	private boolean bNullable = true;

	/** the allowed values. */
	private Object[] oaAllowedValues;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a text column without name, e.g. for a JSON reader.
	 */
	public ColumnMetaData()
	{
	}

	/**
	 * Creates a text column.
	 *
	 * @param pName the name
	 */
	public ColumnMetaData(String pName)
	{
		sName = pName;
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
	 * Sets the name.
	 *
	 * @param pName the name
	 */
	public void setName(String pName)
	{
		sName = pName;
	}

	/**
	 * Gets the SQL type.
	 *
	 * @return a {@link Types} constant
	 */
	public int getTypeIdentifier()
	{
		return iTypeIdentifier;
	}

	/**
	 * Sets the SQL type.
	 *
	 * @param pTypeIdentifier a {@link Types} constant
	 */
	public void setTypeIdentifier(int pTypeIdentifier)
	{
		iTypeIdentifier = pTypeIdentifier;
	}

	/**
	 * Gets the number of digits or characters.
	 *
	 * @return the precision
	 */
	public int getPrecision()
	{
		return iPrecision;
	}

	/**
	 * Sets the number of digits or characters.
	 *
	 * @param pPrecision the precision
	 */
	public void setPrecision(int pPrecision)
	{
		iPrecision = pPrecision;
	}

	/**
	 * Gets the digits after the point.
	 *
	 * @return the scale
	 */
	public int getScale()
	{
		return iScale;
	}

	/**
	 * Sets the digits after the point.
	 *
	 * @param pScale the scale
	 */
	public void setScale(int pScale)
	{
		iScale = pScale;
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
	 * Sets the allowed values.
	 *
	 * @param pValues the values
	 */
	public void setAllowedValues(Object[] pValues)
	{
		oaAllowedValues = pValues;
	}

}	// ColumnMetaData
