package com.obnodor.visionx.wizards;

import com.obnodor.visionx.wizard.Wizard;
import com.obnodor.visionx.wizard.WizardManager;

import jvx.rad.genui.UIImage;

/**
 * The wizard that creates a new work screen of an application; the designer start and the next
 * steps hand their finish and cancel on to it.
 */
public class NewWorkScreenWizard extends Wizard
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the wizard.
	 *
	 * @param pWizardManager the wizard manager
	 * @throws Exception if the wizard can't be created
	 */
	public NewWorkScreenWizard(WizardManager pWizardManager) throws Exception
	{
		super(pWizardManager);

		setTitle("New Screen");
		setDescription("This wizard helps you create a new application screen.");
		setImage(UIImage.getImage("/com/obnodor/visionx/images/wizards/screen.png"));
	}

}	// NewWorkScreenWizard
