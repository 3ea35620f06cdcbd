/*
 * Reacts to the mouse entering a display choice by asking the LivePreviewWizard to switch the
 * mobile preview to the display stored in the shared wizard data.
 */
package com.obnodor.visionx.wizards;

import com.obnodor.visionx.wizards.preview.MobileDisplay;

import jvx.rad.ui.event.IMouseListener;
import jvx.rad.ui.event.UIActionEvent;

/**
 * Selects the mobile entry of the live preview, with the chosen display, when the mouse enters
 * the display choice.
 */
public class DisplayHoverListener implements IMouseListener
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
	public DisplayHoverListener(LivePreviewWizard pWizard)
	{
		// The wizard gives access both to the shared data and to doChangeMobileDisplay.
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
		// The key PREVIEW_MOBILE_DISPLAY has to hold a MobileDisplay, or the cast fails; an unset
		// key throws NullPointerException. The display's name() becomes the event's action
		// command.
		wizard.doChangeMobileDisplay(new UIActionEvent(((MobileDisplay)wizard.getWizardData("PREVIEW_MOBILE_DISPLAY")).name()));
	}

}	// DisplayHoverListener
