package com.obnodor.visionx.wizards.imp;

import com.obnodor.apps.util.DataBookUtil;
import com.obnodor.rad.model.remote.RemoteDataBook;
import com.obnodor.util.type.CommonUtil;
import com.obnodor.visionx.wizard.Wizard;
import com.obnodor.visionx.wizard.WizardPage;

import jvx.rad.genui.UIImage;
import jvx.rad.genui.component.UIButton;
import jvx.rad.genui.component.UILabel;
import jvx.rad.genui.control.UITable;
import jvx.rad.genui.layout.UIFormLayout;
import jvx.rad.model.ColumnDefinition;
import jvx.rad.model.IDataBook;
import jvx.rad.model.IDataRow;
import jvx.rad.model.ModelException;
import jvx.rad.model.condition.Equals;
import jvx.rad.model.condition.Not;
import jvx.rad.model.event.DataRowEvent;
import jvx.rad.ui.layout.IFormLayout;

/**
 * The <code>WizardPage</code> for selecting the content to import.
 */
public class ImportContentSelectionPage extends WizardPage
{

	//----------------------------------------------------------------------------------------------
	// Class members
	//----------------------------------------------------------------------------------------------

	// Components
	
	/** the layout */
	private UIFormLayout formLayout = new UIFormLayout();

	/** the info label */
	private UILabel infoLabel = new UILabel();
	
	/** The table containing the import objects */
	private UITable contentTable = new UITable();

	/** The databook containing the content for editing */
	private IDataBook dataBook;

	//----------------------------------------------------------------------------------------------
	// Constructors
	//----------------------------------------------------------------------------------------------

	/**
	 * Creates a new instance of <code>ImportContentSelectionPage</code>.
	 * 
	 * @param wizard The wizard that holds this page.
	 * @throws Exception If the panel cannot be initialized.
	 */
	public ImportContentSelectionPage(Wizard wizard) throws Exception
	{
		super(wizard);

		setName("Content selection");

		infoLabel.setText("Select required content");
		
		contentTable.setMaximumSize(400, 250);
		
		UIButton btnAll = new UIButton("All");
		btnAll.setBackground(null);
		btnAll.setMargins(3, 8, 3, 8);
		btnAll.setImage(UIImage.getImage("CHECK_YES_SMALL"));
		btnAll.eventAction().addListener(this, "doSelectAll");
		
		UIButton btnNone = new UIButton("None");
		btnNone.setBackground(null);
		btnNone.setMargins(3, 8, 3, 8);
		btnNone.setImage(UIImage.getImage("CHECK_SMALL"));
		btnNone.eventAction().addListener(this, "doSelectNone");
		
		formLayout.setAnchorConfiguration("b-2=-8");
		setLayout(formLayout);
		
		add(infoLabel, formLayout.getConstraints(0, 0));
		
		formLayout.setVerticalGap(15);
		
		// The table spans down to the second-to-last row, leaving the bottom row for the All/None
		// buttons.
		add(contentTable, formLayout.getConstraints(0, 1, -1, -2));
		add(btnAll, formLayout.getLeftAlignedConstraints(0, -1));
		
		IFormLayout.IConstraints cons = (IFormLayout.IConstraints)formLayout.getConstraints(btnAll);
		// None shares All's top and bottom anchors and sits 10 pixels right of it.
		add(btnNone, formLayout.getConstraints(cons.getTopAnchor(), 
				formLayout.createAnchor(cons.getRightAnchor(), 10), 
				cons.getBottomAnchor(), null));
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
		String fileName = (String)getWizardData("IMPORT_DATAFILE");
		
		// The databook is rebuilt only when the import file differs from the one it was opened
		// with (its name holds the file name, set below). Reactivating with the same file keeps
		// the user's selections.
		if (!CommonUtil.equals(fileName, dataBook != null ? dataBook.getName() : null))
		{
			if (dataBook != null)
			{
				// The page is detached as control before closing, so the old book no longer refers
				// to this page once it is replaced.
				dataBook.removeControl(this);
				dataBook.close();
			}
			
			dataBook = new RemoteDataBook();
			
			// CONTENT_TRANSLATED is added before open() so that it exists next to the fetched
			// columns; translate() fills it further down.
			dataBook.getRowDefinition().addColumnDefinition(new ColumnDefinition("CONTENT_TRANSLATED"));
			
			dataBook.setDataSource(getDataBook("applications").getDataSource());
			dataBook.setName(fileName);
			dataBook.setInsertEnabled(false);
			dataBook.setDeleteEnabled(false);
			dataBook.open();

			// The import-type listener registered in init() fires only on later changes, so the
			// column view for the current type is applied here once. This needs dataBook to be
			// assigned already.
			doImportTypeChanged("IMPORT_SELECTED_TYPE", 
					null,
					getWizardData("IMPORT_SELECTED_TYPE"));
			
			// All rows are fetched here because isForwardAllowed() and the select all/none loops
			// walk getRowCount().
			dataBook.fetchAll();

			dataBook.eventValuesChanged().addListener(this, "doSelectionChanged");
			
			translate(dataBook, new String[] {"CONTENT"}, new String[] { "CONTENT_TRANSLATED"});
			
			dataBook.getRowDefinition().getColumnDefinition("CONTENT_TRANSLATED").setLabel("Content");
			dataBook.getRowDefinition().getColumnDefinition("CONTENT_TRANSLATED").setWidth(360);
			dataBook.getRowDefinition().getColumnDefinition("CONTENT_TRANSLATED").setReadOnly(true);
			
			dataBook.addControl(this);

			contentTable.setDataBook(dataBook);
		}
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void finishPage() throws Throwable
	{
		dataBook.saveAllRows();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isForwardAllowed() throws Exception
	{
		if (dataBook != null)
		{
			int rows = dataBook.getRowCount();
			
			for (int r = 0; r < rows; r++)
			{
				IDataRow dataRow = dataBook.getDataRow(r);
				
				// Any value other than "N", including null, counts as selected. An empty book
				// therefore blocks forward.
				if (!"N".equals(dataRow.getValueAsString("SELECTED")))
				{
					return true;
				}
			}
			
			return false;
		}
		else
		{
			// Before the first activation there is nothing to check, so forward is allowed.
			return true;
		}
	}
	
	@Override
	public boolean isFinishAllowed() throws Exception
	{
		return isForwardAllowed();
	}
	
	/**
	 * Registers the listener for changes of the import type.
	 */
	public void init()
	{
		// Listens to changes in the import type
		getWizardManager().eventWizardData("IMPORT_SELECTED_TYPE").addListener(this, 
				"doImportTypeChanged");
	}
	
	/**
	 * Get if there is a module selected as import content.
	 * 
	 * @return If there is a module selected as import content
	 * @throws ModelException if searching the databook failed
	 */
	public boolean hasModule() throws ModelException
	{
		if (dataBook != null)
		{
			// Check if data book really contains a module selection
			return dataBook.searchNext(new Equals("ID", "MODULES").and(
					new Not(new Equals("SELECTED", "N")))) >= 0;
		}
		else
		{
			// The page was never activated, so the wizard data decides: "Y" means a module is
			// included.
			return "Y".equals(getWizardData("IMPORT_HAS_MODULE"));
		}
	}
	
	//----------------------------------------------------------------------------------------------
	// Eventhandler
	//----------------------------------------------------------------------------------------------
	
	/**
	 * Handles a change of data rows.
	 * 
	 * @param pDataRowEvent the event that has fired
	 * @throws ModelException if accessing the databook failed
	 */
	public void doSelectionChanged(DataRowEvent pDataRowEvent) throws ModelException
	{
		// Check for changed entries for SELECTED column
		if (pDataRowEvent.isChangedColumnName("SELECTED"))
		{
			// Check also for database selection
			if ("IMPORT_TYPE_NEW".equals(
					getWizardData("IMPORT_SELECTED_TYPE")) && 
					"DATABASE".equals(
							pDataRowEvent.getChangedDataRow().getValueAsString("ID")))
			{
				// For a new import, selecting DATABASE forces SERVERAPPCONFIG to selected and
				// locks it (CAN_CHANGE "N"). Deselecting DATABASE only unlocks it again.
				Equals cond = new Equals("ID", 
						"SERVERAPPCONFIG");
				
				int row = dataBook.searchNext(cond);
				
				if (row >= 0)
				{
					// setSelectedRow moves the current row away from the row being edited, so the
					// selection is stored and restored in finally, even on failure.
					DataBookUtil.storeSelection(dataBook);
					try 
					{
						if ("Y".equals(pDataRowEvent.getChangedDataRow().getValueAsString("SELECTED")))
						{
							dataBook.setSelectedRow(row);
							dataBook.setValues(new String[] {"SELECTED", "CAN_CHANGE"}, new String[] {"Y", "N"});
							
							Object dataSource = getWizardData("OLD_DATASOURCE");
							if (dataSource != null)
							{
								// Selecting the server config again brings back the data source
								// that was stashed when it was deselected.
								setWizardData("IMPORT_DATASOURCE", dataSource);
								setWizardData("OLD_DATASOURCE", null);
							}
						}
						else
						{
							dataBook.setSelectedRow(row);
							dataBook.setValue("CAN_CHANGE", "Y");
						}
					}
					finally
					{
						DataBookUtil.restoreSelection(dataBook);
					}
				}
			}
			
			// Rows with CAN_CHANGE other than "Y" cannot change; their SELECTED value is put back
			// to the original.
			if (!"Y".equals(pDataRowEvent.getChangedDataRow().getValueAsString("CAN_CHANGE")))
			{
				// Deny changing
				pDataRowEvent.getChangedDataRow().setValue("SELECTED", pDataRowEvent.getOriginalDataRow().getValue("SELECTED"));
			}
			else					
			{
				// Change forbidden previously
				if ("Y!".equals(pDataRowEvent.getChangedDataRow().getValue("SELECTED")))
				{
					pDataRowEvent.getChangedDataRow().setValue("SELECTED", "N");
				}
			}
			
			// IMPORT_DATASOURCE and OLD_DATASOURCE form a round trip. Deselecting stashes the
			// current data source and clears it, and selecting restores it.
			if ("Y".equals(pDataRowEvent.getChangedDataRow().getValueAsString("CAN_CHANGE")))
			{
				// Update data source name or database import flag
				if ("SERVERAPPCONFIG".equals(
						pDataRowEvent.getChangedDataRow().getValueAsString("ID")))
				{
					if (!"Y".equals(pDataRowEvent.getChangedDataRow().getValueAsString("SELECTED")))
					{
						setWizardData("OLD_DATASOURCE", 
								getWizardData("IMPORT_DATASOURCE"));
						setWizardData("IMPORT_DATASOURCE", null);
					}
					else
					{
						setWizardData("IMPORT_DATASOURCE", 
								getWizardData("OLD_DATASOURCE"));
						setWizardData("OLD_DATASOURCE", null);
					}
				}
				else if ("DATABASE".equals(
						pDataRowEvent.getChangedDataRow().getValueAsString("ID")))
				{
					if (!"Y".equals(pDataRowEvent.getChangedDataRow().getValueAsString("SELECTED")))
					{
						// IMPORT_DATABASE mirrors the DATABASE row: "Y" only when SELECTED is "Y",
						// otherwise "N".
						setWizardData("IMPORT_DATABASE", "N");
					}
					else
					{
						setWizardData("IMPORT_DATABASE", "Y");
					}
				}
			}
		}
		else if (pDataRowEvent.isChangedColumnName("CLEANUP"))
		{
			// A CLEANUP value of "N!" is sticky: any edit of such a row reverts to "N!". A
			// user-entered "N!" on another row becomes "Y".
			if ("N!".equals(pDataRowEvent.getOriginalDataRow().getValue("CLEANUP")))
			{
				pDataRowEvent.getChangedDataRow().setValue("CLEANUP", "N!");
			}
			else
			{
				if ("N!".equals(pDataRowEvent.getChangedDataRow().getValue("CLEANUP")))
				{
					pDataRowEvent.getChangedDataRow().setValue("CLEANUP", "Y");
				}
			}
		}
	}	
	
	/**
	 * Handles select all button action.
	 * 
	 * @throws ModelException if accessing the databook failed
	 */
	public void doSelectAll() throws ModelException
	{
		int selectedRow = dataBook.getSelectedRow();

		try
		{
			int rows = dataBook.getRowCount();
			for (int i = 0; i < rows; i++)
			{
				// setValue writes to the selected row, hence the row is selected first. Each write
				// passes through doSelectionChanged, so locked rows keep their value.
				dataBook.setSelectedRow(i);
				dataBook.setValue("SELECTED", "Y");
			}
		}
		finally
		{
			// The user's row selection is restored even if a write fails.
			dataBook.setSelectedRow(selectedRow);
		}
	}
	
	/**
	 * Handles select none button action.
	 * 
	 * @throws ModelException if accessing the databook failed
	 */
	public void doSelectNone() throws ModelException
	{
		int selectedRow = dataBook.getSelectedRow();

		try
		{
			int rows = dataBook.getRowCount();
			for (int i = 0; i < rows; i++)
			{
				dataBook.setSelectedRow(i);
				dataBook.setValue("SELECTED", "N");
			}
		}
		finally
		{
			dataBook.setSelectedRow(selectedRow);
		}
	}
	
	/**
	 * Handles changes of the import type selection.
	 * 
	 * @param pProperty The wizard data property that changes, should be IMPORT_SELECTED_TYPE.
	 * @param pOldValue The old value.
	 * @param pNewValue The new value.
	 */
	public void doImportTypeChanged(String pProperty, Object pOldValue, Object pNewValue)
	{
		if (dataBook != null)
		{
			if ("IMPORT_TYPE_EXISTING" == pNewValue)
			{
				// CLEANUP is offered only for the existing-application type. Every other value,
				// including null, shows selection and content only.
				dataBook.getRowDefinition().getColumnView(null).setColumnNames(new String[] {"SELECTED", "CLEANUP", "CONTENT_TRANSLATED"});
			}
			else
			{
				dataBook.getRowDefinition().getColumnView(null).setColumnNames(new String[] {"SELECTED", "CONTENT_TRANSLATED"});
			}
		}
	}
	
}
