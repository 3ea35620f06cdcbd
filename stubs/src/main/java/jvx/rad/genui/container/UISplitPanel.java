/*
 * Stand-in for the framework's UISplitPanel (the maker's framework cannot be had): a
 * renderer-neutral split panel, see UIComponent for the pattern.
 */
package jvx.rad.genui.container;

import jvx.rad.genui.UIComponent;
import jvx.rad.ui.IComponent;

/**
 * Two components side by side with a divider between them.
 */
public class UISplitPanel extends UIComponent
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the first and the second component. */
	private IComponent[] components = new IComponent[2];

	/** where the divider stays when the panel is resized. */
	private int iDividerAlignment;

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Sets where the divider stays when the panel is resized.
	 *
	 * @param pAlignment the alignment, 0 at the first component
	 */
	public void setDividerAlignment(int pAlignment)
	{
		iDividerAlignment = pAlignment;
	}

	/**
	 * Sets the first component.
	 *
	 * @param pComponent the component
	 */
	public void setFirstComponent(IComponent pComponent)
	{
		// The component is only kept in the array and is not added to the panel as a child, unlike
		// the framework's split panel, which shows it in its first area.
		components[0] = pComponent;
	}

	/**
	 * Sets the second component.
	 *
	 * @param pComponent the component
	 */
	public void setSecondComponent(IComponent pComponent)
	{
		components[1] = pComponent;
	}

}	// UISplitPanel
