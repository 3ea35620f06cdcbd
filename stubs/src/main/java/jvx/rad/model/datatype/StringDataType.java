/*
 * Stand-in for the framework's StringDataType (the maker's framework cannot be had).
 */
package jvx.rad.model.datatype;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * Text values; a number converts to its plain text.
 */
public class StringDataType extends DataType
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the data type.
	 */
	public StringDataType()
	{
		super(Types.VARCHAR, String.class);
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
		return pValue instanceof BigDecimal ? ((BigDecimal)pValue).toPlainString() : pValue.toString();
	}

}	// StringDataType
