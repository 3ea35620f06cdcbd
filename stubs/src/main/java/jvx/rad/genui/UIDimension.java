/*
 * Stand-in for the framework's UIDimension (the maker's framework cannot be had).
 */
package jvx.rad.genui;

/**
 * A width and a height.
 */
public class UIDimension
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the width. */
	private int iWidth;

	/** the height. */
	private int iHeight;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a dimension.
	 *
	 * @param pWidth the width
	 * @param pHeight the height
	 */
	public UIDimension(int pWidth, int pHeight)
	{
		iWidth = pWidth;
		iHeight = pHeight;
	}

}	// UIDimension
