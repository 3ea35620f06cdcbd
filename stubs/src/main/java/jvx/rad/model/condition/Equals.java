/*
 * Stand-in for the framework's Equals condition (the maker's framework cannot be had).
 */
package jvx.rad.model.condition;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * Fulfilled if the column holds the value; numbers compare by value.
 */
public class Equals extends CompareCondition
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the condition.
	 *
	 * @param pColumnName the column name
	 * @param pValue the value
	 */
	public Equals(String pColumnName, Object pValue)
	{
		super(pColumnName, pValue);
	}

	//****************************************************************
	// Overwritten methods
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isFulfilled(Object pRowValue, Object pValue)
	{
		if (pRowValue instanceof Number && pValue instanceof Number)
		{
			return new BigDecimal(pRowValue.toString()).compareTo(new BigDecimal(pValue.toString())) == 0;
		}

		return Objects.equals(pRowValue, pValue);
	}

}	// Equals
