/*
 * Stand-in for the framework's Filter helpers (the maker's framework cannot be had).
 */
package com.obnodor.rad.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jvx.rad.model.condition.And;
import jvx.rad.model.condition.CompareCondition;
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

	/**
	 * Takes the comparisons on some columns out of a condition: the condition itself or its
	 * and-joined parts.
	 *
	 * @param pCondition the condition
	 * @param pColumnNames the columns
	 * @param pFound the map that gets the found comparisons by column name
	 * @param pKeepFound whether the found comparisons stay in the returned condition
	 * @return the remaining condition, <code>null</code> if nothing remains
	 */
	public static ICondition findAndCreateReducedCondition(ICondition pCondition, Set<String> pColumnNames, Map<String, CompareCondition> pFound, boolean pKeepFound)
	{
		if (pCondition instanceof CompareCondition && pColumnNames.contains(((CompareCondition)pCondition).getColumnName()))
		{
			pFound.put(((CompareCondition)pCondition).getColumnName(), (CompareCondition)pCondition);

			return pKeepFound ? pCondition : null;
		}
		else if (pCondition instanceof And)
		{
			List<ICondition> liRemaining = new ArrayList<ICondition>();

			for (ICondition condition : ((And)pCondition).getConditions())
			{
				ICondition reduced = findAndCreateReducedCondition(condition, pColumnNames, pFound, pKeepFound);

				if (reduced != null)
				{
					liRemaining.add(reduced);
				}
			}

			return liRemaining.isEmpty() ? null : liRemaining.size() == 1 ? liRemaining.get(0) : new And(liRemaining.toArray(new ICondition[liRemaining.size()]));
		}

		return pCondition;
	}

}	// Filter
