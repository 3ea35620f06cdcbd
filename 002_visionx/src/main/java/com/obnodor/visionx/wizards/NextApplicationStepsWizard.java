package com.obnodor.visionx.wizards;

import com.obnodor.visionx.wizard.Wizard;
import com.obnodor.visionx.wizard.WizardManager;
import com.obnodor.visionx.wizards.app.NextStepsInformationPage;

import jvx.rad.genui.UIImage;

/**
 * A wizard that shows the next steps for working with an application.
 */
public class NextApplicationStepsWizard extends Wizard
{

	/** The next steps information page. */
	private NextStepsInformationPage nextStepsPage;

	/**
	 * Creates a new instance of <code>NextApplicationStepsWizard</code>.
	 * 
	 * @param pWizardManager the wizard manager this wizard is added to
	 * @throws Exception if any exception occurs
	 */
	public NextApplicationStepsWizard(WizardManager pWizardManager) throws Exception
	{
		super(pWizardManager);

		setTitle("Next Steps");
		setDescription("This wizard helps you work with your application.");
		setImage(UIImage.getImage("/com/obnodor/visionx/images/wizards/information.png"));

		nextStepsPage = new NextStepsInformationPage(this);
		// The follow-up page points to the NewWorkScreenWizard instance held by the same manager.
		nextStepsPage.setNextWizard(getWizardManager().getWizard(NewWorkScreenWizard.class));
		addWizardPage(nextStepsPage);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void finishWizard() throws Throwable
	{
		super.finishWizard();

		// This wizard finishes first, then the chained wizard is finished as well.
		nextStepsPage.getNextWizard().finishWizard();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void cancelWizard() throws Throwable
	{
		super.cancelWizard();

		// Cancelling is forwarded the same way, after this wizard's own cancel.
		nextStepsPage.getNextWizard().cancelWizard();
	}
}
