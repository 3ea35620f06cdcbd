/*
 * Stand-in for the framework's CompareCondition (the maker's framework cannot be had).
 */
package jvx.rad.model.condition;

import jvx.rad.model.IDataRow;
import jvx.rad.model.ModelException;

/**
 * A condition that compares the value of a column with a given value.
 */
public abstract class CompareCondition implements ICondition
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the column name. */
	private String sColumnName;

	/** the compared value. */
	private Object oValue;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a comparison.
	 *
	 * @param pColumnName the column name
	 * @param pValue the compared value
	 */
	protected CompareCondition(String pColumnName, Object pValue)
	{
		sColumnName = pColumnName;
		oValue = pValue;
	}

	//****************************************************************
	// Abstract methods
	//****************************************************************

	/**
	 * Compares the value of a row with the given value.
	 *
	 * @param pRowValue the value of the row
	 * @param pValue the given value
	 * @return <code>true</code> if the condition is fulfilled
	 */
	protected abstract boolean isFulfilled(Object pRowValue, Object pValue);

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 * A row without the column doesn't fulfil it.
	 */
	public boolean isFulfilled(IDataRow pDataRow)
	{
		try
		{
			return isFulfilled(pDataRow.getValue(sColumnName), oValue);
		}
		catch (ModelException me)
		{
			return false;
		}
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the column name.
	 *
	 * @return the column name
	 */
	public String getColumnName()
	{
		return sColumnName;
	}

	/**
	 * Gets the compared value.
	 *
	 * @return the value
	 */
	public Object getValue()
	{
		return oValue;
	}

}	// CompareCondition
