/*
 * Stand-in for the framework's BinaryDataType (the maker's framework cannot be had).
 */
package jvx.rad.model.datatype;

import java.sql.Types;

/**
 * Binary content as a byte array; nothing else converts.
 */
public class BinaryDataType extends DataType
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the data type.
	 */
	public BinaryDataType()
	{
		super(Types.BINARY, byte[].class);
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
		throw new IllegalArgumentException(pValue.getClass().getName());
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the content of a binary value.
	 *
	 * @param pValue the value
	 * @return the bytes or <code>null</code>
	 */
	public static byte[] getContent(Object pValue)
	{
		return pValue instanceof byte[] ? (byte[])pValue : null;
	}

}	// BinaryDataType
