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
	// Class members
	//****************************************************************

	/** the maximum length of a text. */
	private int iSize = Integer.MAX_VALUE;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the data type of texts of any length.
	 */
	public StringDataType()
	{
		super(Types.VARCHAR, String.class);
	}

	/**
	 * Creates the data type of texts up to a length.
	 *
	 * @param pSize the maximum length
	 */
	public StringDataType(int pSize)
	{
		this();

		iSize = pSize;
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

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the maximum length of a text.
	 *
	 * @return the length
	 */
	public int getSize()
	{
		return iSize;
	}

}	// StringDataType
