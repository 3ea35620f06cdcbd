/*
 * Stand-in for the framework's UIToggleButton (the maker's framework cannot be had): a
 * renderer-neutral button, see jvx.rad.genui.UIComponent for the pattern.
 */
package jvx.rad.genui.component;

import jvx.rad.genui.UIInsets;
import jvx.rad.ui.component.IToggleActionComponent;

/**
 * A button that stays selected until it is clicked again.
 */
public class UIToggleButton extends UIButton implements IToggleActionComponent
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** whether the button is selected. */
	private boolean bSelected;

	/** the margins. */
	private UIInsets insMargins;

	//****************************************************************
	// Overwritten methods
	//****************************************************************

	/**
	 * {@inheritDoc}
	 * An enabled button changes its selection first.
	 */
	@Override
	public void doClick() throws Throwable
	{
		if (isEnabled())
		{
			bSelected = !bSelected;
		}

		super.doClick();
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public void setSelected(boolean pSelected)
	{
		bSelected = pSelected;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isSelected()
	{
		return bSelected;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Sets the margins between the border and the content.
	 *
	 * @param pMargins the margins
	 */
	public void setMargins(UIInsets pMargins)
	{
		insMargins = pMargins;
	}

}	// UIToggleButton
