/*
 * Stand-in for the framework's BigDecimalDataType (the maker's framework cannot be had).
 */
package jvx.rad.model.datatype;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;

/**
 * Decimal numbers; numbers and texts convert, rounded to the scale if one is set.
 */
public class BigDecimalDataType extends DataType
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the number of digits, 0 if not set. */
	private int iPrecision;

	/** the digits after the point, -1 if not set. */
	private int iScale = -1;

	/** whether negative numbers are allowed. */
	private boolean bSigned = true;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the data type without precision and scale.
	 */
	public BigDecimalDataType()
	{
		super(Types.DECIMAL, BigDecimal.class);
	}

	/**
	 * Creates the data type.
	 *
	 * @param pPrecision the number of digits
	 * @param pScale the digits after the point
	 */
	public BigDecimalDataType(int pPrecision, int pScale)
	{
		this();

		iPrecision = pPrecision;
		iScale = pScale;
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
		BigDecimal bdValue = new BigDecimal(pValue.toString().trim());

		return iScale >= 0 && bdValue.scale() > iScale ? bdValue.setScale(iScale, RoundingMode.HALF_UP) : bdValue;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the number of digits.
	 *
	 * @return the precision, 0 if not set
	 */
	public int getPrecision()
	{
		return iPrecision;
	}

	/**
	 * Sets the number of digits.
	 *
	 * @param pPrecision the precision
	 */
	public void setPrecision(int pPrecision)
	{
		iPrecision = pPrecision;
	}

	/**
	 * Gets the digits after the point.
	 *
	 * @return the scale, -1 if not set
	 */
	public int getScale()
	{
		return iScale;
	}

	/**
	 * Sets the digits after the point.
	 *
	 * @param pScale the scale
	 */
	public void setScale(int pScale)
	{
		iScale = pScale;
	}

	/**
	 * Sets whether negative numbers are allowed.
	 *
	 * @param pSigned <code>true</code> if allowed
	 */
	public void setSigned(boolean pSigned)
	{
		bSigned = pSigned;
	}

}	// BigDecimalDataType
