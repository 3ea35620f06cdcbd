/*
 * Stand-in for the framework's Bean (the maker's framework cannot be had).
 */
package jvx.rad.type.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values in the order they were put.
 */
public class Bean implements IBean
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the values by name. */
	private Map<String, Object> mpValues = new LinkedHashMap<String, Object>();

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public Object get(String pName)
	{
		return mpValues.get(pName);
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Puts a value.
	 *
	 * @param pName the name
	 * @param pValue the value
	 * @return the value put before under that name
	 */
	public Object put(String pName, Object pValue)
	{
		return mpValues.put(pName, pValue);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString()
	{
		return mpValues.toString();
	}

}	// Bean
