/*
 * Stand-in for the framework's LongDataType (the maker's framework cannot be had).
 */
package jvx.rad.model.datatype;

import java.sql.Types;

/**
 * Whole numbers; numbers and texts convert.
 */
public class LongDataType extends DataType
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the data type.
	 */
	public LongDataType()
	{
		super(Types.BIGINT, Long.class);
	}

	//****************************************************************
	// Overwritten methods
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Object convert(Object pValue)
	{
		return pValue instanceof Number ? Long.valueOf(((Number)pValue).longValue()) : Long.valueOf(pValue.toString().trim());
	}

}	// LongDataType
