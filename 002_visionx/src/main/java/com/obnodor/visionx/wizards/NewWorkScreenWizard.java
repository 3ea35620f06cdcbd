/*
 * Builds a one-page wizard around WorkScreenDataSourcePage: the page is created once with the
 * wizard, prepared again on every start and, on finish, asked to create the data source.
 */
package com.obnodor.visionx.wizards;

import com.obnodor.visionx.wizard.Wizard;
import com.obnodor.visionx.wizard.WizardManager;
import com.obnodor.visionx.wizards.datasource.WorkScreenDataSourcePage;

import jvx.rad.genui.UIImage;

/**
 * The wizard that creates a new work screen of an application; the designer start and the next
 * steps hand their finish and cancel on to it.
 */
public class NewWorkScreenWizard extends Wizard
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the page of the new screen's data source. */
	private WorkScreenDataSourcePage dataSourcePage;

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
		// WizardManager.getWizard creates this wizard through this constructor signature, once per
		// manager until its cache is cleared.
		super(pWizardManager);

		setTitle("New Screen");
		setDescription("This wizard helps you create a new application screen.");
		setImage(UIImage.getImage("/com/obnodor/visionx/images/wizards/screen.png"));

		// Created once per instance; since the manager reuses the instance, the same page and its
		// state serve every opening.
		dataSourcePage = new WorkScreenDataSourcePage(this);
		addWizardPage(dataSourcePage);
	}

	//****************************************************************
	// Overwritten methods
	//****************************************************************

	/**
	 * {@inheritDoc}
	 * Proposes the data source and tests its connection.
	 */
	@Override
	public void startWizard() throws Throwable
	{
		// super first empties history and tasks, then the page fills in its proposal for this run.
		super.startWizard();

		dataSourcePage.initDataSource();
	}

	/**
	 * {@inheritDoc}
	 * Creates the data source that the user went on with, and its server object in the
	 * application's session.
	 */
	@Override
	public void finishWizard() throws Throwable
	{
		super.finishWizard();

		// Wizard sets the flag on the page it shows and clears it on moving on, going back and
		// closing. Since finishWizard runs before close, the data source is created when the
		// finish happens while this page is shown.
		if (dataSourcePage.isActivated())
		{
			dataSourcePage.processCreateDataSource();
		}
	}

}	// NewWorkScreenWizard
