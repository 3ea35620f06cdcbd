/*
 * Stand-in for the framework's UIRadioButton (the maker's framework cannot be had): a
 * renderer-neutral radio button, see UIComponent for the pattern.
 */
package jvx.rad.genui.component;

import jvx.rad.ui.component.IToggleActionComponent;

/**
 * A radio button: a button that stays selected when clicked.
 */
public class UIRadioButton extends UIButton implements IToggleActionComponent
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** whether the button is selected. */
	private boolean bSelected;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a radio button.
	 *
	 * @param pText the text
	 */
	public UIRadioButton(String pText)
	{
		super(pText);
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public boolean isSelected()
	{
		return bSelected;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setSelected(boolean pSelected)
	{
		bSelected = pSelected;
	}

	//****************************************************************
	// Overwritten methods
	//****************************************************************

	/**
	 * Selects the button, as a click of the user, and fires the action.
	 *
	 * @throws Throwable if a listener fails
	 */
	@Override
	public void doClick() throws Throwable
	{
		if (isEnabled())
		{
			bSelected = true;

			super.doClick();
		}
	}

}	// UIRadioButton
