/*
 * Stand-in for the framework's IGroupPanel (the maker's framework cannot be had): the
 * renderer-neutral group panel.
 */
package jvx.rad.ui.container;

import jvx.rad.ui.IContainer;

/**
 * A panel with a titled border.
 */
public interface IGroupPanel extends IContainer
{
	/**
	 * Gets the title.
	 *
	 * @return the title
	 */
	public String getText();

	/**
	 * Sets the title.
	 *
	 * @param pText the title
	 */
	public void setText(String pText);

}	// IGroupPanel
