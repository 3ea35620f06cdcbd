/*
 * Static helper for wizard pages that moves the selection of an applications book to the row whose
 * NAME matches a given name, then asks the page to repaint.
 */
package com.obnodor.visionx.wizards;

import com.obnodor.visionx.wizard.WizardPage;

import jvx.rad.model.IDataBook;
import jvx.rad.model.ModelException;
import jvx.rad.model.condition.Equals;
import jvx.rad.model.condition.LikeIgnoreCase;

/**
 * Helpers of the wizards.
 */
public final class WizardUtil
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static helpers.
	 */
	private WizardUtil()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Selects the application of a name, if the book has it.
	 *
	 * @param pPage the page that shows the book
	 * @param pApplications the applications
	 * @param pName the name
	 * @param pIgnoreCase whether the case of the name doesn't matter
	 * @param pDeselect whether the selection is cleared if there is no such application
	 * @throws ModelException if the row can't be selected
	 */
	public static void selectApplicationIfExists(WizardPage pPage, IDataBook pApplications, String pName, boolean pIgnoreCase, boolean pDeselect)
			throws ModelException
	{
		// searchNext gives the index of a matching row, or a negative index when no NAME matches.
		// The ignore-case flag only chooses between a LikeIgnoreCase and an Equals condition on
		// NAME.
		int iRow = pApplications.searchNext(pIgnoreCase ? new LikeIgnoreCase("NAME", pName) : new Equals("NAME", pName));

		// With no match and pDeselect false, both the selection and the page stay untouched. With
		// pDeselect true, a missing name passes the negative index on and so clears the selection.
		if (iRow >= 0 || pDeselect)
		{
			pApplications.setSelectedRow(iRow);

			// The repaint is asked for only when the selection was set.
			pPage.notifyRepaint();
		}
	}

}	// WizardUtil
