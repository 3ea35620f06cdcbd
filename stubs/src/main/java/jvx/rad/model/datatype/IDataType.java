/*
 * Stand-in for the framework's IDataType (the maker's framework cannot be had).
 */
package jvx.rad.model.datatype;

import jvx.rad.model.ModelException;

/**
 * The type of a column's values.
 */
public interface IDataType
{
	/**
	 * Gets the SQL type.
	 *
	 * @return a {@link java.sql.Types} constant
	 */
	public int getTypeIdentifier();

	/**
	 * Gets the class of the values.
	 *
	 * @return the class
	 */
	public Class<?> getTypeClass();

	/**
	 * Converts a value to the class of the values.
	 *
	 * @param pValue the value
	 * @return the converted value
	 * @throws ModelException if the value doesn't convert
	 */
	public Object convertToTypeClass(Object pValue) throws ModelException;

}	// IDataType
