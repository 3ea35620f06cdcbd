/*
 * Shows a fixed closing message after an application is made, and hands the wizard manager a
 * follow-up wizard that the page's creator sets. Nothing on the page depends on what the user
 * enters.
 */
package com.obnodor.visionx.wizards.app;

import com.obnodor.visionx.wizard.Wizard;
import com.obnodor.visionx.wizard.WizardPage;

import jvx.rad.genui.component.UILabel;
import jvx.rad.genui.layout.UIFormLayout;

/**
 * The page that tells the user the next steps with an application, and the wizard that goes on
 * with them.
 */
public class NextStepsInformationPage extends WizardPage
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the wizard that goes on. */
	private Wizard nextWizard;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the page.
	 *
	 * @param pWizard the wizard
	 * @throws Exception if the page can't be created
	 */
	public NextStepsInformationPage(Wizard pWizard) throws Exception
	{
		super(pWizard);

		setName("Next steps");
		setDescription("Your application is ready.");

		UIFormLayout layout = new UIFormLayout();
		setLayout(layout);
		// A single label sits at column 0, row 0. Its HTML markup breaks the text into two lines.
		add(new UILabel("<html>Create the screens of your application next,<br>then start it with the Live Preview.</html>"),
			layout.getConstraints(0, 0));
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Sets the wizard that goes on.
	 *
	 * @param pWizard the wizard
	 */
	public void setNextWizard(Wizard pWizard)
	{
		// The wizard is stored as given, with no check. Until this is called, getNextWizard
		// returns null.
		nextWizard = pWizard;
	}

	/**
	 * Gets the wizard that goes on.
	 *
	 * @return the wizard
	 */
	@Override
	public Wizard getNextWizard()
	{
		// Returns the wizard from setNextWizard, so the page's creator chooses the follow-up, not
		// the page itself.
		return nextWizard;
	}

}	// NextStepsInformationPage
