/*
 * Builds a wizard that lets the user pick an application and a start mode, then launches that
 * application in the chosen mode. The constructor adds the app selection page, and builds the
 * information and decision pages only under certain launch conditions; the web and mobile entries
 * depend on license features. startWizard resets the radio groups and restores the entry and page
 * from wizard data. finishWizard pushes the final entry to the information page, then starts the
 * preview at once or queues tunnel and preview tasks. The web and mobile radio groups select their
 * own decision entry and record the choice as wizard data.
 */
package com.obnodor.visionx.wizards;

import com.obnodor.apps.components.ActionGroup;
import com.obnodor.visionx.LaunchMode;
import com.obnodor.visionx.ProductFeature;
import com.obnodor.visionx.VisionXUtil;
import com.obnodor.visionx.beans.LicenseInfo;
import com.obnodor.visionx.components.task.Task;
import com.obnodor.visionx.util.DirectAppStarter;
import com.obnodor.visionx.util.DirectAppStarter.UITechnology;
import com.obnodor.visionx.util.HeadlessUtil;
import com.obnodor.visionx.util.SharedUtil;
import com.obnodor.visionx.wizard.DecisionWizardPage;
import com.obnodor.visionx.wizard.DecisionWizardPage.DecisionEntry;
import com.obnodor.visionx.wizard.Wizard;
import com.obnodor.visionx.wizard.WizardManager;
import com.obnodor.visionx.wizards.preview.MobileDisplay;
import com.obnodor.visionx.wizards.preview.PreviewAppSelectionPage;
import com.obnodor.visionx.wizards.preview.PreviewInformationPage;
import com.obnodor.visionx.wizards.preview.PreviewMode;
import com.obnodor.visionx.wizards.preview.WebTechnology;

import jvx.rad.application.genui.RemoteApplication;
import jvx.rad.genui.UICursor;
import jvx.rad.genui.UIImage;
import jvx.rad.genui.UIRectangle;
import jvx.rad.genui.component.UILabel;
import jvx.rad.genui.component.UIRadioButton;
import jvx.rad.genui.container.UIPanel;
import jvx.rad.genui.layout.UIBorderLayout;
import jvx.rad.genui.layout.UIFlowLayout;
import jvx.rad.model.IDataBook;
import jvx.rad.model.condition.Equals;
import jvx.rad.ui.component.IToggleActionComponent;
import jvx.rad.ui.event.UIActionEvent;

/**
 * Live preview wizard.
 */
public class LivePreviewWizard extends Wizard
{

	/** The app selection page. */
	private PreviewAppSelectionPage appSelectionPage;

	/** The decision page. */
	private DecisionWizardPage decisionPage;

	/** The information page. */
	private PreviewInformationPage informationPage;
	
	/** The action group for technology selection. */
	private ActionGroup uiTechnologyGroup;
	
	/** The action group for web technology selection. */
	private ActionGroup webTechnologyGroup;
	
	/** The action group for mobile display selection. */
	private ActionGroup mobileDisplayGroup;
	
	/** The standard web technology option. */
	private UIRadioButton standardRadio;
	
	/** The next generation web technology option. */
	private UIRadioButton reactRadio;
	
	/** The launch mode. */
	private LaunchMode launchMode;
	
	/** The web application entry. */
	private DecisionEntry html5Entry;
	
	/** The mobile app entry. */
	private DecisionEntry mobileEntry;

	/**
	 * Creates a new instance of <code>LivePreviewWizard</code>.
	 * 
	 * @param pWizardManager the wizard manager
	 * @throws Exception if any exception occurs
	 */
	public LivePreviewWizard(WizardManager pWizardManager) throws Exception
	{
		super(pWizardManager);
		
		// Read once here; together with the server URL and IDE mode it decides which pages and
		// entries the constructor builds.
		launchMode = VisionXUtil.getLaunchMode(getWizardManager().getVisionX());

		setTitle("Live Preview");
		setDescription("This wizard helps you to start an application in Live mode.");
		setImage(UIImage.getImage("/com/obnodor/visionx/images/wizards/livepreview.png"));

		appSelectionPage = new PreviewAppSelectionPage(this);
		addWizardPage(appSelectionPage);

		// A non-null embedded server URL forces the decision page to be built and turns the
		// desktop entry into a Direct start.
		String serverURL = HeadlessUtil.getEmbeddedServerURL();

    	// Example: Direct launch with no server URL outside IDE mode skips this block, so the
    	// wizard holds only the app selection page and processPreview starts directly because
    	// decisionPage stays null.
    	if (launchMode != LaunchMode.Direct || serverURL != null || SharedUtil.isIDEMode())
    	{
    		// Created before the entries because most of them name it as the page that follows
    		// them.
    		informationPage = new PreviewInformationPage(this);

    		decisionPage = new DecisionWizardPage(this);
    		decisionPage.setName("Select start mode");
    		decisionPage.setDescription("Choose one of the following modes.");

    		DecisionEntry desktopEntry;
    		
    		// In Desktop or Direct mode, or with a server URL, the desktop entry has no follow-up
    		// page and is tagged Direct, so processPreview starts it in-process; otherwise it
    		// leads to the information page tagged Desktop.
    		if (launchMode == LaunchMode.Desktop || launchMode == LaunchMode.Direct || serverURL != null)
    		{
    			desktopEntry = new DecisionEntry(UIImage.getImage("/com/obnodor/visionx/images/wizards/preview/desktop.png"),
					 							 "<html><b>Desktop</b> application</html>",
					 							 null);
    			desktopEntry.setProperty("previewMode", PreviewMode.Direct);
    		}
    		else
    		{
	    		desktopEntry = new DecisionEntry(UIImage.getImage("/com/obnodor/visionx/images/wizards/preview/desktop.png"),
												 "<html><b>Desktop</b> application</html>",
												 null,
												 informationPage);
	    		desktopEntry.setProperty("previewMode", PreviewMode.Desktop);
    		}
    		decisionPage.addDecisionEntry(desktopEntry);
			
			UIPanel desktopEntryComponent = decisionPage.getDecisionEntryComponent(desktopEntry);
			
			// Assumes the entry component's second child is its text label; the label is taken
			// from there and re-parented below.
			UILabel decisionLabel = (UILabel)desktopEntryComponent.getComponent(1);
			
			UIFlowLayout labelLayout = new UIFlowLayout();
			labelLayout.setMargins(0, 0, 0, 0);
			labelLayout.setHorizontalAlignment(0);
			labelLayout.setHorizontalGap(10);
			
			UIFlowLayout radioLayout = new UIFlowLayout();
			radioLayout.setMargins(0, 0, 0, 0);
			radioLayout.setHorizontalAlignment(0);
			radioLayout.setHorizontalGap(15);
			
			UIBorderLayout entryLayout = new UIBorderLayout();
			entryLayout.setMargins(0,0,0,0);
			
			// The label is wrapped in a margin-less border panel that then fills the center of the
			// entry component.
			UIPanel labelPanel = new UIPanel(entryLayout);
			labelPanel.setBackground(null);
			labelPanel.add(decisionLabel, "Center");

			desktopEntryComponent.add(labelPanel, "Center");
    		
    		DecisionEntry javaInBrowserEntry = new DecisionEntry(
    			UIImage.getImage("/com/obnodor/visionx/images/wizards/preview/java_icon.png"),
				"<html><b>Embedded</b> in Browser<br>(Java plugin required)</html>",
				null,
				informationPage);
    		javaInBrowserEntry.setProperty("previewMode", PreviewMode.Browser);
    		
    		// Without the Html5 or Mobile feature, html5Entry, mobileEntry and their radio groups
    		// stay null, and every later use of them is guarded by a null check or reached only
    		// through those entries.
    		LicenseInfo visionXInfo = getWizardManager().getVisionX().getLicenseInformation();

    		if (visionXInfo.hasFeature(ProductFeature.Html5))
    		{
	    		html5Entry = new DecisionEntry(
	    			UIImage.getImage(LivePreviewWizard.getBrowserIconPath()),
					"<html><b>Web</b> application in Browser</html>",
					null,
					informationPage);
	    		html5Entry.setProperty("previewMode", PreviewMode.Html5);
	    		decisionPage.addDecisionEntry(html5Entry);
				
				UIPanel html5EntryComponent = decisionPage.getDecisionEntryComponent(html5Entry);
				
				standardRadio = new UIRadioButton("Standard");
				// The action commands are the enum names, so doChangeWebTechnology can map them
				// back with WebTechnology.valueOf.
				standardRadio.setActionCommand(WebTechnology.Vaadin.name());
				
				reactRadio = new UIRadioButton("Next generation");
				reactRadio.setActionCommand(WebTechnology.React.name());
				
				// Built only together with html5Entry, so processPreview can read this group
				// whenever the Html5 entry is the selected mode.
				webTechnologyGroup = new ActionGroup(new IToggleActionComponent[] {standardRadio, reactRadio});
    			webTechnologyGroup.setAutoDispatchActionEventOnSetSelect(true);
    			// The listener is looked up by method name, so renaming doChangeWebTechnology
    			// breaks this wiring.
    			webTechnologyGroup.eventAction().addListener(this, "doChangeWebTechnology");	
				
				UILabel browserLabel = (UILabel)html5EntryComponent.getComponent(1);
				
				UIFlowLayout technologyLayout = new UIFlowLayout();
				technologyLayout.setMargins(0, 0, 0, 0);
				technologyLayout.setHorizontalAlignment(0);
				technologyLayout.setHorizontalGap(10);
				
				UIFlowLayout technologyRadioLayout = new UIFlowLayout();
				technologyRadioLayout.setMargins(0, 0, 0, 0);
				technologyRadioLayout.setHorizontalAlignment(0);
				technologyRadioLayout.setHorizontalGap(15);
				
				UIPanel technologyRadioPanel = new UIPanel(technologyRadioLayout);
				technologyRadioPanel.setBackground(null);
				technologyRadioPanel.add(standardRadio);
				technologyRadioPanel.add(reactRadio);
				
				UIPanel technologyPanel = new UIPanel(technologyLayout);
				technologyPanel.setBackground(null);
				technologyPanel.eventMouseEntered().addListener(new TechnologyHoverListener(this));
				technologyPanel.add(new UILabel("Technology"));
				technologyPanel.add(technologyRadioPanel);				
				
				UIBorderLayout html5EntryLayout = new UIBorderLayout();
				html5EntryLayout.setMargins(0,0,0,0);
				
				UIPanel html5EntryPanel = new UIPanel(html5EntryLayout);
				html5EntryPanel.setBackground(null);
				html5EntryPanel.add(browserLabel, "Center");
				// The label keeps the center and the technology row goes south, so the radio
				// buttons sit under the entry text.
				html5EntryPanel.add(technologyPanel, "South");

				html5EntryComponent.add(html5EntryPanel, "Center");
    		}

    		// Same layout as the web entry, with a display choice in place of the technology
    		// choice.
    		if (visionXInfo.hasFeature(ProductFeature.Mobile))
    		{
	    		mobileEntry = new DecisionEntry(
	    			UIImage.getImage("/com/obnodor/visionx/images/wizards/mobile.png"),
					"<html><b>Mobile</b> app</html>",
					null,
					informationPage);
	    		mobileEntry.setProperty("previewMode", PreviewMode.Mobile);
	    		decisionPage.addDecisionEntry(mobileEntry);
	    		
	    		UIPanel mobileEntryComponent = decisionPage.getDecisionEntryComponent(mobileEntry);
				
				UIRadioButton deviceRadio = new UIRadioButton("Real Device");
				// Enum names again serve as commands, read back in doChangeMobileDisplay with
				// MobileDisplay.valueOf.
				deviceRadio.setActionCommand(MobileDisplay.Device.name());
				
				UIRadioButton browserRadio = new UIRadioButton("Browser");
				browserRadio.setActionCommand(MobileDisplay.Browser.name());
				
				mobileDisplayGroup = new ActionGroup(new IToggleActionComponent[] {deviceRadio, browserRadio});
				mobileDisplayGroup.setAutoDispatchActionEventOnSetSelect(true);
				mobileDisplayGroup.eventAction().addListener(this, "doChangeMobileDisplay");
				
				UILabel mobileLabel = (UILabel)mobileEntryComponent.getComponent(1);
				
				UIFlowLayout displayLayout = new UIFlowLayout();
				displayLayout.setMargins(0, 0, 0, 0);
				displayLayout.setHorizontalAlignment(0);
				displayLayout.setHorizontalGap(10);
				
				UIFlowLayout displayRadioLayout = new UIFlowLayout();
				displayRadioLayout.setMargins(0, 0, 0, 0);
				displayRadioLayout.setHorizontalAlignment(0);
				displayRadioLayout.setHorizontalGap(15);
				
				UIPanel displayRadioPanel = new UIPanel(displayRadioLayout);
				displayRadioPanel.setBackground(null);
				displayRadioPanel.add(deviceRadio);
				displayRadioPanel.add(browserRadio);
				
				UIPanel mobileDisplayPanel = new UIPanel(displayLayout);
				mobileDisplayPanel.setBackground(null);
				mobileDisplayPanel.eventMouseEntered().addListener(new DisplayHoverListener(this));
				mobileDisplayPanel.add(new UILabel("Display"));
				mobileDisplayPanel.add(displayRadioPanel);				
				
				UIBorderLayout mobileEntryLayout = new UIBorderLayout();
				mobileEntryLayout.setMargins(0,0,0,0);
				
				UIPanel mobileEntryPanel = new UIPanel(mobileEntryLayout);
				mobileEntryPanel.setBackground(null);
				mobileEntryPanel.add(mobileLabel, "Center");
				mobileEntryPanel.add(mobileDisplayPanel, "South");

				mobileEntryComponent.add(mobileEntryPanel, "Center");
	    	}

    		// Registered after all entries exist; the page is added last, so the order is app
    		// selection first and decision page second.
    		decisionPage.eventSelectionChanged().addListener(this, "doSelectionChanged");
    		addWizardPage(decisionPage);
    	}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void startWizard() throws Throwable
	{
		super.startWizard();

		// Each start resets the groups to their first option, so a choice from a previous run is
		// not kept unless stored in wizard data.
		if (uiTechnologyGroup != null)
		{
			uiTechnologyGroup.setSelectedIndex(0);
		}
		
		if (webTechnologyGroup != null)
		{
			// React selects the next generation button; any other stored value selects Standard,
			// and no value selects index 0, which is also Standard.
			WebTechnology technology = (WebTechnology)getWizardData("PREVIEW_WEB_TECHNOLOGY");
			
			if (technology != null)
			{
				webTechnologyGroup.setSelectedButton(technology == WebTechnology.React ? reactRadio : standardRadio);
			}
			else
			{
				webTechnologyGroup.setSelectedIndex(0);
			}
		}
		
		if (mobileDisplayGroup != null)
		{
			mobileDisplayGroup.setSelectedIndex(0);
		}
		
		// Initialized even when it is about to be hidden.
		appSelectionPage.init();

		// Hides the page when PREVIEW_HIDE_APPS is Boolean.TRUE; on a later start without that
		// flag, a page removed earlier is put back in front.
		if (getWizardData("PREVIEW_HIDE_APPS") == Boolean.TRUE)
		{
			// Hide application selection if requested
			removeWizardPage(appSelectionPage);
		}
		else if (indexOfPage(appSelectionPage) < 0)
		{
			addWizardPage(0, appSelectionPage);
		}

		if (informationPage != null)
		{
			informationPage.init();
		}
		
		if (decisionPage != null)
		{
			// Defaults to Html5. Example: with no stored mode and no Html5 license no entry
			// matches, so index 0, the desktop entry, is selected.
			PreviewMode previewMode = (PreviewMode)getWizardData("PREVIEW_MODE");
			
			if (previewMode == null)
			{
				previewMode = PreviewMode.Html5;
			}
			
			boolean bSelected = false;
			DecisionEntry[] decisionEntries = decisionPage.getDecisionEntries();
			// Linear scan that stops at the first entry whose previewMode equals the wanted one.
			for (int i = 0; i < decisionEntries.length && !bSelected; i++)
			{
				if (decisionEntries[i].getProperty("previewMode") == previewMode)
				{
					decisionPage.selectDecisionEntry(decisionEntries[i]);
					bSelected = true;
				}
			}
			
			if (!bSelected)
			{
				decisionPage.setSelectedIndex(0);
			}
		}
		
		// With an application already chosen in wizard data, the wizard jumps straight to the
		// decision page.
		if (getWizardData("APPLICATION_ID") != null)
		{
			setCurrentWizardPage(decisionPage);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void finishWizard() throws Throwable
	{
		// Called explicitly so the information page reflects the final entry even if no change
		// event fired; the previous entry is passed as null because doSelectionChanged never reads
		// it.
		doSelectionChanged(null, decisionPage != null ? decisionPage.getSelectedDecisionEntry() : null);
		
		super.finishWizard();

		// With a tunnel provider set, two tasks are queued in order, opening the tunnel before
		// starting; without one the preview starts synchronously here.
		String tunnelID = appSelectionPage.getSelectedApplication().getValueAsString("TUNNEL_PROVIDER");
		if (tunnelID != null)
		{
			addTask(new Task("Opening tunnel", this, "processOpenTunnel", true));
			addTask(new Task("Starting application", this, "processPreview"));
		}
		else
		{
			processPreview();
		}
	}

	/**
	 * Gets the path to the default browser icon.
	 * 
	 * @return the default browser icon path
	 */
	public static String getBrowserIconPath()
	{
		// Matched on substrings of the lower-cased OS name: names containing mac give the first
		// icon, names containing linux the second, and any other name the third.
		String name = System.getProperty("os.name").toLowerCase();

		String icon;
		if (name.indexOf("mac") >= 0)
		{
			icon = "safari.png";
		}
		else if (name.indexOf("linux") >= 0)
		{
			icon = "konqueror.png";
		}
		else
		{
			icon = "edge.png";
		}

		return "/com/obnodor/visionx/images/wizards/preview/" + icon;
	}

	/**
	 * Processes opening a tunnel.
	 * 
	 * @throws Throwable if tunnel cannot be opened
	 */
	public void processOpenTunnel() throws Throwable
	{
		// Asks the server object resourceAccess to run openTunnel with the selected application's
		// NAME as the only argument.
		getWizardManager().getVisionX().getConnection().call(
			"resourceAccess",
			"openTunnel",
			new Object[] { appSelectionPage.getSelectedApplication().getValue("NAME") });
	}

	/**
	 * Starts the application.
	 *
	 * @throws Throwable if the preview cannot be launched
	 */
	public void processPreview() throws Throwable
	{
		// Stays null when there is no decision page or no entry is selected.
		PreviewMode mode = null;
		
		if (decisionPage != null)
		{
			DecisionEntry decisionEntry = decisionPage.getSelectedDecisionEntry();
			
			if (decisionEntry != null)
			{
				mode = (PreviewMode)decisionEntry.getProperty("previewMode");
			}
		}
		
		// Direct start applies when no decision page was built (Direct launch without embedded
		// server, outside IDE mode) or when the desktop entry was tagged Direct.
		if (decisionPage == null || mode == PreviewMode.Direct)
		{
			// we use the current remote application 
			RemoteApplication remoteApp = getWizardManager().getVisionX();

			try
			{
				// The cursor set here is cleared in the finally block, even if startup throws.
				remoteApp.getLauncher().setCursor(UICursor.getPredefinedCursor(3));

				// Swing is used when no UI technology group exists or its first option is
				// selected; otherwise JavaFX.
				DirectAppStarter.startup(remoteApp,
										 appSelectionPage.getSelectedApplication(),
										 uiTechnologyGroup == null || uiTechnologyGroup.getSelectedIndex() == 0 ? UITechnology.Swing : UITechnology.JavaFX);
			}
			finally
			{
				remoteApp.getLauncher().setCursor(null);
			}
		}
		else if (mode != PreviewMode.Manual && informationPage != null)
		{
			// we use the current remote application 
			RemoteApplication remoteApp = getWizardManager().getVisionX();

			// Every non-Direct, non-Manual mode is opened through the URL built by the information
			// page; with a null URL only the debug line is written and nothing opens.
			String sURL = informationPage.getURL();

			remoteApp.debug(new Object[] { "START application with URL: ", sURL });

			if (sURL != null)
			{
				// Opens the URL in a 1024 by 768 area, passing the application's NAME.
				remoteApp.getLauncher().showDocument(sURL, new UIRectangle(0, 0, 1024, 768), appSelectionPage.getSelectedApplication().getValueAsString("NAME"));
			}
		}
		
		// Runs after either start branch and only for Html5, saving the chosen web technology to
		// the settings row.
		if (mode == PreviewMode.Html5)
		{
			IDataBook dbApps = getWizardManager().getDataBook("applications");
			
			// The applications databook is shared with the wizard manager, so its selected row is
			// saved here and restored in finally even when the search or save fails.
			int nRow = dbApps.getSelectedRow();
			
			try
			{
				Object applicationId = appSelectionPage.getSelectedApplication().getValue("ID");
				
				dbApps.setSelectedRow(
					dbApps.searchNext(new Equals("ID", applicationId)));
				
				IDataBook dbSettings = getWizardManager().getDataBook("visionXSettings");

				// Example: Standard stores USE_VAADIN true and USE_REACT false; Next generation
				// stores the reverse.
				if (webTechnologyGroup.getSelectedButton() == standardRadio)
				{
					dbSettings.setValues(new String[]{"USE_VAADIN", "USE_REACT"}, new Boolean[]{Boolean.TRUE, Boolean.FALSE});
				}
				else
				{
					dbSettings.setValues(new String[]{"USE_VAADIN", "USE_REACT"}, new Boolean[]{Boolean.FALSE, Boolean.TRUE});
				}
				
				dbSettings.saveSelectedRow();
			}
			finally
			{
				dbApps.setSelectedRow(nRow);
			}
		}
	}
	
	/**
	 * Called if page selection has changed.
	 * 
	 * @param pPrevious previously selected entry
	 * @param pSelection selected entry
	 */
	public void doSelectionChanged(DecisionEntry pPrevious, DecisionEntry pSelection)
	{
		// Application name and QR code are shown only for the mobile entry, and finishing is
		// blocked there.
		if (informationPage != null)
		{
			informationPage.setApplicationNameVisible(pSelection == mobileEntry);
			informationPage.setQRCodeVisible(pSelection == mobileEntry);
			
			informationPage.setFinishAllowed(pSelection != mobileEntry);
			
			if (pSelection != null)
			{
				// The entry's mode is forwarded so the information page can build its content; a
				// null selection clears the mode.
				informationPage.setPreviewMode((PreviewMode)pSelection.getProperty("previewMode"));
			}
			else
			{
				informationPage.setPreviewMode(null);
			}
		}
	}
	
	/**
	 * Called when web technology changes.
	 * 
	 * @param pActionEvent ActionEvent, never <code>null</code>
	 */
	public void doChangeWebTechnology(UIActionEvent pActionEvent)
	{
		// Picking a technology also selects the web entry, so the radio choice and the start mode
		// cannot disagree.
		decisionPage.selectDecisionEntry(html5Entry);
		setWizardData("PREVIEW_WEB_TECHNOLOGY", WebTechnology.valueOf(pActionEvent.getActionCommand()));
	}
	
	/**
	 * Called when mobile display changes.
	 * 
	 * @param pActionEvent ActionEvent, never <code>null</code>
	 */
	public void doChangeMobileDisplay(UIActionEvent pActionEvent)
	{
		// Picking a display also selects the mobile entry and stores the choice as
		// PREVIEW_MOBILE_DISPLAY.
		decisionPage.selectDecisionEntry(mobileEntry);
		setWizardData("PREVIEW_MOBILE_DISPLAY", MobileDisplay.valueOf(pActionEvent.getActionCommand()));
	}
}
