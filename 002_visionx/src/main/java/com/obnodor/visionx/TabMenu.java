/*
 * Adds to the menu one selected entry, tracked by its ID: selecting any entry replaces the earlier
 * selection, and deselecting clears it only when the ID matches.
 */
package com.obnodor.visionx;

import com.obnodor.apps.projx.Menu;

/**
 * The menu of VisionX: a tab per group of entries, one entry selected.
 */
public class TabMenu extends Menu
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the ID of the selected entry, <code>null</code> if none. */
	private String sSelectedId;

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the ID of the selected entry.
	 *
	 * @return the ID, <code>null</code> if none
	 */
	public String getSelectedId()
	{
		return sSelectedId;
	}

	/**
	 * Selects or deselects an entry.
	 *
	 * @param pId the ID of the entry
	 * @param pSelected <code>true</code> to select it
	 */
	public void setItemSelected(String pId, boolean pSelected)
	{
		// Example: select a, then deselect b, and a stays selected; deselect a, and the selection
		// becomes null. Deselecting needs a non-null pId, since equals is called on it.
		if (pSelected)
		{
			sSelectedId = pId;
		}
		else if (pId.equals(sSelectedId))
		{
			sSelectedId = null;
		}
	}

}	// TabMenu
