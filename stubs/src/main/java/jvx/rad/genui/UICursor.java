/*
 * Stand-in for the framework's UICursor (the maker's framework cannot be had): a
 * renderer-neutral mouse cursor, see UIComponent for the pattern.
 */
package jvx.rad.genui;

/**
 * A mouse cursor of a predefined type, e.g. 3 the wait cursor.
 */
public class UICursor
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the type. */
	private int iType;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a cursor.
	 *
	 * @param pType the type
	 */
	private UICursor(int pType)
	{
		iType = pType;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets a predefined cursor.
	 *
	 * @param pType the type, e.g. 3 the wait cursor
	 * @return the cursor
	 */
	public static UICursor getPredefinedCursor(int pType)
	{
		return new UICursor(pType);
	}

}	// UICursor
