/*
 * Stand-in for the framework's ObjectDataType (the maker's framework cannot be had).
 */
package jvx.rad.model.datatype;

import java.sql.Types;

/**
 * Any object, unconverted.
 */
public class ObjectDataType extends DataType
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the data type.
	 */
	public ObjectDataType()
	{
		super(Types.JAVA_OBJECT, Object.class);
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
		return pValue;
	}

}	// ObjectDataType
