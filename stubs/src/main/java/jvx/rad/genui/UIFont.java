/*
 * Stand-in for the framework's UIFont (the maker's framework cannot be had): a font of the
 * renderer-neutral UI layer, see UIComponent for the pattern.
 */
package jvx.rad.genui;

/**
 * A font style: plain, bold (1) or italic (2).
 */
public class UIFont
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the style. */
	private int iStyle;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a font.
	 *
	 * @param pStyle the style
	 */
	private UIFont(int pStyle)
	{
		iStyle = pStyle;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the default font.
	 *
	 * @return the plain font
	 */
	public static UIFont getDefaultFont()
	{
		return new UIFont(0);
	}

	/**
	 * Creates a font of this one with another style.
	 *
	 * @param pStyle the style
	 * @return the font
	 */
	public UIFont deriveFont(int pStyle)
	{
		return new UIFont(pStyle);
	}

}	// UIFont
