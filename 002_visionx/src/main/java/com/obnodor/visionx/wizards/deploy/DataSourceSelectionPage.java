package com.obnodor.visionx.wizards.deploy;

import com.obnodor.visionx.wizard.Wizard;
import com.obnodor.visionx.wizards.datasource.ApplicationDataSourcePage;

import jvx.rad.model.ModelException;
import jvx.rad.ui.event.UIActionEvent;

/**
 * Database configuration page for selecting data source or creating new data source for application deployment.
 * 
 * @see #DataSourceSelectionPage(Wizard)
 */
public class DataSourceSelectionPage extends ApplicationDataSourcePage
{
    /**
     * Create the database configuration page.
     * 
     * @param pWizard the wizard
     * @throws Exception if the page cannot be initialized.
     */
    public DataSourceSelectionPage(Wizard pWizard) throws Exception
    {
        super(pWizard);
        setDescription("Define which database is to be used for the installation.");
        // Every selection change is mirrored into the wizard data as IMPORT_DATASOURCE_NEW.
        eventSelectionChanged().addListener(this, "doSelectionChanged");
    }
    
    /**
     * Prepare database configuration panel.
     * 
     * @param pWithTaskbar the flag passed to the data source initialization of the super class.
     */
    @Override
    public void initDataSource(boolean pWithTaskbar) throws Throwable
    {
        super.initDataSource(pWithTaskbar);
        // The connection is tested right after initialization, so the page opens with a tested
        // state.
        doTestConnection();
        // This registration happens on each initDataSource call, and every call adds another
        // listener for APPLICATION_NAME.
        getWizardManager().eventWizardData("APPLICATION_NAME").addListener(this, "doUpdateDataSource");
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void activatePage() throws Throwable
    {
        super.activatePage();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void cancelPage() throws Throwable
    {
        super.cancelPage();
    }
    
    /**
     * Handles the changing of the selection of the database.
     * 
     * @param pEvent notifies that the selection has been changed.
     * @throws ModelException if the database selection cannot be changed.
     */
    public void doSelectionChanged(UIActionEvent pEvent) throws ModelException
    {
        // Stored as "Y" or "N", not as a Boolean.
        setWizardData("IMPORT_DATASOURCE_NEW", isNewSelected() ? "Y" : "N");
    }
    
    /**
     * Updates the data sources.
     * 
     * @throws ModelException if the data sources cannot be updated.
     */
    public void doUpdateDataSource() throws ModelException
    {
        // The index is saved before updateDataSource and set again afterwards, so the user's
        // choice survives the refresh.
        int selectedRow = getSelectedIndex();
        updateDataSource();
        setSelectedIndex(selectedRow);
    }
}
