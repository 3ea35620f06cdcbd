package com.obnodor.visionx.screens;

import com.obnodor.apps.components.NavigationTable;
import com.obnodor.apps.projx.ProjX;
import com.obnodor.apps.projx.screens.IStyledWorkScreen.ButtonMode;
import com.obnodor.rad.model.remote.RemoteDataBook;
import com.obnodor.util.FileViewer;
import com.obnodor.util.ThreadHandler;
import com.obnodor.visionx.TabMenu;
import com.obnodor.visionx.VisionX;
import com.obnodor.visionx.VisionXUtil;
import com.obnodor.visionx.components.VisionXWorkScreen;
import com.obnodor.visionx.util.HeadlessUtil;
import com.obnodor.visionx.wizard.WizardManager;

import java.io.File;
import java.util.Map;

import jvx.rad.application.IWorkScreenApplication;
import jvx.rad.genui.UIImage;
import jvx.rad.genui.component.UIButton;
import jvx.rad.genui.layout.UIBorderLayout;
import jvx.rad.genui.layout.UIFormLayout;
import jvx.rad.io.IFileHandle;
import jvx.rad.model.ColumnView;
import jvx.rad.model.ModelException;
import jvx.rad.model.event.DataBookEvent;
import jvx.rad.model.ui.ITableControl;
import jvx.rad.remote.AbstractConnection;
import jvx.rad.util.ExceptionHandler;

/**
 * Screen to show and handle AddOns.
 */
public class AddOnsWorkScreen extends VisionXWorkScreen
{

	// display: ------------------------------------------------------------------------------------

	private UIBorderLayout borderLayout;
	
	/**
	 * the table with all installed add-ons.
	 */
    private NavigationTable navigationTable;

    private UIButton documentationButton;

    // control: ------------------------------------------------------------------------------------
    
    private RemoteDataBook addOnsDataBook;
    
    
    
    // initialization: -----------------------------------------------------------------------------

    public AddOnsWorkScreen(IWorkScreenApplication pApplication, AbstractConnection pConnection, Map<String, Object> pParameters)
        throws Throwable
    {
        // The data book has to exist before initComponents binds the table to it.
        super(pApplication, pConnection, pParameters);
        initDataBook();
        initComponents();
    }

    private void initDataBook() throws Throwable
    {
        addOnsDataBook = new RemoteDataBook();
        addOnsDataBook.setDataSource(getDataSource());
        addOnsDataBook.setUpdateEnabled(false);

        addOnsDataBook.setName("addOns");
        addOnsDataBook.open();
        // The table shows only NAME, VERSION and AUTHOR. DOC is still read from the row for the
        // documentation button.
        addOnsDataBook.getRowDefinition().setColumnView(ITableControl.class, new ColumnView(new String[]{"NAME", "VERSION", "AUTHOR"}));

        addOnsDataBook.eventAfterRowSelected().addListener(this, "doAfterRowSelected");
        // Deleting an add-on both refreshes the template books and asks the server whether a
        // restart is needed.
        addOnsDataBook.eventAfterDeleted().addListener(this, "doUpdateDependencies");
        addOnsDataBook.eventAfterDeleted().addListener(this, "doCheckRestartAfterDelete");
        // Inserting never creates a row directly. The new row is discarded and a chosen file is
        // installed instead.
        addOnsDataBook.eventAfterInserting().addListener(this, "doNewAddOn");
        addOnsDataBook.eventAfterInserted().addListener(this, "doUpdateDependencies");
    }

    private void initComponents() throws Throwable
    {
        setButtonMode(ButtonMode.OK);

        navigationTable = new NavigationTable();
        navigationTable.setDataBook(addOnsDataBook);
        navigationTable.setEditVisible(false);

        documentationButton = new UIButton("Show documentation", UIImage.getImage("HELP_SMALL"));
        documentationButton.setImageTextGap(10);
        documentationButton.eventAction().addListener(this, "doShowDocumentation");
        // The row selected when the book was opened has no selection event.
        documentationButton.setEnabled(addOnsDataBook.getValue("DOC") != null);

        // Assumes the footer uses a form layout. The button goes into the first column and row.
        UIFormLayout lFormLayout = (UIFormLayout)getFooterPanel().getLayout();
        getFooterPanel().add(documentationButton, lFormLayout.getConstraints(0, 0));

        borderLayout = new UIBorderLayout();
        setLayout(borderLayout);
        setBackground(VisionXUtil.COLOR_PANELGRAY);

        add(navigationTable, UIBorderLayout.CENTER);

        // register the table as drop target for add-on archives
        ProjX lApplication = getApplication();
        // Only VisionX offers a drop manager. Zip archives dropped on the table are installed like
        // chosen files.
        if (lApplication instanceof VisionX)
        {
        	((VisionX)lApplication).getDropManager().addTarget(navigationTable, this, "doInsertAddOn", "zip");
        }
    }
    
    
    
    // override: -----------------------------------------------------------------------------------
    
    /**
     * Reloads the screen and updates the dependent data books.
     */
    @Override
    public void reload() throws Throwable
    {
        super.reload();
        // Template data books depend on installed add-ons, so they are refreshed as well.
        doUpdateDependencies();
    }

    @Override
    public void onShow() throws Throwable
	{
    	super.onShow();
    	
    	// An archive handed in as a parameter is installed on a separate thread.
    	IFileHandle lFileHandle = (IFileHandle)getParameter("EXTERNAL_FILEHANDLE");
        if (lFileHandle != null)
        {
            // install addon from the external file handle, once
            setParameter("EXTERNAL_FILEHANDLE", null);
            ThreadHandler.start(new InsertAddOnTask(this, lFileHandle));
        }
	}
    
    @Override
    public void onClose()
    {
    	// Nothing is reloaded when changes are ignored. Errors are shown rather than thrown
    	// because onClose declares no exceptions.
    	if (!isIgnoreChanges())
    	{
	    	try
	    	{
	    		String lMenuSelection = null;
	    		
	    		ProjX lApplication = getApplication();
				// TabMenu is only assumed for VisionX. The selection is saved so it can be
				// reselected after the menu is rebuilt.
				if (lApplication instanceof VisionX)
	    		{
					lMenuSelection = ((TabMenu)lApplication.getMenu()).getSelectedId();
	    		}
				
				// update possible new menu items created from addon
				lApplication.reloadMenu();
				
				if (lMenuSelection != null)
				{
					((TabMenu)lApplication.getMenu()).setItemSelected(lMenuSelection, true);
				}
				
				getWizardManager().clearWizardCache();
	    	}
	    	catch (Throwable pException)
	    	{
	    		ExceptionHandler.show(pException);
	    	}
    	}
    }

    @Override
    public void notifyDestroyed()
    {
    	super.notifyDestroyed();

        ProjX lApplication = getApplication();
        // Unregisters the drop target added in initComponents, under the same VisionX condition.
        if (lApplication instanceof VisionX)
        {
        	((VisionX)lApplication).getDropManager().removeTarget(navigationTable);
        }
    }
    

    
    // event-methods: ------------------------------------------------------------------------------
    
    /**
     * Starts the filechooser to select a add on.
     * 
     * @throws Throwable if an unpredicted error occurs
     */
    public void doNewAddOn() throws Throwable
    {
        // do not insert yet, wait until file is selected
        addOnsDataBook.restoreSelectedRow();

        // trigger file chooser, install addon when file is selected
        getApplication().getLauncher().getFileHandle(this, "doInsertAddOn");
    }
    
    /**
     * Installs an AddOn from a given {@link IFileHandle}.
     * 
     * @param pAddOn the addon to insert
     * @throws Throwable if an unpredicted error occurs
     */
    public void doInsertAddOn(IFileHandle pAddOn) throws Throwable
    {
        installAddOn(pAddOn, false);
    }
    
    /**
     * Installs an AddOn from a given {@link IFileHandle}.
     * 
     * @param pFileHandle the addon to insert
     * @param pShowSuccessMessage flag, if success message should be displayed
     * @throws Throwable if an unpredicted error occurs
     */
    final void installAddOn(IFileHandle pFileHandle, boolean pShowSuccessMessage) throws Throwable
    {
    	try
    	{
	    	String lDataSource = addOnsDataBook.getName();
	    	
	    	// Both methods go to the same server object in one round trip. The second has no
	    	// arguments, and its result at index 1 is the restart flag.
	    	Object[] lResult = getConnection().call(new String[] {lDataSource, lDataSource},
	    				                            new String[] {"insertArchive", "isRestart"},
	    				                            new Object[][] {{pFileHandle}, null});
	    	
	        // reload to sync with new inserted one
	        addOnsDataBook.reload();
	        doUpdateDependencies();
	        
	        String lMessage = null;
	        
	        if (pShowSuccessMessage)
	        {
	        	lMessage = "Installation successful!";
	        }
	    	
	        // Unboxing assumes the server returns a Boolean. Any exception here goes to the catch
	        // block, which reloads and rethrows.
	        boolean lRestart = (Boolean)lResult[1];
	        
	        if (lRestart)
	        {
	            // With a success message and a restart, the dialog reads "Installation
	            // successful!", a blank line, then the restart request.
	            if (lMessage != null)
	            {
	            	lMessage += "\n\nPlease restart VisionX to apply changes!";
	            }
	            else
	            {
	            	lMessage = "Please restart VisionX to apply changes!";
	            }
	            
	        	VisionXUtil.showRestartInformation(this, lMessage);
	        }
	        else if (lMessage != null)
	        {
	        	showInformation(this, lMessage);
	        }
    	}
    	catch (Throwable th)
    	{
    		// reload to sync with the server state
    		try
        	{
    			// A failing reload is swallowed so the original install error is the one rethrown.
    			addOnsDataBook.reload();
    		}
    		catch (Throwable thr2)
    		{
    			// ignore
    		}
    		
    		throw th;
    	}
    }

    /**
     * Updates all data books from wizard manager which should be updated after insert or delete of row.
     * 
     * @throws Exception if an unpredicted error occurs
     */
    public void doUpdateDependencies() throws Exception
    {
        WizardManager lWizardManager = getWizardManager();

        // Add-on changes can affect application and work screen templates, so both lists are
        // reloaded.
        lWizardManager.getDataBook("applicationTemplates").reload();
        lWizardManager.getDataBook("workScreenTemplates").reload();
    }

    /**
     * Checks if restart is needed.
     * Retrieves information from server, if AddOn deletion requires restart.
     * 
     * @throws Throwable thrown if error in remote call
     */
    public void doCheckRestartAfterDelete() throws Throwable
    {
        if ((Boolean)getConnection().call(addOnsDataBook.getName(), "isRestart"))
        {
        	VisionXUtil.showRestartInformation(this, "Please restart VisionX to apply changes!");
        }
    }

    /**
     * Enables the documentation button if the selected AddOn has documentation.
     * 
     * @param pEvent the data book event
     * @throws ModelException if the documentation value can't be read
     */
    public void doAfterRowSelected(DataBookEvent pEvent) throws ModelException
    {
    	// The button follows the selected row, so it is disabled whenever DOC is null.
    	documentationButton.setEnabled(pEvent.getChangedDataBook().getValue("DOC") != null);
    }
    
    /**
     * Shows the AddOn documentation.
     */
    public void doShowDocumentation() throws Throwable
    {
    	String lDoc = addOnsDataBook.getValueAsString("DOC");
    	
    	try
    	{
        	if (lDoc.startsWith("file://"))
        	{
        		String lHome = HeadlessUtil.getInstallDirectory();
        		
        		// Without an install directory, file documentation is silently not shown. Schemes
        		// other than file, http and https are ignored too.
        		if (lHome != null)
        		{
        			File lFile = new File(lHome, "/doc/" + lDoc.substring(7));
        			
        			if (lFile.exists())
        			{
        				FileViewer.open(lFile);
        			}
        			else
        			{
                		showError(this, "Documentation file " + lFile.getAbsolutePath() + " is not available!");
        			}
        		}
        	}
        	else if (lDoc.startsWith("https://") || lDoc.startsWith("http://"))
        	{
        		FileViewer.open(lDoc);
        	}
    	}
    	catch (Exception e)
    	{
    		error(e);
    		showError(this, e.getMessage());
    	}
    }
}
