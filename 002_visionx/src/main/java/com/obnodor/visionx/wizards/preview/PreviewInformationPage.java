/*
 * Shows where a started preview can be reached: the server URL read by init plus a path chosen by
 * the preview mode, the application's name, and the same URL again in the QR label. init and
 * setPreviewMode must both run before activatePage, because getURL returns null while the server
 * URL or a web or mobile mode is missing. Callers switch parts on and off with the visibility
 * setters. Finishing is allowed by default, and setFinishAllowed changes that.
 */
package com.obnodor.visionx.wizards.preview;

import com.obnodor.visionx.util.HeadlessUtil;
import com.obnodor.visionx.wizard.Wizard;
import com.obnodor.visionx.wizard.WizardPage;

import jvx.rad.genui.component.UILabel;
import jvx.rad.genui.layout.UIFormLayout;

/**
 * The page of the live preview that tells where the started application is found: the URL of the
 * web or mobile preview on the embedded server, the application's name and, for a device, the QR
 * code of the URL.
 */
public class PreviewInformationPage extends WizardPage
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the URL of the embedded server, <code>null</code> if there is none. */
	private String sServerURL;

	/** the mode of the preview, <code>null</code> if none. */
	private PreviewMode previewMode;

	/** whether the wizard may be finished on this page. */
	private boolean bFinishAllowed = true;

	/** the URL. */
	private UILabel labelURL = new UILabel();

	/** the application's name. */
	private UILabel labelName = new UILabel();

	/** the QR code of the URL, which it holds as text: nothing is drawn. */
	private UILabel labelQRCode = new UILabel();

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the page.
	 *
	 * @param pWizard the wizard
	 * @throws Exception if the page can't be created
	 */
	public PreviewInformationPage(Wizard pWizard) throws Exception
	{
		super(pWizard);

		setName("Information");
		setDescription("The application is available at the following address.");

		UIFormLayout layout = new UIFormLayout();
		setLayout(layout);
		add(labelURL, layout.getConstraints(0, 0));
		add(labelName, layout.getConstraints(0, 1));
		add(labelQRCode, layout.getConstraints(0, 2));
	}

	//****************************************************************
	// Overwritten methods
	//****************************************************************

	/**
	 * {@inheritDoc}
	 * Shows the URL and the name of the selected application.
	 */
	@Override
	public void activatePage()
	{
		// Read on every activation, so a mode or name changed since the last visit shows up.
		// Without a URL, the labels are given null.
		labelURL.setText(getURL());
		labelName.setText((String)getWizardData("APPLICATION_NAME"));
		// The QR label only receives the URL as text.
		labelQRCode.setText(getURL());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isFinishAllowed()
	{
		return bFinishAllowed;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Prepares the page for a start of the wizard.
	 */
	public void init()
	{
		// Read once per start. A server started after init stays unknown to getURL until init runs
		// again.
		sServerURL = HeadlessUtil.getEmbeddedServerURL();
	}

	/**
	 * Gets the URL of the preview of the selected application (<code>APPLICATION_NAME</code>): its
	 * web UI below <code>app/ui/</code> or the mobile client below <code>mobile/</code> of the
	 * embedded server.
	 *
	 * @return the URL, <code>null</code> without embedded server or for another mode
	 */
	public String getURL()
	{
		// Any mode other than Html5 or Mobile, null included, gives no URL.
		if (sServerURL == null || (previewMode != PreviewMode.Html5 && previewMode != PreviewMode.Mobile))
		{
			return null;
		}

		// The path is appended with no separator added. Example: server URL S, Html5 and
		// APPLICATION_NAME Demo give S + app/ui/Demo/, while Mobile gives S + mobile/, without the
		// name.
		return sServerURL + (previewMode == PreviewMode.Html5 ? "app/ui/" + getWizardData("APPLICATION_NAME") + "/" : "mobile/");
	}

	/**
	 * Sets the mode of the preview.
	 *
	 * @param pMode the mode, <code>null</code> for none
	 */
	public void setPreviewMode(PreviewMode pMode)
	{
		previewMode = pMode;
	}

	/**
	 * Sets whether the application's name is shown.
	 *
	 * @param pVisible <code>true</code> to show it
	 */
	public void setApplicationNameVisible(boolean pVisible)
	{
		labelName.setVisible(pVisible);
	}

	/**
	 * Sets whether the QR code of the URL is shown.
	 *
	 * @param pVisible <code>true</code> to show it
	 */
	public void setQRCodeVisible(boolean pVisible)
	{
		labelQRCode.setVisible(pVisible);
	}

	/**
	 * Sets whether the wizard may be finished on this page.
	 *
	 * @param pAllowed <code>true</code> if allowed
	 */
	public void setFinishAllowed(boolean pAllowed)
	{
		// isFinishAllowed returns this flag as it stands; it starts as true.
		bFinishAllowed = pAllowed;
	}

}	// PreviewInformationPage
