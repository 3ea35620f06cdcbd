/*
 * Stand-in for the framework's ITabsetPanel (the maker's framework cannot be had): the
 * renderer-neutral tab set.
 */
package jvx.rad.ui.container;

import jvx.rad.ui.IContainer;

/**
 * A panel with one tab per component; a component's constraints are its tab title.
 */
public interface ITabsetPanel extends IContainer
{
	/**
	 * Gets the title of a tab.
	 *
	 * @param pIndex the index
	 * @return the title
	 */
	public String getTextAt(int pIndex);

}	// ITabsetPanel
