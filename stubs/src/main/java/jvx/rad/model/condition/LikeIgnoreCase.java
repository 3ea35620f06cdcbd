/*
 * Stand-in for the framework's LikeIgnoreCase condition (the maker's framework cannot be had).
 */
package jvx.rad.model.condition;

import com.obnodor.util.type.StringUtil;

/**
 * Fulfilled if the text of the column matches a wildcard ('*' any characters, '?' one),
 * ignoring case.
 */
public class LikeIgnoreCase extends CompareCondition
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the condition.
	 *
	 * @param pColumnName the column name
	 * @param pWildcard the wildcard
	 */
	public LikeIgnoreCase(String pColumnName, Object pWildcard)
	{
		super(pColumnName, pWildcard);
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
		return pRowValue != null && pValue != null && StringUtil.like(pRowValue.toString().toLowerCase(), pValue.toString().toLowerCase());
	}

}	// LikeIgnoreCase
