/*
 * Switches the live preview to its web entry whenever the mouse enters the technology choice. It
 * reuses the technology already stored in the wizard data, so a hover never changes which
 * technology is used. The wizard is passed in once and kept for every hover.
 */
package com.obnodor.visionx.wizards;

import com.obnodor.visionx.wizards.preview.WebTechnology;

import jvx.rad.ui.event.IMouseListener;
import jvx.rad.ui.event.UIActionEvent;

/**
 * Selects the web entry of the live preview, with the chosen technology, when the mouse enters
 * the technology choice.
 */
public class TechnologyHoverListener implements IMouseListener
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the wizard. */
	private LivePreviewWizard wizard;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the listener.
	 *
	 * @param pWizard the wizard
	 */
	public TechnologyHoverListener(LivePreviewWizard pWizard)
	{
		wizard = pWizard;
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public void mouseEntered()
	{
		// Wraps the stored technology's enum name in an action event, so doChangeWebTechnology
		// gets the same kind of input as from a choice. PREVIEW_WEB_TECHNOLOGY must hold a
		// WebTechnology, since a null or any other value throws here.
		wizard.doChangeWebTechnology(new UIActionEvent(((WebTechnology)wizard.getWizardData("PREVIEW_WEB_TECHNOLOGY")).name()));
	}

}	// TechnologyHoverListener
