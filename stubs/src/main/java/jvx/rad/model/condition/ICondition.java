/*
 * Stand-in for the framework's ICondition (the maker's framework cannot be had).
 */
package jvx.rad.model.condition;

import jvx.rad.model.IDataRow;

/**
 * A condition on the values of a row.
 */
public interface ICondition
{
	/**
	 * Tests a row.
	 *
	 * @param pDataRow the row
	 * @return <code>true</code> if the row fulfils the condition
	 */
	public boolean isFulfilled(IDataRow pDataRow);

	/**
	 * Joins this condition and another with AND.
	 *
	 * @param pCondition the other condition
	 * @return the joined condition
	 */
	public default ICondition and(ICondition pCondition)
	{
		return new And(this, pCondition);
	}

	/**
	 * Joins this condition and another with OR.
	 *
	 * @param pCondition the other condition
	 * @return the joined condition
	 */
	public default ICondition or(ICondition pCondition)
	{
		return new Or(this, pCondition);
	}

}	// ICondition
