/*
 * Stand-in for the framework's UICheckBox (the maker's framework cannot be had): a
 * renderer-neutral check box, see jvx.rad.genui.UIComponent for the pattern.
 */
package jvx.rad.genui.component;

/**
 * A check box with a text.
 */
public class UICheckBox extends UIToggleButton
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a check box.
	 *
	 * @param pText the text
	 */
	public UICheckBox(String pText)
	{
		setText(pText);
	}

}	// UICheckBox
