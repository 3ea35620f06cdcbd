/*
 * Stand-in for the framework's BooleanDataType (the maker's framework cannot be had).
 */
package jvx.rad.model.datatype;

import java.sql.Types;

/**
 * Boolean values; the texts "true" and "false" convert, in any case.
 */
public class BooleanDataType extends DataType
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the data type.
	 */
	public BooleanDataType()
	{
		super(Types.BOOLEAN, Boolean.class);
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
		String sValue = pValue.toString();

		if (!"true".equalsIgnoreCase(sValue) && !"false".equalsIgnoreCase(sValue))
		{
			throw new IllegalArgumentException(sValue);
		}

		return Boolean.valueOf(sValue);
	}

}	// BooleanDataType
