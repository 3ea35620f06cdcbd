package com.obnodor.visionx.wizards.datasource;

import com.obnodor.util.type.StringUtil;
import com.obnodor.visionx.VisionXUtil;
import com.obnodor.visionx.wizard.Wizard;

import jvx.rad.model.IDataBook;
import jvx.rad.model.condition.Equals;

/**
 * Extension of {@link ApplicationDataSourcePage} containing databooks for data source specific methods for work screens.
 * 
 * @see #WorkScreenDataSourcePage(Wizard)
 * @see #initDataSource()
 */
public class WorkScreenDataSourcePage extends ApplicationDataSourcePage
{
    /**
     * The databook dataSources.
     */
    private IDataBook dataSources;
    /**
     * The databook for lifeCycleObjects.
     */
    private IDataBook lifeCycleObjects;
    /**
     * The databook for lifeCycleObjectImports.
     */
    private IDataBook lifeCycleObjectImports;
    /**
     * The databook for serverObjects.
     */
    private IDataBook serverObjects;
    /**
     * Indicates whether the user is empty or not.
     */
    private boolean userEmpty = false;
    
    /**
     * Create a new page for the data source.
     * 
     * @param pWizard the wizard
     * @throws Exception if the datasource page cannot be initialized.
     */
    public WorkScreenDataSourcePage(Wizard pWizard) throws Exception
    {
        // The databooks are looked up only after the super constructor has run, because
        // getDataBook reads from the wizard that super received.
        super(pWizard);
        dataSources = getDataBook("dataSources");
        lifeCycleObjects = getDataBook("lifeCycleObjects");
        lifeCycleObjectImports = getDataBook("lifeCycleObjectImports");
        serverObjects = getDataBook("serverObjects");
        setName("Choose database");
        setDescription("Choose Database User or Connection for the application screen.");
        setExistingDatabaseText("Existing Database User");
        setNewVisible(false);
        setDefaultVisible(true);
    }
    
    /**
     * {@inheritDoc}
     * <br>
     */
    @Override
    public String getAdditionalErrorMessage()
    {
        // userEmpty is set only by checkUser and is reset to false at the start of every
        // doTestConnection.
        if (userEmpty)
        {
            return "The existing \"User\" has no tables/views."; /* if user is empty  */
        }
        return null;
    }
    
    /**
     * {@inheritDoc}
     * <br>
     */
    @Override
    public boolean isForwardAllowed() throws Throwable
    {
        // Forward needs both a working connection and a user that owns tables or views. Otherwise
        // the wizard stays on this page and shows getAdditionalErrorMessage.
        return isConnected() && !userEmpty; /* deactivates the next button */
    }
    
    /**
     * {@inheritDoc}
     * <br>
     */
    @Override
    public void finishPage() throws Throwable
    {
        super.finishPage();
        String url = getUrl();
        String userName = getUserName();
        String password = getPassword();
        // A row matches only when URL and USERNAME are both equal. The password is not compared,
        // so an existing row keeps its stored PASSWORD even when a different one was entered.
        int row = dataSources.searchNext(new Equals("URL", url).and(new Equals("USERNAME", userName))); /* search for existing connection in database table "dataSources" */
        if (row < 0) /* not found in "dataSources" table  */
        {
            // insert(false) puts the new row after the selected one, so selecting the last row
            // first appends it at the end. With an empty book the selection becomes -1.
            dataSources.setSelectedRow(dataSources.getRowCount() - 1);
            dataSources.insert(false);

            // The member name is passed through getUniqueName so that NAME does not collide with
            // an existing row.
            String memberName = StringUtil.convertToMemberName(getDataSourceName());
            String uniqueName = VisionXUtil.getUniqueName(dataSources, "NAME", memberName);
            
            dataSources.setValue("SECURITYMANAGER", "N"); /* add the url and the user into "dataSources" */
            dataSources.setValue("NAME", uniqueName); /* unique name derived from the data source name */
            dataSources.setValue("URL", url);
            dataSources.setValue("USERNAME", userName);
            dataSources.setValue("PASSWORD", password);
            dataSources.saveSelectedRow();
        }
        else
        {
            dataSources.setSelectedRow(row); /* found in "dataSources" table */
        }
        // These values are set only once the matching row exists and is selected. activatePage
        // clears them again when the page is re-entered.
        setWizardData("DATASOURCE_URL", url); /* store values temporary */
        setWizardData("DATASOURCE_USERNAME", userName);
        setWizardData("DATASOURCE_PASSWORD", password);
    }
    
    /**
     * {@inheritDoc}
     * <br>
     */
    @Override
    public void activatePage() throws Throwable
    {
        super.activatePage();
        // When the page is re-entered for a known URL and user, the matching row is selected and
        // restoreSelectedRow discards its unsaved edits.
        int row = dataSources.searchNext(new Equals("URL", getUrl()).and(new Equals("USERNAME", getUserName())));
        if (row >= 0)
        {
            dataSources.setSelectedRow(row);
            dataSources.restoreSelectedRow();
        }
        // Clearing these keeps later pages from using the previous connection until finishPage
        // runs again.
        setWizardData("DATASOURCE_URL", null);
        setWizardData("DATASOURCE_USERNAME", null);
        setWizardData("DATASOURCE_PASSWORD", null);
    }
    
    /**
     * Prepare the information for this page.
     * 
     * @throws Throwable if data source cannot be initialized.
     */
    @Override
    public void initDataSource() throws Throwable
    {
        // The second option is selected before the connection test runs, so the test always uses
        // that option on entry.
        super.initDataSource(true);
        setSelectedIndex(1);
        doTestConnection(); /* connect always */
        notifyRepaint();
    }
    
    /**
     * Checks if the selected "user" is not empty and connects to the user.
     * <br>
     * {@inheritDoc}
     */
    @Override
    public void checkUser(String pUrl, String pUsername, String pPassword) throws Throwable
    {
        // The result is unboxed into a primitive boolean, so a null result from the server call
        // throws a NullPointerException.
        userEmpty = (Boolean)getWizardManager().getVisionX().getConnection().call("database", 
                                                                                  "isUserEmpty", 
                                                                                  new Object[]{pUrl, pUsername, pPassword});
    }
    
    /**
     * {@inheritDoc}
     * <br>
     */
    @Override
    public void doTestConnection() throws Throwable
    {
        // Resetting here drops the result of a previously tested user. If the test never reaches
        // checkUser, the flag stays false.
        userEmpty = false;
        super.doTestConnection();
    }
    
    /**
     * Creates the data source if it doesn't exist and adds the DBAccess server object to the session life cycle object.
     * 
     * @throws Throwable if the data source cannot be created.
     */
    public void processCreateDataSource() throws Throwable
    {
        String url      = getUrl();
        String userName = getUserName();

        // The lookup is the same as in finishPage: URL and USERNAME must both match, and the
        // password is ignored.
        int row = dataSources.searchNext(new Equals("URL", url).and(new Equals("USERNAME", userName)));
        if (row < 0)
        {
            dataSources.setSelectedRow(dataSources.getRowCount() - 1);
            dataSources.insert(false);
            
            dataSources.setValue("SECURITYMANAGER", "N");
            // As in finishPage, NAME is the converted data source name made unique among the rows.
            dataSources.setValue("NAME",             VisionXUtil.getUniqueName(dataSources, "NAME", StringUtil.convertToMemberName(getDataSourceName())));
            dataSources.setValue("URL",              url);
            dataSources.setValue("USERNAME",         userName);
            dataSources.setValue("PASSWORD",         getPassword());
            dataSources.saveSelectedRow();
        }
        else
        {
            dataSources.setSelectedRow(row);
        }
        
        // NAME and SECURITYMANAGER are read from the selected row, whether it was just inserted or
        // found. New rows always carry "N", so they always enter the block below.
        String dataSourceName = dataSources.getValueAsString("NAME");
        if (!"Y".equals(dataSources.getValueAsString("SECURITYMANAGER")))
        {
            // The current life cycle selection is remembered so it can be restored once the server
            // object has been added.
            int curlifeCycleObjects = lifeCycleObjects.getSelectedRow();
            int sessionLifeCycle = lifeCycleObjects.searchNext(new Equals("NAME", "Session")); /* select session life cycle object */
            if (sessionLifeCycle < 0)
            {
                throw new Exception("Session Life Cycle Object not found!");
            }
            // The Session row is selected before serverObjects is reloaded and searched, so the
            // lookup below follows that selection.
            lifeCycleObjects.setSelectedRow(sessionLifeCycle);

            String memberName = "dBAccess" + StringUtil.convertToName(dataSourceName);
            // reload picks up rows written since the last fetch, and fetchAll loads every row
            // before searching.
            serverObjects.reload();
            serverObjects.fetchAll();
            if (serverObjects.searchNext(new Equals("NAME", memberName)) < 0) /* "dBAccess" + connectionName not found for selected life cycle object */
            {
                lifeCycleObjectImports.reload();
                lifeCycleObjectImports.fetchAll();
                String importHandler = "com.obnodor.rad.server.security.DataSourceHandler";
                // The import is added only when it is not already listed, so repeated runs do not
                // duplicate it.
                if (lifeCycleObjectImports.searchNext(new Equals("IMPORT", importHandler)) < 0) /* insert import dependency */
                {
                    lifeCycleObjectImports.insert(false);
                    lifeCycleObjectImports.setValue("IMPORT", importHandler);
                    lifeCycleObjectImports.saveSelectedRow();
                }
                serverObjects.insert(false);
                // For dataSourceName "crm" the initializer reads:
                // DBAccess.getDBAccess(DataSourceHandler.createDBCredentials(SessionContext.getCurrentSessionConfig(),
                // "crm")).
                serverObjects.setValues(new String[]{"NAME", "TYPE", "DESCRIPTION", "INITIALIZER"},
                                        new Object[]{memberName, 
                                                     "com.obnodor.rad.persist.jdbc.DBAccess", 
                                                     "Gets the " + dataSourceName + " database connection.\n"
                                                     + "@throws Exception if the DBStorage couldn't initialized.\n"
                                                     + "@return the "+ dataSourceName + " DBAccess.", 
                                                     "DBAccess.getDBAccess(DataSourceHandler.createDBCredentials("
                                                     + "SessionContext.getCurrentSessionConfig(), \""
                                                     + dataSourceName
                                                     + "\"))"});
                serverObjects.saveSelectedRow();
            }
            // This restore runs only when no exception occurred after the Session row was
            // selected.
            lifeCycleObjects.setSelectedRow(curlifeCycleObjects);
        }
    }
}
