/*
 * Stand-in for the framework's Not condition (the maker's framework cannot be had).
 */
package jvx.rad.model.condition;

import jvx.rad.model.IDataRow;

/**
 * Fulfilled if its condition isn't.
 */
public class Not implements ICondition
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the negated condition. */
	private ICondition condition;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Negates a condition.
	 *
	 * @param pCondition the condition
	 */
	public Not(ICondition pCondition)
	{
		condition = pCondition;
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public boolean isFulfilled(IDataRow pDataRow)
	{
		return !condition.isFulfilled(pDataRow);
	}

}	// Not
