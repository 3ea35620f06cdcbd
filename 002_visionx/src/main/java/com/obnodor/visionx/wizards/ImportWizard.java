package com.obnodor.visionx.wizards;

import com.obnodor.util.type.CommonUtil;
import com.obnodor.visionx.components.task.Task;
import com.obnodor.visionx.wizard.Wizard;
import com.obnodor.visionx.wizard.WizardManager;
import com.obnodor.visionx.wizards.imp.ImportAppSelectionPage;
import com.obnodor.visionx.wizards.imp.ImportContentSelectionPage;
import com.obnodor.visionx.wizards.imp.ImportDataSourceConfigPage;
import com.obnodor.visionx.wizards.imp.ImportDatabasePage;

import jvx.rad.genui.UIImage;
import jvx.rad.model.ModelException;
import jvx.rad.util.ExceptionHandler;

/**
 * Used to import an application, including its database.
 */
public class ImportWizard extends Wizard
{
	
	/** the application selection page */
	private ImportAppSelectionPage appSelectionPage;
	
	/** the content selection page, which is skipped for database-only imports */
	private ImportContentSelectionPage contentSelectionPage;

	/** the data source configuration page, which can be skipped */
	private ImportDataSourceConfigPage dataSourceConfigPage;

	/** the database page, which can be skipped */
	private ImportDatabasePage databasePage;
	
	/** the last set filename | we need to reset last datasource wizard page after changing filename */
	private String lastDataFile;
	
	
	
	/**
	 * Creates a new instance of <code>ImportWizard</code>
	 * 
	 * @param pWizardManager the wizard manager
	 * @throws Exception if the wizard cannot be constructed
	 */
	public ImportWizard(WizardManager pWizardManager) throws Exception
	{
		super(pWizardManager);

		setTitle("Import Application");
		setDescription("This wizard helps you to import an application.");
		setImage(UIImage.getImage("/com/obnodor/visionx/images/wizards/import.png"));
		
		appSelectionPage = new ImportAppSelectionPage(this);
		contentSelectionPage = new ImportContentSelectionPage(this);
		dataSourceConfigPage = new ImportDataSourceConfigPage(this);
		databasePage = new ImportDatabasePage(this);
		
		addWizardPage(appSelectionPage);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void startWizard() throws Throwable 
	{
		super.startWizard();
		
		getWizardManager().eventWizardData(DataConstants.IMPORT_DATASOURCE).addListener(this, "doCheckDataSource");
		getWizardManager().eventWizardData(DataConstants.IMPORT_SELECTED_TYPE).addListener(this, "doChangeImportType");
		// Both the database flag and the database-only flag affect the same pages, so they share
		// one handler.
		getWizardManager().eventWizardData(DataConstants.IMPORT_DATABASE).addListener(this, "doChangeDatabase");
		getWizardManager().eventWizardData(DataConstants.IMPORT_DB_ONLY).addListener(this, "doChangeDatabase");
		
		// At start only the application selection page stays. The data listeners add the other
		// pages back, so a restarted wizard begins with a single page.
		removeWizardPage(contentSelectionPage);
		removeWizardPage(dataSourceConfigPage);
		removeWizardPage(databasePage);
		
		appSelectionPage.init();
		contentSelectionPage.init();
		databasePage.init();		
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void finishWizard() throws Throwable 
	{
		super.finishWizard();
				
		dataSourceConfigPage.release();
		
		// update data sources and close the temporary tunnel afterwards
		if (indexOfPage(dataSourceConfigPage) >= 0)
		{
			addTask(new Task("Update Datasources", dataSourceConfigPage, "processUpdate"));
			addPostTask(new Task("Release resources", dataSourceConfigPage, "closeTemporaryTunnel", true));
		}
		
		// Any value other than "Y", including no value, counts as a full application import.
		boolean importApp = !"Y".equals(getWizardData(DataConstants.IMPORT_DB_ONLY));

		if (importApp)
		{
			addTask(new Task("Import Application", appSelectionPage, "processImport"));
		}

		// Queue order matters: data sources are updated first, then the application is imported,
		// then the tunnel is configured, and only then is the database imported.
		if (indexOfPage(dataSourceConfigPage) >= 0)
		{
			addTask(new Task("Configure tunnel", dataSourceConfigPage, "processConfigureTunnel", true));
		}
		
		// if the database page is available the user made a selection about database import
		if (indexOfPage(databasePage) >= 0)
		{
			addTask(new Task("Import Database", databasePage, "processImport"));
		}
		// if there is no database page and user wants to import into new database
		else if (DataConstants.IMPORT_TYPE_NEW.equals(getWizardData(DataConstants.IMPORT_SELECTED_TYPE))
				 && indexOfPage(dataSourceConfigPage) >= 0)
		{
			// create standard database objects
			addTask(new Task("Import Database", databasePage, "processCreateStandard", true));
		}
		
		if (indexOfPage(contentSelectionPage) >= 0  &&  contentSelectionPage.hasModule())
		{
			// updates all modules
			addTask(new Task("Update modules", appSelectionPage, "processUpdateModules"));
		}
		
		// Cleanup is queued for both the normal and the error path.
		addTask(new Task("Cleanup", appSelectionPage, "processCleanup", true));
		addErrorTask(new Task("Cleanup", appSelectionPage, "processCleanup", true));
		
		if (importApp)
		{
			// checks if everything has been imported
			addTask(new Task("Verify import", appSelectionPage, "processCheckImport", true)); 		
		}	
		// refresh the databook application
		addErrorTask(new Task("Refresh", this, "processRefreshApplications", true));
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void cancelWizard() throws Throwable 
	{
		super.cancelWizard();
		
		dataSourceConfigPage.release();
		
		// delete temporary tunnel configuration stuff
		dataSourceConfigPage.closeTemporaryTunnel();
	}
	
	/**
	 * Updates the visibility of all wizard pages.
	 */
	private void updateWizardPages()
	{
		// Page visibility is left untouched until a data file has been chosen.
		if (getWizardData(DataConstants.IMPORT_DATAFILE) != null)
		{
			// if it's a only DB import, the content selection page isn't necessary
			if ("Y".equals(getWizardData(DataConstants.IMPORT_DB_ONLY)))
			{
				removeWizardPage(contentSelectionPage);
			}
			else
			{
				// display the content selection page, it allows selection of the application
				addWizardPage(1, contentSelectionPage);
			}

			if ("Y".equals(getWizardData(DataConstants.IMPORT_DATABASE)))
			{
				// For a new database, the database page needs a chosen data source. For an
				// existing database it is always shown.
				if (DataConstants.IMPORT_TYPE_NEW.equals(getWizardData(DataConstants.IMPORT_SELECTED_TYPE)))
				{
					// display the database page only if a data source is selected
					if (getWizardData(DataConstants.IMPORT_DATASOURCE) != null)
					{
						addWizardPage(databasePage);
					}
					else
					{
						removeWizardPage(databasePage);
					}
				}
				else
				{
					// always display
					addWizardPage(databasePage);
				}
			}
			else
			{
				removeWizardPage(databasePage);
			}
		}
	}
	
	/**
	 * Shows or hides the data source configuration page, if the import data source has changed.
	 *  
	 * @param pEventName the event name
	 * @param pOldValue the old value
	 * @param pNewValue the new value
	 * @throws Exception if the data source cannot be adapted
	 */
	public void doCheckDataSource(String pEventName, Object pOldValue, Object pNewValue) throws Exception
	{
		if (pNewValue != null)
		{
			try
			{
				// make sure the data source page is before the database page
				int index = indexOfPage(databasePage);
				
				if (index >= 0)
				{
					addWizardPage(index, dataSourceConfigPage);
					
				}
				else
				{
					addWizardPage(dataSourceConfigPage);
				}
				
				String dataFile = (String)getWizardData(DataConstants.IMPORT_DATAFILE);
				
				// on change to other export file we have to reset
				if (!CommonUtil.equals(dataFile, lastDataFile))
				{
					dataSourceConfigPage.init();
					
					lastDataFile = dataFile;
				}
			}
			catch (Throwable th)
			{
				ExceptionHandler.raise(th);
			}
		}
		else
		{
			removeWizardPage(dataSourceConfigPage);
		}
		
		// Runs in both branches, so the database page follows the new data source state.
		updateWizardPages();
	}
	
	/**
	 * Update the visible pages, if the import type has changed.
	 * 
	 * @param pEventName the event name
	 * @param pOldValue the old value
	 * @param pNewValue the new value
	 */
	public void doChangeImportType(String pEventName, Object pOldValue, Object pNewValue)
	{
		updateWizardPages();
	}
	
	/**
	 * Update the visible pages, if the database import selection has changed.
	 * 
	 * @param pEventName the event name
	 * @param pOldValue the old value
	 * @param pNewValue the new value
	 */
	public void doChangeDatabase(String pEventName, Object pOldValue, Object pNewValue)
	{
		updateWizardPages();
	}

	/**
	 * Refresh the application databook.
	 * 
	 * @throws ModelException if the refresh fails
	 */
	public void processRefreshApplications() throws ModelException
	{
		getWizardManager().getDataBook("applications").reload();
	}

}	// ImportWizard
