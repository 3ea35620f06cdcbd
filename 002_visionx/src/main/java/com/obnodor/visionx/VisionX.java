/*
 * Desktop client of VisionX. After login it has the server's addOns object check the add-ons and
 * then opens the admin model. It builds a TabMenu with extra entries for the wizards and the
 * add-ons screen, and it sends every exception through licence handling first. It starts no user
 * application, so the current-application getters return null. It also keeps one DropManager for
 * the window and can select an application row of rdbApplications by its ID.
 */
package com.obnodor.visionx;

import com.obnodor.apps.projx.Menu;
import com.obnodor.visionx.screens.AddOnsWorkScreen;
import com.obnodor.visionx.wizards.DesignerStartWizard;
import com.obnodor.visionx.wizards.ImportWizard;
import com.obnodor.visionx.wizards.LivePreviewWizard;
import com.obnodor.visionx.wizards.NextApplicationStepsWizard;

import jvx.rad.application.genui.UILauncher;
import jvx.rad.model.condition.Equals;

/**
 * The VisionX desktop application: it logs in to VisionX's own application and opens the admin
 * model.
 */
public class VisionX extends AbstractVisionX
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the drop manager of the window. */
	private DropManager dropManager = new DropManager();

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the application in a launcher.
	 *
	 * @param pLauncher the launcher
	 * @throws Throwable in case of initialization errors
	 */
	public VisionX(UILauncher pLauncher) throws Throwable
	{
		super(pLauncher);
	}

	//****************************************************************
	// Abstract methods implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 * No application of the user is started in this client.
	 */
	@Override
	public EmbeddedApplication getCurrentApplication()
	{
		return null;
	}

	/**
	 * {@inheritDoc}
	 * No application of the user is started in this client.
	 */
	@Override
	public Object getLastStartedAppId()
	{
		return null;
	}

	/**
	 * {@inheritDoc}
	 * No search of the applications is kept.
	 */
	@Override
	public String getApplicationSearchValue()
	{
		return null;
	}

	//****************************************************************
	// Overwritten methods
	//****************************************************************

	/**
	 * {@inheritDoc}
	 * Installs the pending add-ons in the session and opens the admin model.
	 */
	@Override
	protected void afterLogin() throws Throwable
	{
		// Runs before initializeModel, so the add-on check on the server has finished before the
		// admin model is opened; if the call throws, the model is not opened.
		getConnection().call("addOns", "checkAddOns");

		initializeModel();
	}

	/**
	 * {@inheritDoc}
	 * The menu has a tab per group.
	 */
	@Override
	protected Menu createMenu()
	{
		// TabMenu adds the tracking of a single selected entry by its ID.
		return new TabMenu();
	}

	/**
	 * {@inheritDoc}
	 * Adds the wizards and the add-ons screen.
	 */
	@Override
	protected void updateMenu(Menu pMenu)
	{
		// The base class adds its entries first; the five entries below are added after them.
		super.updateMenu(pMenu);

		// Wizards are named by class, so wizardManager decides how each one is created and shown.
		pMenu.addItem("Import application").eventAction().addListener(pEvent -> wizardManager.showWizard(ImportWizard.class));
		pMenu.addItem("Live preview").eventAction().addListener(pEvent -> wizardManager.showWizard(LivePreviewWizard.class));
		pMenu.addItem("Application screens").eventAction().addListener(pEvent -> wizardManager.showWizard(DesignerStartWizard.class));
		pMenu.addItem("Next steps").eventAction().addListener(pEvent -> wizardManager.showWizard(NextApplicationStepsWizard.class));
		// Opens the add-ons screen with null as the second argument of openWorkScreen.
		pMenu.addItem("Add-ons").eventAction().addListener(pEvent -> openWorkScreen(AddOnsWorkScreen.class, null));
	}

	/**
	 * {@inheritDoc}
	 * A violated licence also logs out.
	 */
	@Override
	protected void handleException(Throwable pThrowable)
	{
		// Runs before the general handling, which still sees every exception, licence ones
		// included.
		handleLicenseViolation(pThrowable);

		super.handleException(pThrowable);
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the drop manager of the window.
	 *
	 * @return the drop manager
	 */
	public DropManager getDropManager()
	{
		return dropManager;
	}

	/**
	 * Selects an application in the applications book.
	 *
	 * @param pApplicationName the application's ID
	 * @throws Throwable if the book can't be searched
	 */
	public void scrollToApplication(String pApplicationName) throws Throwable
	{
		// The search matches pApplicationName against the ID column, and the row it finds becomes
		// the selected row.
		rdbApplications.setSelectedRow(rdbApplications.searchNext(new Equals("ID", pApplicationName)));
	}

}	// VisionX
