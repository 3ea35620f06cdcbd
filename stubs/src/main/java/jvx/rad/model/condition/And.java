/*
 * Stand-in for the framework's And condition (the maker's framework cannot be had).
 */
package jvx.rad.model.condition;

import jvx.rad.model.IDataRow;

/**
 * Fulfilled if all of its conditions are.
 */
public class And implements ICondition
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
	public And(ICondition... pConditions)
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
			if (!condition.isFulfilled(pDataRow))
			{
				return false;
			}
		}

		return true;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the joined conditions.
	 *
	 * @return the conditions
	 */
	public ICondition[] getConditions()
	{
		return caConditions;
	}

}	// And
