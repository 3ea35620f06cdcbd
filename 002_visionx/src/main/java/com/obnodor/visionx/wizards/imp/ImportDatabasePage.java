/*
 * Wizard page with a fixed explanatory label and two repository calls on the server: importing an
 * archive's data file into a named application's database, or creating that database. Both read
 * their arguments from the wizard data at call time. APPLICATION_NAME, and for the import
 * IMPORT_DATAFILE too, must therefore be set before they run. The page itself keeps no state
 * between imports.
 */
package com.obnodor.visionx.wizards.imp;

import com.obnodor.visionx.wizard.Wizard;
import com.obnodor.visionx.wizard.WizardPage;

import jvx.rad.genui.component.UILabel;
import jvx.rad.genui.layout.UIFormLayout;

/**
 * The page of an import that brings the archive's database into the application's database.
 */
public class ImportDatabasePage extends WizardPage
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the page.
	 *
	 * @param pWizard the wizard
	 * @throws Exception if the page can't be created
	 */
	public ImportDatabasePage(Wizard pWizard) throws Exception
	{
		super(pWizard);

		setName("Import Database");

		UIFormLayout layout = new UIFormLayout();
		setLayout(layout);

		add(new UILabel("The tables and data of the archive are imported into the database of the application's security manager."),
			layout.getConstraints(0, 0));
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Prepares the page for an import: it keeps nothing of the one before.
	 */
	public void init()
	{
	}

	/**
	 * Imports the archive's tables and data.
	 *
	 * @throws Throwable if the import fails
	 */
	public void processImport() throws Throwable
	{
		// The data file and application name are passed as they are, with no check here.
		getWizardManager().getVisionX().getConnection().call("repository", "importDatabase", getWizardData("IMPORT_DATAFILE"), getWizardData("APPLICATION_NAME"));
	}

	/**
	 * Creates the tables of the security manager in the new application's database.
	 *
	 * @throws Throwable if they can't be created
	 */
	public void processCreateStandard() throws Throwable
	{
		// Needs only APPLICATION_NAME; IMPORT_DATAFILE is not read.
		getWizardManager().getVisionX().getConnection().call("repository", "createDatabase", getWizardData("APPLICATION_NAME"));
	}

}	// ImportDatabasePage
