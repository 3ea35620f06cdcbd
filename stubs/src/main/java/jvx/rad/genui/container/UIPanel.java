/*
 * Stand-in for the framework's UIPanel (the maker's framework cannot be had): a
 * renderer-neutral panel, see UIComponent for the pattern.
 */
package jvx.rad.genui.container;

import jvx.rad.genui.UIContainer;
import jvx.rad.ui.ILayout;

/**
 * A panel.
 */
public class UIPanel extends UIContainer
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a panel without layout.
	 */
	public UIPanel()
	{
	}

	/**
	 * Creates a panel with a layout.
	 *
	 * @param pLayout the layout
	 */
	public UIPanel(ILayout pLayout)
	{
		setLayout(pLayout);
	}

}	// UIPanel
