package com.obnodor.visionx.wizards;

import com.obnodor.visionx.wizard.Wizard;
import com.obnodor.visionx.wizard.WizardManager;
import com.obnodor.visionx.wizards.app.WorkScreenSelectionPage;

import jvx.rad.genui.UIImage;

/**
 * The <code>DesignerStartWizard</code> is used as startup wizard for application development.
 */
public class DesignerStartWizard extends Wizard
{
	
	/** the selection page */
	private WorkScreenSelectionPage screenSelectionPage;
	
	
	
	/**
	 * Creates a new instance of <code>DesignerStartWizard</code>
	 * 
	 * @param pWizardManager the wizard manager
	 * @throws Exception if the wizard cannot be constructed
	 */
	public DesignerStartWizard(WizardManager pWizardManager) throws Exception
	{
		super(pWizardManager);

		setTitle("Application screens");
		setDescription("This wizard helps you work with application screens.");
		setImage(UIImage.getImage("/com/obnodor/visionx/images/wizards/screen.png"));
		
		screenSelectionPage = new WorkScreenSelectionPage(this);
		addWizardPage(screenSelectionPage);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void startWizard() throws Throwable 
	{
		super.startWizard();
		screenSelectionPage.init();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void finishWizard() throws Throwable 
	{
		super.finishWizard();

		// When the selection page has chosen a follow-up wizard, finishing is handed to that
		// wizard and no work screen is opened here. Only without one is the selected work screen
		// opened.
		if (screenSelectionPage.getNextWizard() != null)
		{
			screenSelectionPage.getNextWizard().finishWizard();
		}
		else
		{
			screenSelectionPage.processOpenWorkScreen();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void cancelWizard() throws Throwable 
	{
		super.cancelWizard();
		
		// Cancel is forwarded only when a follow-up wizard was chosen, matching the finish path.
		if (screenSelectionPage.getNextWizard() != null)
		{
			screenSelectionPage.getNextWizard().cancelWizard();
		}
	}
	
}   // DesignerStartWizard
