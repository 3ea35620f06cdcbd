/*
 * Stand-in for the framework's Filter helpers (the maker's framework cannot be had).
 */
package com.obnodor.rad.model;

import jvx.rad.model.condition.And;
import jvx.rad.model.condition.Equals;
import jvx.rad.model.condition.ICondition;

/**
 * Helpers to read conditions.
 */
public final class Filter
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static helpers.
	 */
	private Filter()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the value of an equals condition on a column, also inside AND conditions.
	 *
	 * @param pCondition the condition
	 * @param pColumnName the column name
	 * @return the value or <code>null</code> if there is no such condition
	 */
	public static Object getEqualsValue(ICondition pCondition, String pColumnName)
	{
		if (pCondition instanceof Equals && ((Equals)pCondition).getColumnName().equals(pColumnName))
		{
			return ((Equals)pCondition).getValue();
		}
		else if (pCondition instanceof And)
		{
			for (ICondition condition : ((And)pCondition).getConditions())
			{
				Object oValue = getEqualsValue(condition, pColumnName);

				if (oValue != null)
				{
					return oValue;
				}
			}
		}

		return null;
	}

}	// Filter
