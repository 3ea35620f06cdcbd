package com.obnodor.visionx.wizards.imp;

import com.obnodor.apps.components.ActionGroup;
import com.obnodor.rad.model.mem.DataRow;
import com.obnodor.util.ThreadHandler;
import com.obnodor.util.type.CommonUtil;
import com.obnodor.util.type.FileUtil;
import com.obnodor.util.type.StringUtil;
import com.obnodor.util.type.StringUtil.TextType;
import com.obnodor.visionx.AbstractVisionX;
import com.obnodor.visionx.DropManager;
import com.obnodor.visionx.EmbeddedApplication;
import com.obnodor.visionx.VisionX;
import com.obnodor.visionx.components.ApplicationSearchPanel;
import com.obnodor.visionx.wizard.Wizard;
import com.obnodor.visionx.wizard.WizardPage;
import com.obnodor.visionx.wizards.WizardUtil;

import jvx.rad.genui.component.UIButton;
import jvx.rad.genui.component.UILabel;
import jvx.rad.genui.component.UIRadioButton;
import jvx.rad.genui.component.UITextField;
import jvx.rad.genui.control.UIEditor;
import jvx.rad.genui.control.UITable;
import jvx.rad.genui.layout.UIFormLayout;
import jvx.rad.io.IFileHandle;
import jvx.rad.model.ColumnDefinition;
import jvx.rad.model.IDataBook;
import jvx.rad.model.ModelException;
import jvx.rad.model.RowDefinition;
import jvx.rad.model.condition.Equals;
import jvx.rad.model.condition.LikeIgnoreCase;
import jvx.rad.model.event.DataRowEvent;
import jvx.rad.type.bean.IBean;
import jvx.rad.ui.component.IToggleActionComponent;
import jvx.rad.ui.event.UIActionEvent;

/**
 * The application importer page.
 * 
 * @see #ImportAppSelectionPage(Wizard)
 */
public class ImportAppSelectionPage extends WizardPage
{
    /**
     * The layout of the page.
     */
    private UIFormLayout formLayout = new UIFormLayout();
    
    /**
     * {@link #archiveLabel} shows that user has to select the archive name of the application to import.
     */
    private UILabel archiveLabel = new UILabel();
    
    /**
     * {@link #selectLabel} shows that user has to select archive name for new or existed application to import.
     */
    private UILabel selectLabel = new UILabel();
    
    /**
     * {@link #applicationTable} shows the application list.
     */
    private UITable applicationTable = new UITable();
    
    /**
     * {@link #archiveField} shows in which archive to import.
     */
    private UITextField archiveField = new UITextField();
    
    /**
     * This is used for importing the selected data as new application.
     */
    private UIRadioButton newRadio;
    
    /**
     * This is used for importing the selected data in existing application.
     */
    private UIRadioButton existingRadio;
    
    /**
     * The {@link DataRow} to get the application name.
     */
    private DataRow nameRow;
    
    /**
     * The {@link UIEditor} to write the application name.
     */
    private UIEditor nameEditor;
    
    /**
     * The {@link UILabel} to show that name editor is for writing the application name.
     */
    private UILabel nameLabel;
    
    /**
     * The {@link UIButton} which searches the path of the archive.
     */
    private UIButton searchButton;
    
    /**
     * The handle of the archive file which contains the application data.
     */
    private IFileHandle fileHandle = null;
    
    /**
     * The {@link ActionGroup} which groups the radio buttons of the page.
     */
    private ActionGroup radioGroup;
    
    /**
     * The application search panel to show application and searching application.
     */
    private ApplicationSearchPanel searchPanel;
    
    /**
     * The name of the selected application.
     */
    String applicationName;
    
    /**
     * Set if the import was successful.
     */
    private boolean importSucceeded = true;
    
    /**
     * Creates a new instance of an {@link ImportAppSelectionPage}.
     * 
     * @param pWizard the {@link Wizard} the page belongs to.
     * @throws Exception because of the creation of the GUI.
     */
    public ImportAppSelectionPage(Wizard pWizard) throws Exception
    {
        super(pWizard);
        setName("Configure Import");
        
        archiveLabel.setText("Application archive");
        selectLabel.setText("Select Application");
        archiveField.setEditable(false);
        archiveField.setColumns(15);
        searchButton = new UIButton("Search...");
        searchButton.setBackground(null);
        searchButton.eventAction().addListener(this, "doUpload");
        newRadio = new UIRadioButton("Import as new application");
        existingRadio = new UIRadioButton("Change an existing application");  
        radioGroup = new ActionGroup(new IToggleActionComponent[] {newRadio, existingRadio});
        // With auto dispatch, setSelectedIndex and setSelectedButton also fire doRadioChanged,
        // including the calls made from code in this class.
        radioGroup.setAutoDispatchActionEventOnSetSelect(true);
        radioGroup.eventAction().addListener(this, "doRadioChanged");
        applicationTable.setPreferredSize(0, 190);
        
        RowDefinition rowDefinition = new RowDefinition();
        rowDefinition.addColumnDefinition(new ColumnDefinition("NAME"));
        nameRow = new DataRow(rowDefinition);
        // Each change of NAME runs doChangeAppName, which normalizes the name and revalidates it.
        nameRow.eventValuesChanged().addListener(this, "doChangeAppName");
        nameRow.addControl(this);
        nameLabel = new UILabel("Application name");
        
        nameEditor = new UIEditor();
        nameEditor.setDataRow(nameRow);
        nameEditor.setColumnName("NAME");
        // Saving immediately pushes every edit into nameRow, so validation runs while the user
        // types.
        nameEditor.setSavingImmediate(true);
        
        searchPanel = new ApplicationSearchPanel(pWizard.getWizardManager().getVisionX(), false, false);
        
        setLayout(formLayout);
        
        add(archiveLabel, formLayout.getConstraints(0, 0));
        add(archiveField, formLayout.getConstraints(1, 0));
        add(searchButton, formLayout.getVCenterConstraints(2, 0));
        
        formLayout.setVerticalGap(20);
        add(newRadio,      formLayout.getConstraints(0, 1, -1, 1));
        formLayout.setVerticalGap(5);
        add(nameLabel,     formLayout.getConstraints(0, 2));
        add(nameEditor,    formLayout.getConstraints(1, 2));
        formLayout.setVerticalGap(10);
        add(existingRadio, formLayout.getConstraints(0, 3, -1, 3));
        formLayout.setVerticalGap(2);
        // Row -2 is the row before last, so the table stretches down to the search panel placed in
        // the last row.
        add(applicationTable, formLayout.getConstraints(0, 4, -1, -2));
        add(searchPanel, formLayout.getConstraints(0, -1, -1, -1));
    }
    
    /**
     * Will be executed after changes have been made to the page.
     * <br>
     * {@inheritDoc}
     */
    @Override
    public void activatePage() throws Throwable
    {
        AbstractVisionX visionX = getWizardManager().getVisionX();
        
        // Drop targets are registered only when no external file handle was passed in. Dropped zip
        // files go to doAfterUpload.
        if (getWizardData("EXTERNAL_FILEHANDLE") == null)
        {
            if (visionX instanceof VisionX)
            {
                DropManager dropManager = ((VisionX)visionX).getDropManager();
                dropManager.addTarget(this, this, "doAfterUpload", "zip");
                dropManager.addTarget(archiveField, this, "doAfterUpload", "zip");
            }
        }
        
        importSucceeded = true;
        searchButton.setEnabled(true);
        
        // The page is reset only while no archive has been uploaded. Coming back after an upload
        // keeps the earlier choices.
        if (getWizardData("IMPORT_DATAFILE") == null)
        {
            // The previous copy is detached and closed so that re-activating the page does not
            // stack listeners or leave books open.
            if (applications != null)
            {
                applications.removeControl(this);
                applications.eventAfterRowSelected().removeListener(this);
                applications.close();
            }
            
            // A copy is used so the filter and the read-only flag do not affect the shared
            // "applications" book.
            applications = copyDataBook(getDataBook("applications"));
            applications.setFilter(new Equals("LOCKED", "N"));
            applications.setReadOnly(true);
            applications.eventAfterRowSelected().addListener(this, "doTableChanged");
            applications.addControl(this);
            // NAME is inserted as the first visible column.
            applications.getRowDefinition().getColumnView(null).addColumnNames(0, new String[] {"NAME"});
            applications.getRowDefinition().getColumnDefinition("TITLE").setWidth(300);
            
            applicationTable.setDataBook(applications);
            searchPanel.setDataBook(applications);
            
            archiveField.setText(null);
            nameRow.setValue("NAME", null);
            // Because of auto dispatch, this runs doRadioChanged.
            radioGroup.setSelectedIndex(0);
            
            fileHandle = null;
            
            // IMPORT_DATAFILE is still null here, so both options, the table and the name editor
            // end up disabled.
            updateControlStates();
            
            // if an external archive file is set, then upload it directly
            if(getWizardData("EXTERNAL_FILEHANDLE") != null)
            {
                // Search stays disabled while the external archive is uploaded in the background.
                searchButton.setEnabled(false);
                
                ThreadHandler.start(new ExternalUploadTask(this));
            }
        }
    }
    
    /**
     * If the page has been cancelled, then the all listeners will be unregistered.
     * <br>
     * {@inheritDoc}
     */
    @Override
    public void cancelPage() throws Throwable
    {
        AbstractVisionX visionX = getWizardManager().getVisionX();
        
        if (visionX instanceof VisionX)
        {
            ((VisionX)visionX).getDropManager().removeTarget(this);
            ((VisionX)visionX).getDropManager().removeTarget(archiveField);
        }
        
        super.cancelPage();
    }

    @Override
    public void finishPage() throws Throwable
    {
        AbstractVisionX visionX = getWizardManager().getVisionX();
        
        if (visionX instanceof VisionX)
        {
            ((VisionX)visionX).getDropManager().removeTarget(this);
            ((VisionX)visionX).getDropManager().removeTarget(archiveField);
        }

        super.finishPage();
    }


    /*
     * Dataroom of this page.
     */
    IDataBook applications;
    
    /**
     * Test if the finish button is enabled.
     * 
     * @return <code>true</code> if archive is uploaded and if application is chosen, <code>false</code> otherwise.
     * @throws Exception because accessing a databook value.
     */
    @Override
    public boolean isFinishAllowed() throws Exception
    {
        // Finish requires an uploaded archive and either a new name or an enabled existing option
        // with a selected row.
        return (((newRadio.isSelected() && 
                  nameRow.getValue("NAME") != null) || 
                 (existingRadio.isEnabled() && 
                  existingRadio.isSelected() && 
                  applications.getSelectedRow() >= 0)) && 
                 getWizardData("IMPORT_DATAFILE") != null);
    }

    /**
     * Returns if the next step is allowed after pushing the next button or not.
     * 
     * @return <code>true</code> if the import or the selection is finished successfully, <code>false</code> otherwise.
     * @throws Exception because accessing a databook value.
     */
    @Override
    public boolean isForwardAllowed() throws Exception
    {
        // On the last page, only the existing option allows forward. A new import can only finish.
        return (existingRadio.isSelected() || !getWizard().isLastWizardPage(this)) && isFinishAllowed();
    }

    /**
     * Gets the name of the chosen application to update.
     */
    public void init()
    {
        applicationName = (String)getWizardData("APPLICATION_NAME");
    }


    /**
     * Processes the importing of the archive file.
     * 
     * @throws Throwable if there is an exception during application import.
     */
    public void processImport() throws Throwable
    {
        AbstractVisionX visionX = getWizardManager().getVisionX();

        String applicationName = (String)getWizardData("APPLICATION_NAME"); // name of selected application (from radio group)
        
        try
        {
            // If the call throws, importSucceeded keeps its previous value and the exception
            // propagates after the finally block.
            importSucceeded = ((Boolean)visionX.getConnection().call("repository", "importArchive", new Object[] {applicationName, 
                                                                                                                                   fileHandle,
                                                                                                                                   getWizardData("IMPORT_DATAFILE")
                                                                                                                                   })).booleanValue();
        }
        finally
        {
            // This reload runs even when the import failed. It uses the shared book, not the
            // filtered copy.
            IDataBook dataBook = getDataBook("applications");
            dataBook.reload();
            
            // APPLICATION_NAME holds a name for new imports and an ID for existing ones (see
            // updateApplicationName), and it is compared with ID here.
            int row = dataBook.searchNext(new Equals("ID", applicationName));
            if (row >= 0)
            {
                dataBook.setSelectedRow(row);
                getDataBook("dataSources").reload();
    
                if (visionX instanceof VisionX)
                {
                    ((VisionX)visionX).scrollToApplication(applicationName);
                }
            }
        }
    }

    /**
     * Updates the server modules.
     * 
     * @throws Throwable if the server modules cannot be updated.
     */
    public void processUpdateModules() throws Throwable
    {
        AbstractVisionX visionX = getWizardManager().getVisionX();

        visionX.getConnection().call("repository", "updateModules", new Object[] {getWizardData("IMPORT_DATAFILE"),
                                                                                                   getWizardData("APPLICATION_NAME") }); // selected application (from radio group)
    }
    
    /**
     * Cleans up imported files.
     * 
     * @throws Throwable if there are files that cannot be deleted.
     */
    public void processCleanup() throws Throwable
    {
        AbstractVisionX visionX = getWizardManager().getVisionX();

        visionX.getConnection().call("repository", "cleanup", new Object[] {getWizardData("IMPORT_DATAFILE"),
                                                                                              getWizardData("IMPORT_DATASOURCE") });
    }

    /**
     * Checks if the importing of the application was successfully with all databooks etc. Otherwise shows warning sign.
     * 
     * @throws Throwable if there is an exception during processing.
     */
    public void processCheckImport() throws Throwable
    {
        AbstractVisionX visionX = getWizardManager().getVisionX();
        if (importSucceeded == false)
        {
            // An import with errors only produces a notice. The books below are reloaded anyway.
            visionX.showInformation(null, "Application was imported but has errors!");
        }

        IDataBook dataBook;

        for (String bookName : EmbeddedApplication.RELOAD_BOOKS)
        {
            dataBook = getDataBook(bookName);

            dataBook.reload();
        }
    }

    /**
     * Updates the states.
     * 
     * @throws ModelException important settings in control cannot be updated.
     */
    private void updateControlStates() throws ModelException
    {
        // Counts only rows of the filtered copy, that is, unlocked applications.
        boolean applicationAvailable = applications.getRowCount() > 0;
        boolean dbImportOnly = "Y".equals(getWizardData("IMPORT_DB_ONLY"));
        String dataFile = (String)getWizardData("IMPORT_DATAFILE");        
        newRadio.setEnabled(dataFile != null && !dbImportOnly);
        existingRadio.setEnabled(dataFile != null && applicationAvailable);
        applicationTable.setEnabled(dataFile != null && applicationAvailable);
        searchPanel.setEnabled(dataFile != null);
        
        boolean nameFieldNecessary = newRadio.isSelected();
        
        // With the new option chosen, the table selection is cleared so that no existing
        // application is used for APPLICATION_NAME.
        if (nameFieldNecessary)
            applications.setSelectedRow(-1);
        
        nameLabel.setEnabled(dataFile != null && nameFieldNecessary && !dbImportOnly);
        nameEditor.setEnabled(dataFile != null && nameFieldNecessary && !dbImportOnly);
    }
   
    /**
     * Validates the entered application name and stores the chosen application name in the wizard data.
     * 
     * @throws ModelException if the application name cannot be read.
     */
    private void updateApplicationName() throws ModelException
    {
        // On any error the method returns early, so APPLICATION_NAME keeps its previous value.
        if (newRadio.isSelected())
        {
            String searchName = nameRow.getValueAsString("NAME");
            
            // A missing name is reported only once an archive has been uploaded.
            if (getWizardData("IMPORT_DATAFILE") != null && searchName == null)
            {
                setErrorMessage("Application name is required!");
                return;
            }
            else if (getDataBook("applications").searchNext(new LikeIgnoreCase("NAME", searchName)) >= 0)
            {
                setErrorMessage("Application is already available!");
                return;
            }
        }
        
        if (newRadio.isSelected())
        {
            setWizardData("APPLICATION_NAME", nameRow.getValueAsString("NAME"));    // name of application from page
        }
        else
        {
            // Without a selected row this stores null.
            setWizardData("APPLICATION_NAME", applications.getValueAsString("ID")); // id of selected application
        }
        
        setErrorMessage(null);
    }
    
    /**
     * Handles the upload of the data archive file.
     * 
     * @throws Throwable if there is an exception during uploading.
     */
    public void doUpload() throws Throwable
    {
        getWizardManager().getVisionX().getLauncher().getFileHandle(this, "doAfterUpload", "Select an Application archive");
    }
    
    /**
     * Executed after a successful upload of the data archive file. It shows the application name if possible and all data to continue the import process.
     * 
     * @param pFileHandle the file of the archive,
     * @throws Throwable if there is an exception during uploading.
     */
    public void doAfterUpload(IFileHandle pFileHandle) throws Throwable
    {
        AbstractVisionX visionX = getWizardManager().getVisionX();
        
        try
        {
            String importFileName = pFileHandle.getFileName();
            
            IBean data = (IBean)visionX.getConnection().call("repository", "checkImport", new Object[] {pFileHandle});
            
            // For "shop.zip" this gives "shop". The value also becomes the proposed application
            // name and IMPORT_DATASOURCE_NAME.
            String name = FileUtil.removeExtension(importFileName);
            String applicationName = (String)data.get("APPL_NAME");
 
            if (applicationName == null) // no application name in the archive data
            {
                applicationName = name;
            }
 
            setWizardData("IMPORT_DATAFILE", data.get("DATA_NAME"));
            
            setWizardData("IMPORT_DATASOURCE_NAME", name);
            setWizardData("IMPORT_DATASOURCE", data.get("CONFIG_NAME"));
            
            // Missing flags default to "N" so that later pages can compare against "Y" and "N".
            setWizardData("IMPORT_DATABASE", CommonUtil.nvl(data.get("DATABASE"), "N"));
            
            setWizardData("IMPORT_DATABASE_XML", CommonUtil.nvl(data.get("DB_XML"), "N"));
            setWizardData("IMPORT_DATABASE_DBD", CommonUtil.nvl(data.get("DB_DBD"), "N"));
            setWizardData("IMPORT_HAS_MODULE", data.get("MODULES") != null ? "Y" : "N");
            String dbImportOnly = (String)data.get("DB_ONLY");
            setWizardData("IMPORT_DB_ONLY", dbImportOnly);
            
            // A database-only archive forces the existing option; updateControlStates then
            // disables the new option.
            if ("Y".equals(dbImportOnly))
            {
                radioGroup.setSelectedIndex(1); // select "Change an existing application" if "DB_ONLY" is Y
            }

            this.fileHandle = pFileHandle;
            
            WizardUtil.selectApplicationIfExists(this, applications, applicationName, true, true);
            
            // the lines after will be done every time
            archiveField.setText(importFileName);
            // Setting the value triggers doChangeAppName, which strips the name to letters and
            // digits.
            nameRow.setValue("NAME", name);
            
            // When the archive's own name differs from the file name, the new option is chosen.
            // FORCE_NEW_DBUSER is TRUE only during that synchronous dispatch and is restored even
            // if the dispatch throws.
            if (!name.equals(applicationName))
            {
                Object oldForceNewDBUser = getWizardData("FORCE_NEW_DBUSER");
                try
                {
                    setWizardData("FORCE_NEW_DBUSER", Boolean.TRUE);
                    
                    radioGroup.setSelectedButton(newRadio);    // only executed if applicationName != name
                }
                finally
                {
                    setWizardData("FORCE_NEW_DBUSER", oldForceNewDBUser);
                }
            }
        }
        catch(Throwable th)
        {
            // On failure, the upload state is cleared so that finish stays disabled, and the error
            // is rethrown.
            archiveField.setText(null);
            
            fileHandle = null;
            
            setWizardData("IMPORT_DATAFILE", null);
            setWizardData("IMPORT_DATASOURCE", null);
            setWizardData("IMPORT_DATABASE", null);
            setWizardData("IMPORT_DB_ONLY", null);
            setWizardData("IMPORT_HAS_MODULE", null);
            
            throw th;
        }
        finally
        {
            // Runs after success and after failure, so the control states always match the current
            // wizard data.
            updateControlStates();
            notifyRepaint();
        }
    }

    /**
     * If the value of the {@link #radioGroup} is changed, the control states and the application name will be updated.
     * 
     * @param pEvent the {@link UIActionEvent} that has changed the radio button.
     * @throws Exception because of updating application name.
     */
    public void doRadioChanged(UIActionEvent pEvent) throws Exception
    {
        updateControlStates();
        notifyRepaint();
        
        updateApplicationName(); 
        
        // Index 1 is the existing option and index 0 the new one.
        if (radioGroup.getSelectedIndex() == 1)
        {
            setWizardData("IMPORT_SELECTED_TYPE", "IMPORT_TYPE_EXISTING");
        }
        else
        {
            setWizardData("IMPORT_SELECTED_TYPE", "IMPORT_TYPE_NEW");
        }
    }

    /**
     * Selects the data entry for the selected application.
     * 
     * @throws Exception if data entry for application cannot be selected.
     */
    public void doTableChanged() throws Exception
    {
        // Selecting a table row switches to the existing option, and clearing the selection
        // switches back to new.
        if (applications.getSelectedRow() >= 0)
        {
            radioGroup.setSelectedIndex(1); // select "Change an existing application" if a data entry is already selected for application
        }
        else
        {
            radioGroup.setSelectedIndex(0);
        }

        updateControlStates();
                
        updateApplicationName();        
    }
    
    /**
     * Modifies the application name if a character is not a letter or a digit.
     * 
     * @param pEvent the data row event with the application names.
     * @throws Exception if the application names cannot be modified.
     */
    public void doChangeAppName(DataRowEvent pEvent) throws Exception
    {
        String name = pEvent.getChangedDataRow().getValueAsString("NAME");
        
        name = StringUtil.getText(name, TextType.LettersDigits);
        
        // The filtered value is written back into the row that fired the event.
        pEvent.getChangedDataRow().setValue("NAME", name);
        
        updateApplicationName();
    }
}
