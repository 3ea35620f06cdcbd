/*
 * Stand-in for the framework's Or condition (the maker's framework cannot be had).
 */
package jvx.rad.model.condition;

import jvx.rad.model.IDataRow;

/**
 * Fulfilled if one or more of its conditions are.
 */
public class Or implements ICondition
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the conditions. */
	private ICondition[] caConditions;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Joins conditions.
	 *
	 * @param pConditions the conditions
	 */
	public Or(ICondition... pConditions)
	{
		caConditions = pConditions;
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public boolean isFulfilled(IDataRow pDataRow)
	{
		for (ICondition condition : caConditions)
		{
			if (condition.isFulfilled(pDataRow))
			{
				return true;
			}
		}

		return false;
	}

}	// Or
