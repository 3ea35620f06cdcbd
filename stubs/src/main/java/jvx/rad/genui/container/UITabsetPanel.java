/*
 * Stand-in for the framework's UITabsetPanel (the maker's framework cannot be had): a
 * renderer-neutral panel, see jvx.rad.genui.UIComponent for the pattern.
 */
package jvx.rad.genui.container;

import jvx.rad.genui.UIContainer;
import jvx.rad.ui.container.ITabsetPanel;

/**
 * A panel with one tab per component; a component's constraints are its tab title.
 */
public class UITabsetPanel extends UIContainer implements ITabsetPanel
{
	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public String getTextAt(int pIndex)
	{
		return (String)getConstraints(getComponent(pIndex));
	}

}	// UITabsetPanel
