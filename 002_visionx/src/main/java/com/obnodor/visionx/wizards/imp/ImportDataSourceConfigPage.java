/*
 * Shows the data sources of the application being imported in a table next to an embedded
 * ApplicationDataSourcePage, and keeps the selected row's connection columns in step with what is
 * entered in that panel. init opens the databook on the data source named by IMPORT_DATASOURCE and
 * primes the panel. activatePage adds the row-selection and value listeners, and cancelPage and
 * finishPage remove them again. The updating flag gates storeConnectionValues, so panel values
 * reach the row only while it is set. Each row's VALID column decides whether the wizard may go
 * on, and processUpdate saves the edits.
 */
package com.obnodor.visionx.wizards.imp;

import com.obnodor.rad.model.remote.RemoteDataBook;
import com.obnodor.rad.model.remote.RemoteDataSource;
import com.obnodor.visionx.util.SharedUtil;
import com.obnodor.visionx.wizard.Wizard;
import com.obnodor.visionx.wizard.WizardPage;
import com.obnodor.visionx.wizards.datasource.ApplicationDataSourcePage;

import javax.swing.JComponent;

import jvx.rad.genui.UIComponent;
import jvx.rad.genui.UIDimension;
import jvx.rad.genui.component.UILabel;
import jvx.rad.genui.container.UIPanel;
import jvx.rad.genui.container.UISplitPanel;
import jvx.rad.genui.control.UITable;
import jvx.rad.genui.layout.UIBorderLayout;
import jvx.rad.genui.layout.UIFormLayout;
import jvx.rad.model.IDataBook;
import jvx.rad.model.ModelException;
import jvx.rad.model.event.DataRowEvent;
import jvx.rad.ui.event.UIActionEvent;

/**
 * The <code>WizardPage</code> to configure data sources of an existing application.
 */
public class ImportDataSourceConfigPage extends WizardPage
{

	//----------------------------------------------------------------------------------------------
	// Class members
	//----------------------------------------------------------------------------------------------

	/** the data source panel */
	private ApplicationDataSourcePage dataSourcePage;

	/** the data source used for updating datasource properties */
	private RemoteDataSource dataSource;
	
	/** the datasource databook */
	private RemoteDataBook dataBook;

	/** the content table */
	private UITable table = new UITable();
	
	/** if the content will be updated */
	private boolean updating = false;
	
	//----------------------------------------------------------------------------------------------
	// Constructors
	//----------------------------------------------------------------------------------------------

	/**
	 * Creates a new instance of <code>ImportDataSourceConfigPage</code>.
	 * 
	 * @param wizard The wizard that holds this page.
	 * @throws Exception If the data source dialog cannot be created.
	 */
	public ImportDataSourceConfigPage(Wizard wizard) throws Exception
	{
		super(wizard);

		setName("Check Datasources");
		
		// The page gets its own RemoteDataSource on the VisionX connection, with DATASOURCE
		// write-back isolation. dataBook is bound to it here but only named and opened in init.
		dataSource = new RemoteDataSource(getWizardManager().getVisionX().getConnection());
		
		dataSource.setWritebackIsolationLevel(IDataBook.WriteBackIsolationLevel.DATASOURCE);
		dataSource.open();
		
		dataBook = new RemoteDataBook();
		dataBook.setDataSource(dataSource);
		
		UILabel info = new UILabel("Check and modify the configuration of available datasources.");
		UIFormLayout layout = new UIFormLayout();

		setLayout(layout);
		
		table.setDataBook(dataBook);
		table.setPreferredSize(120, 200);
		table.setSortOnHeaderEnabled(false);
		
		// Initialize data source dialog panel
		dataSourcePage = new ApplicationDataSourcePage(getWizard());
		dataSourcePage.setDescriptionVisible(false);
		dataSourcePage.setMinimumSize(new UIDimension(280, 245));
		dataSourcePage.setEditVisible(true);
		dataSourcePage.setOpenShiftVisible(true);
		
		// The panel reports connection test results to doConnectionChanged and changes of its data
		// source option to doSelectionChanged. Both handlers write into the selected row of
		// dataBook.
		dataSourcePage.eventConnectionChanged().addListener(this, "doConnectionChanged");
		dataSourcePage.eventSelectionChanged().addListener(this, "doSelectionChanged");
		((UIFormLayout)dataSourcePage.getRootLayout()).setMargins(0, 5, 0, 0);
		((UIFormLayout)dataSourcePage.getLayout()).setMargins(0, 0, 0, 0);
		
		UIBorderLayout borderLayout = new UIBorderLayout();
		borderLayout.setMargins(0, 0, 0, 3);
		
		UIPanel tablePanel = new UIPanel(borderLayout);
		tablePanel.add(table, "Center");
		
		// Split the details panel into two parts
		UISplitPanel splitPanel = new UISplitPanel();
		splitPanel.setDividerAlignment(0);
		splitPanel.setFirstComponent(tablePanel);
		splitPanel.setSecondComponent(dataSourcePage);
		
		splitPanel.setBackground(null);
		
		// The border is removed only when the split panel is backed by a Swing component; other
		// resources are left as they are.
		if (splitPanel.getResource() instanceof JComponent)
		{
			((JComponent)splitPanel.getResource()).setBorder(null);
		}

		// Add content to details panel
		add(info, layout.getConstraints(0, 0, -1, 0));
		layout.setVerticalGap(8);
		
		add(splitPanel, layout.getConstraints(0, 1, -1, -1));

		setPreferredSize(570, 390);
	}
	

	//----------------------------------------------------------------------------------------------
	// Implementation of abstract WizardPage methods
	//----------------------------------------------------------------------------------------------

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void activatePage() throws Throwable
	{
		super.activatePage();
		
		dataSourcePage.activatePage();
		// setIgnoreIntersectingProjX gets true only when this page is the wizard's last page.
		dataSourcePage.setIgnoreIntersectingProjX(getWizard().isLastWizardPage(this));
		
		// These listeners are added on each activation and removed in cancelPage and finishPage,
		// so every activation is matched by one removal.
		dataBook.eventAfterRowSelected().addListener(this, "doAfterRowSelected");
		dataSourcePage.getDataRow().eventValuesChanged().addListener(this, "doValueChanged");
		
		boolean forceNewDbUser = isForceNewDbUser();
		
		// When "force new dbuser" then fields like url, username and password won't be fetched
		if (!forceNewDbUser)
		{
			// This call runs before updating is switched on here, so if the new option is
			// selected, its own storeConnectionValues call may write nothing; the explicit
			// storeConnectionValues call below then copies the panel values.
			doAfterRowSelected();
		}

		updating = true;
		
		if (forceNewDbUser)
		{
			// With a forced new DB user, the row is filled from the panel only if the panel's new
			// option is selected.
			validateNewDataSource();
		}
		else
		{
			storeConnectionValues();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void cancelPage() throws Throwable
	{
		super.cancelPage();

		// Clearing updating first stops storeConnectionValues from writing panel values into the
		// row while the panel is being cancelled.
		updating = false;
		
		dataBook.eventAfterRowSelected().removeListener(this);
		dataSourcePage.getDataRow().eventValuesChanged().removeListener(this);
		
		dataSourcePage.cancelPage();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void finishPage() throws Throwable
	{
		super.finishPage();

		updating = false;

		dataBook.eventAfterRowSelected().removeListener(this);
		dataSourcePage.getDataRow().eventValuesChanged().removeListener(this);
		
		dataSourcePage.finishPage();
	}

	/**
	 * Get the error message, if the page is in an invalid state.
	 * 
	 * @return The error message.
	 */
	@Override
	public String getErrorMessage() throws Throwable
	{
		// A message from the superclass takes precedence; the panel's message is consulted only
		// when there is none.
		String message = super.getErrorMessage();
		if (message != null)
		{
			return message;
		}

		return dataSourcePage.getErrorMessage();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isForwardAllowed() throws ModelException
	{
		// Every row must hold VALID "Y". Either "X" or "N" blocks the wizard, so rows Y, Y, X give
		// false. An empty databook gives true.
		int rows = dataBook.getRowCount();
		for (int i = 0; i < rows; i++)
		{
			if (!"Y".equals(dataBook.getDataRow(i).getValueAsString("VALID")))
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isFinishAllowed() throws ModelException
	{
		return isForwardAllowed();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void init() throws Throwable
	{
		if (dataBook != null)
		{
			dataBook.close();
		}
		
		// Run for dedicated data source
		dataBook.setName((String)getWizardData("IMPORT_DATASOURCE"));
		// Insert and delete are disabled after opening, so only the listed data sources can be
		// edited.
		dataBook.open();
		dataBook.setInsertEnabled(false);
		dataBook.setDeleteEnabled(false);
		
		// Only NAME and VALID are shown, and both are read-only. VALID is 16 pixels wide with an
		// empty label, so it serves as a status column.
		dataBook.getRowDefinition().getColumnView(null).setColumnNames(new String[]
		{ 
				"NAME", "VALID" 
		});
		
		dataBook.getRowDefinition().getColumnDefinition("NAME").setReadOnly(true);
		dataBook.getRowDefinition().getColumnDefinition("NAME").setLabel("Datasource");

		dataBook.getRowDefinition().getColumnDefinition("VALID").setReadOnly(true);
		dataBook.getRowDefinition().getColumnDefinition("VALID").setWidth(16);
		dataBook.getRowDefinition().getColumnDefinition("VALID").setLabel("");
		
		boolean forceNewDbUser = isForceNewDbUser();

		// The panel is released and set up again on each init, then tests its connection once
		// before any row logic runs.
		dataSourcePage.release();
		dataSourcePage.initDataSource(forceNewDbUser);
		dataSourcePage.doTestConnection();
		
		// Removing the listener before adding it keeps a single APPLICATION_NAME listener even
		// when init runs more than once.
		getWizardManager().eventWizardData("APPLICATION_NAME").removeListener(this);
		getWizardManager().eventWizardData("APPLICATION_NAME").addListener(this, "doUpdateDataSource");

		// IMPORT_DATASOURCE_NEW starts as "N". validateNewDataSource and doSelectionChanged change
		// it only for rows whose SECURITYMANAGER is "Y".
		setWizardData("IMPORT_DATASOURCE_NEW", "N");
		
		// updating is set only for priming, and the finally block resets it. Later panel events
		// therefore write nothing until activatePage sets the flag again.
		updating = true;
		
		try
		{
			if (forceNewDbUser)
			{
				validateNewDataSource();
			}
			else
			{
				doAfterRowSelected();
				doSelectionChanged(null);
			}
		}
		finally
		{
			updating = false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void release()
	{
		dataSourcePage.release();
	}

	/**
	 * {@inheritDoc}
	 */
	public void closeTemporaryTunnel()
	{
		dataSourcePage.closeTemporaryTunnel();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void processUpdate() throws Throwable
	{
		// The userDataSources book is saved before this page's own databook.
		getDataBook("userDataSources").saveAllRows();
		
		dataBook.saveAllRows();
	}

	/**
	 * {@inheritDoc}
	 */
	public void processConfigureTunnel() throws Throwable
	{
		// With the OpenShift option selected, the server object "openShift" is called with
		// "configureTunnel", the application name and the panel's profile. A reload of the
		// applications book is then queued through invokeLater.
		if (dataSourcePage.isOpenShiftSelected())
		{
			getWizardManager().getVisionX().getConnection().call("openShift", 
					"configureTunnel", 
					new Object [] { 
						getWizardData("APPLICATION_NAME"),
						dataSourcePage.getOpenShiftProfile()
					});
	
			UIComponent.invokeLater(getDataBook("applications"), 
					"reload");
		}
	}
	
	//----------------------------------------------------------------------------------------------
	// Helper methods
	//----------------------------------------------------------------------------------------------

	/**
	 * Store the credentials from the panel in the databook.
	 * 
	 * @throws ModelException If the data values cannot be stored.
	 */
	private void storeConnectionValues() throws ModelException
	{
		// While updating is false, panel changes are ignored and the row keeps the values it
		// already has.
		if (updating)
		{
			String url = dataSourcePage.getUrl();
			String username = dataSourcePage.getUserName();
			String jdbcUrl;
			
			// OpenShift and user-defined entries are stored as entered. For any other option,
			// SharedUtil.getJdbcUrl builds URL from the entered url and username. ADMIN_URL always
			// receives the raw url.
			if (dataSourcePage.isOpenShiftSelected())
			{
				jdbcUrl = url;
			}
			else if (dataSourcePage.isUserDefinedSelected())
			{
				jdbcUrl = url;
			}
			else
			{
				jdbcUrl = SharedUtil.getJdbcUrl(url, 
						username, 
						false);
			}
	
			dataBook.setValues(new String[] 
					{
							"URL", 
							"USERNAME", 
							"PASSWORD", 
							"ADMIN_URL",
							"ADMIN_USERNAME",
							"ADMIN_PASSWORD"
					}, 
					new String[] 
					{
							jdbcUrl, 
							username, 
							dataSourcePage.getPassword(),
							url,
							dataSourcePage.getAdminUserName(),
							dataSourcePage.getAdminPassword()
					});
		}
	}
	
	/**
	 * Validates the current parameter and fill the dataBook.
	 * 
	 * @throws Throwable if the dataBook could not be filled
	 */
	private void validateNewDataSource() throws Throwable
	{
		// Nothing happens unless the panel's new option is selected. In that case the row is
		// flagged NEW, filled from the panel and marked VALID "Y", or "X" when getErrorMessage
		// reports a problem.
		if (dataSourcePage.isNewSelected())
		{
			dataSourcePage.setConnectionMessage(null);
			
			dataBook.setValue("NEW", "Y");
			
			storeConnectionValues();
			
			dataBook.setValue("VALID", 
					(getErrorMessage() == null ? "Y" : "X"));
			
			if ("Y".equals(dataBook.getValueAsString("SECURITYMANAGER")))
			{
				// IMPORT_DATASOURCE_NEW is only touched for rows whose SECURITYMANAGER is "Y".
				setWizardData("IMPORT_DATASOURCE_NEW", dataSourcePage.isNewSelected() ? "Y" : "N");
			}
		}
	}
	
	/**
	 * Check if "force new dbuser" is set.
	 * 
	 * @return <code>true</code> if "force new dbuser" is set, otherwise <code>false</code>
	 */
	private boolean isForceNewDbUser()
	{
		// Returns true only when the wizard data holds Boolean.TRUE; null or any other value gives
		// false.
		return Boolean.TRUE == getWizardData("FORCE_NEW_DBUSER");
	}
	
	
	//----------------------------------------------------------------------------------------------
	// Eventhandler
	//----------------------------------------------------------------------------------------------

	/**
	 * Handle value changed in the data book.
	 * 
	 * @param dataRowEvent The event object.
	 * @throws ModelException If the data values cannot be stored.
	 */
	public void doValueChanged(DataRowEvent dataRowEvent) throws ModelException
	{
		// Changes that arrive while no row is selected are dropped.
		if (dataBook.getSelectedRow() >= 0)
		{
			storeConnectionValues();
		}
	}
	
	/**
	 * Validate the current credentials.
	 */
	public void doAfterRowSelected() throws Throwable
	{
		if (dataBook.getSelectedRow() >= 0)
		{
			// Set new option if supported
			boolean securityManager = "Y".equals(dataBook.getValueAsString("SECURITYMANAGER"));
			dataSourcePage.setNewEnabled(securityManager);
			
			try 
			{
				String dataSourceName;
				
				if (securityManager)
				{
					dataSourceName = (String)getWizardData(
							"APPLICATION_NAME");
					if (dataSourceName == null)
					{
						dataSourceName = (String)getWizardData(
								"IMPORT_DATASOURCE_NAME");
					}
				}
				else
				{
					dataSourceName = dataBook.getValueAsString("NAME");
				}
				
				setWizardData("IMPORT_DATASOURCE_NAME", dataSourceName);
				
				dataSourcePage.setSelectedDataSource(
						dataBook.getValueAsString("URL"),
						dataBook.getValueAsString("USERNAME"),
						dataBook.getValueAsString("PASSWORD"),
						dataBook.getValueAsString("TUNNEL_PROVIDER"),
						dataBook.getValueAsString("TUNNEL_PROFILE"),
						securityManager);
			}
			catch (Throwable t)
			{
				// If the panel rejects the row's values, its connection message is shown and VALID
				// is set to "N". The early return then skips the connection test.
				dataSourcePage.setConnected(false);
				dataSourcePage.setConnectionMessage(
						SharedUtil.getLastNotEmptyMessage(t));

				dataBook.setValues(new String[] { "VALID" }, new String[] { "N" });
				notifyRepaint();
				
				return;
			}

			// A new data source is validated without connecting. An existing one is tested
			// automatically, and a failing test is reported through error instead of being thrown.
			if (dataSourcePage.isNewSelected())
			{
				dataSourcePage.setConnectionMessage(null);
				
				dataBook.setValue("NEW", "Y");
				
				storeConnectionValues();
				
				dataBook.setValue("VALID", 
						(getErrorMessage() == null ? "Y" : "X"));
			}
			else
			{
				try 
				{
					// Do auto connect
					dataSourcePage.doTestConnection();
				}
				catch (Throwable t)
				{
					error(t);
				}
			}
			
			notifyRepaint();
		}
		else
		{
			// With no row selected, the panel's selection is cleared by passing -1.
			dataSourcePage.setSelectedIndex(-1);
		}
	}

	/**
	 * Handle connection check by the username panel.
	 * 
	 * @param connected <code>true</code> if the connection is established.
	 * @throws Throwable If the connection cannot be checked.
	 */
	public void doConnectionChanged(boolean connected) throws Throwable
	{
		// isActivated makes results that arrive while the page is inactive, for example the test
		// in init, leave the row alone. VALID becomes "Y" only when connected and no error message
		// exists. A failed test gives "X" and copies the panel's message into MESSAGE.
		if (isActivated() && dataBook.getSelectedRow() >= 0)
		{
			boolean validated = connected && getErrorMessage() == null;
			dataBook.setValue("VALID", validated ? "Y" : "X");
			
			if (connected)
			{
				dataBook.setValue("MESSAGE", null);
				
				storeConnectionValues();
				
				if (dataSourcePage.getConnectionMessage() == null)
				{
					dataBook.setValue("MESSAGE", null);
				}
			}
			else
			{
				dataBook.setValue("MESSAGE", dataSourcePage.getConnectionMessage());	
			}
		}
	}
	
	/**
	 * Handle change of the data source selection.
	 * 
	 * @throws ModelException If the data values cannot be stored.
	 */
	public void doSelectionChanged(UIActionEvent event) throws ModelException
	{
		if (dataBook.getSelectedRow() >= 0)
		{
			// The NEW column mirrors whether the panel's new option is selected, and the
			// connection columns are then refreshed from the panel.
			dataBook.setValue("NEW", dataSourcePage.isNewSelected() ? "Y" : "N");
			
			storeConnectionValues();
			
			if ("Y".equals(dataBook.getValueAsString("SECURITYMANAGER")))
			{
				setWizardData("IMPORT_DATASOURCE_NEW", dataSourcePage.isNewSelected() ? "Y" : "N");
			}
		}
	}
	
	/**
	 * Handle application name changes
	 */
	public void doUpdateDataSource() throws Throwable
	{
		// Runs when APPLICATION_NAME changes. The panel is updated first, then the row is checked
		// again inside the same temporary updating window that init uses.
		dataSourcePage.updateDataSource();

		updating = true;
		
		try
		{
			if (isForceNewDbUser())
			{
				validateNewDataSource();
			}
			else
			{
				doAfterRowSelected();
				doSelectionChanged(null);
			}
		}
		finally
		{
			updating = false;
		}
	}

}
