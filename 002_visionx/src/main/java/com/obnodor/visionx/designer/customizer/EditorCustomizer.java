package com.obnodor.visionx.designer.customizer;

import com.obnodor.apps.components.FilterEditor;
import com.obnodor.apps.components.IUploadEditorControl;
import com.obnodor.apps.components.IValidator;
import com.obnodor.apps.components.ImageEditor;
import com.obnodor.apps.components.RadioButtonGroupEditor;
import com.obnodor.apps.components.SelectionButton;
import com.obnodor.apps.components.TagEditor;
import com.obnodor.apps.components.layout.AdvancedFormLayout;
import com.obnodor.apps.components.map.LocationMap;
import com.obnodor.apps.components.mobile.SignaturePad;
import com.obnodor.rad.model.mem.MemDataBook;
import com.obnodor.visionx.designer.SimpleJavaSource;
import com.obnodor.visionx.designer.UIDesigner;
import com.obnodor.visionx.wizard.WizardManager;

import java.sql.Types;

import jvx.rad.genui.UIColor;
import jvx.rad.genui.UIComponent;
import jvx.rad.genui.UIFont;
import jvx.rad.genui.UIImage;
import jvx.rad.genui.celleditor.UILinkedCellEditor;
import jvx.rad.genui.component.UIButton;
import jvx.rad.genui.component.UILabel;
import jvx.rad.genui.container.UIPanel;
import jvx.rad.genui.control.UIEditor;
import jvx.rad.genui.control.UIGauge;
import jvx.rad.genui.layout.UIBorderLayout;
import jvx.rad.genui.layout.UIFormLayout;
import jvx.rad.model.ColumnDefinition;
import jvx.rad.model.ColumnView;
import jvx.rad.model.IDataBook;
import jvx.rad.model.IDataRow;
import jvx.rad.model.ModelException;
import jvx.rad.model.RowDefinition;
import jvx.rad.model.datatype.ObjectDataType;
import jvx.rad.model.datatype.StringDataType;
import jvx.rad.model.reference.ReferenceDefinition;
import jvx.rad.model.ui.IEditorControl;
import jvx.rad.ui.celleditor.ILinkedCellEditor;

/**
 * The customizer is used to edit {@link IEditorControl}.
 */
public class EditorCustomizer extends AbstractCustomizer
{
	/**
	 * Binding book for all binding columns in all data books.
	 */
	private MemDataBook bindingBook = new MemDataBook();

	/**
	 * Current bindings.
	 */
	private IDataRow bindingRow;
	
	/**
	 * Layout for this customizer.
	 */
	private UIFormLayout layout = new UIFormLayout();

	/**
	 * Label for the editor.
	 */
	private UILabel fileLabel = new UILabel();
	
	/** This editor is to bind the current component to real columns. */
	private UIEditor editor = new UIEditor();

	/**
	 * The label "Binding".
	 */
	private UILabel bindingLabel = new UILabel();

	/**
	 * This button clears the binding.
	 */
	private UIButton clearButton = new UIButton();
	
	/**
	 * The original {@link IDataRow} for the binding or <code>null</code> if there is no one.
	 */
	private IDataRow originalRow = null;
	
	/**
	 * The original column for the binding or <code>null</code> if there is no one.
	 */
	private String originalColumnName = null;
	
	/**
	 * Initializes a new instance.
	 * 
	 * @param pWizardManager reference to the wizard manager
	 */
	public EditorCustomizer(WizardManager pWizardManager)
	{
		super(pWizardManager);

		try
		{
			// Must run before editor.setDataRow below, because it creates bindingRow. If it
			// throws, bindingRow stays null.
			initBindingBook();

			UIPanel vImagePanel = new UIPanel();

			vImagePanel.setBackground(UIColor.gray);
			vImagePanel.setPreferredSize(1, 1);

			bindingLabel.setText(" Binding ");
			//1 = bold
			bindingLabel.setFont(UIFont.getDefaultFont().deriveFont(1));
			//1 = center
			bindingLabel.setHorizontalAlignment(1);
			bindingLabel.setBackground(CustomizerFrame.CONTENT_BACKGROUND);

			clearButton.setMargins(2, 2, 1, 1);
			clearButton.setToolTipText("Reset");
			clearButton.setImage(UIImage.getImage("/com/obnodor/visionx/designer/images/reset.png"));
			clearButton.setFocusable(false);
			clearButton.setBackground(null);
			clearButton.setBorderOnMouseEntered(true);

			// The listener is found by method name, so doClearBinding must stay public and keep
			// this name.
			clearButton.eventAction().addListener(this, "doClearBinding");

			fileLabel.setText("File");
			fileLabel.setPreferredSize(40, 0);
			
			// The editor edits NAME, whose linked cell editor lists the bindingBook rows. A choice
			// copies NAME, DATAROW and COLUMNNAME into bindingRow.
			editor.setDataRow(bindingRow);
			editor.setColumnName("NAME");
			
			UIPanel vPanel = new UIPanel();
			vPanel.setLayout(new UIBorderLayout(5, 0));
			vPanel.setBackground(null);
			
			vPanel.add(fileLabel, "West");
			vPanel.add(editor, "Center");
			
			layout.setMargins(-2, 0, 2, 0);
			layout.setAnchorConfiguration("l0=0,r0=0");

			setLayout(layout);
			setBackground(null);

			add(bindingLabel, layout.getConstraints(1, 0));
			add(vImagePanel, layout.getVCenterConstraints(0, 0, -1, 0));
			// Spans column 0 to the second-to-last column, leaving the last column for the clear
			// button.
			add(vPanel, layout.getConstraints(0, 1, -2, 1));
			add(clearButton, layout.getVCenterConstraints(-1, 1));
		}
		catch (ModelException e)
		{
			error(e);
		}
	}

	/**
     * {@inheritDoc}
     */
	@Override
	protected void restoreComponent()
	{
		try
		{
			IEditorControl vEditorControl = (IEditorControl)getComponent();
			// Puts back the row and column captured when the component was first shown.
			vEditorControl.setDataRow(originalRow);
			vEditorControl.setColumnName(originalColumnName);
		}
		catch (Exception e)
		{
			error(e);
		}
	}

    /**
     * {@inheritDoc}
     */
	@Override
	protected void updateCustomizer(boolean pIsFirstShown)
	{
		try
		{
			IEditorControl vControl = (IEditorControl)getComponent();
			
			// These controls choose their columns elsewhere. The RuntimeException is not caught by
			// the ModelException handler below, so it reaches the caller.
			if (   vControl instanceof FilterEditor
				|| vControl instanceof RadioButtonGroupEditor
				|| vControl instanceof IValidator)
			{
				throw new RuntimeException(vControl.getClass().getSimpleName() 
										   + " has a special column selection!");
			}
			
			if (vControl instanceof SignaturePad
					|| vControl instanceof IUploadEditorControl)
			{
				bindingLabel.setText(" Data binding ");
			}
			else
			{
				bindingLabel.setText(" Binding ");
			}

			// The listener is removed before the row is reset and refilled, so neither step calls
			// doSetColumn and rebinds the control. It is added again at the end.
			bindingRow.eventValuesChanged().removeListener(this);
			bindingRow.setValues(null, null);

			// Captured on first show only, so restoreComponent returns to the binding found then.
			if (pIsFirstShown)
			{
				originalRow = vControl.getDataRow();
				originalColumnName = vControl.getColumnName();
			}
			
			UIDesigner vDesigner = getWizardManager().getDesigner();
			
			SimpleJavaSource vWorkScreenInstances = (SimpleJavaSource)getWizardManager().getDataBook("workScreens")
																						.getValue("INSTANCES");

			IDataBook[] vAllBooks = vDesigner.getAllDataBooks(vWorkScreenInstances);

			String vDisplayName;

			// The filter is cleared and read-only lifted so all rows can be deleted and the list
			// rebuilt. Read-only is set again below.
			bindingBook.setFilter(null);
			bindingBook.setReadOnly(false);
			bindingBook.deleteAllRows();

			//iterate through all available data books
			for (int vInd = 0; vInd < vAllBooks.length; vInd ++)
			{
				IDataBook vDataBook = vAllBooks[vInd];
				vDisplayName = vDesigner.getDisplayLabelForObject(vDataBook);
				
				String[] vColumns = 
					vDataBook.getRowDefinition().getColumnNames();
				
				//iterate over all columns for this book
				for (int vIndC = 0; vIndC < vColumns.length; vIndC++)
				{
					ColumnDefinition vColDef = 
						vDataBook.getRowDefinition().getColumnDefinition(vColumns[vIndC]);

					// Controls not tested below may bind to any column.
					boolean vIsChosable = true;

					if (vControl instanceof SelectionButton)
					{
						// A SelectionButton offers only columns whose data type has a linked cell
						// editor.
						vIsChosable = (vColDef.getDataType().getCellEditor() instanceof ILinkedCellEditor);
					}
					else if (vControl instanceof SignaturePad
							|| vControl instanceof IUploadEditorControl)
					{
						// Signature and upload controls offer only BINARY columns. Gauges offer
						// only numeric type classes, tag editors only VARCHAR, and location maps
						// only string columns of size 39 or more.
						vIsChosable = (vColDef.getDataType().getTypeIdentifier() == Types.BINARY);
					}
					else if (vControl instanceof UIGauge)
					{
						vIsChosable = Number.class.isAssignableFrom(vColDef.getDataType().getTypeClass());
					}
					else if (vControl instanceof TagEditor)
					{
						vIsChosable = (vColDef.getDataType().getTypeIdentifier() == Types.VARCHAR);
					}
					else if (vControl instanceof LocationMap)
					{
						vIsChosable = (vColDef.getDataType() instanceof StringDataType
										&& ((StringDataType)vColDef.getDataType()).getSize() >= 39);
					}
					
					//could be chosen?
					if (vIsChosable)
					{
						String vCellName = "["+ vDisplayName + "." + UIDesigner.getColumnLabel(vColDef) + "]"; 
						
						bindingBook.insert(false);
						bindingBook.setValue("NAME", vCellName);
						bindingBook.setValue("DATAROW", vDataBook);
						bindingBook.setValue("COLUMNNAME", vColumns[vIndC]);
						
						//chosen?
						if (vDataBook == vControl.getDataRow() && vColumns[vIndC].equals(vControl.getColumnName()))
						{
							// Copies the matching entry into bindingRow so the editor shows the
							// current binding.
							bindingRow.setValues(null, bindingBook.getValues(null));	
						}
					}
				}
			}
			
			String vFileLabel;
			
			if (vControl instanceof ImageEditor)
			{
				vFileLabel = "Image";
			}
			else
			{
				vFileLabel = "File";
			}

			// The file label is shown only for upload controls. Its text is "Image" for an
			// ImageEditor.
			fileLabel.setVisible(vControl instanceof IUploadEditorControl);
			fileLabel.setText(vFileLabel);

			// The listener is added last, so only later selections in the editor call doSetColumn.
			bindingBook.setReadOnly(true);
			bindingRow.eventValuesChanged().addListener(this, "doSetColumn");
		}
		catch (ModelException e)
		{
			error(e);
		}
	}
	
	/**
	 * Creates the book for the column-binding.
	 * 
	 * @throws ModelException if the book could not be created
	 */
	private void initBindingBook() throws ModelException
	{
		//create the rowDefinition
		RowDefinition vRowDefinition = new RowDefinition();
		//a description, like [Customer.Name]
		vRowDefinition.addColumnDefinition(new ColumnDefinition("NAME"));
		//the source data row
		vRowDefinition.addColumnDefinition(new ColumnDefinition("DATAROW", new ObjectDataType()));
		//the source column name
		vRowDefinition.addColumnDefinition(new ColumnDefinition("COLUMNNAME"));
		//look only on the first column
		vRowDefinition.setColumnView(null, new ColumnView(new String[] {"NAME"}));
		
		//a celleditor for binding
		UILinkedCellEditor vCellEditor = new UILinkedCellEditor();
		//set the sources
		vCellEditor.setLinkReference(new ReferenceDefinition(new String[] {"NAME", "DATAROW", "COLUMNNAME"},
				bindingBook, 
				new String[] {"NAME", "DATAROW", "COLUMNNAME"}));
		
		//set up for the only column
		vRowDefinition.getColumnDefinition("NAME").getDataType().setCellEditor(vCellEditor);
		
		
		bindingBook.setName("allColumns");
		bindingBook.setRowDefinition(vRowDefinition);
		bindingBook.open();

		// A detached empty row with the book's definition, not a row of the book. It only holds
		// the chosen values.
		bindingRow = bindingBook.createEmptyDataRow(null);
	}
	
   /**
    * Executed if a column was selected in the binding editor.
    * 
    * @throws ModelException if the storage failed
    */
	public void doSetColumn() throws ModelException
	{		
		//transfer the new binding to the item
		IEditorControl vControl = (IEditorControl)getComponent();
		// Both values are null after doClearBinding, which leaves the control unbound.
		IDataRow vNewRow = (IDataRow)bindingRow.getValue("DATAROW");
		String vNewColumn = (String)bindingRow.getValue("COLUMNNAME");

		vControl.setDataRow(vNewRow);
		vControl.setColumnName(vNewColumn);
		
		//component changed?
		if (getComponent() instanceof UIComponent)
		{
			//reset component name
			((UIComponent)getComponent()).removeNotify();
			((UIComponent)getComponent()).setName(null);
			((UIComponent)getComponent()).addNotify();
		}

		if (getComponent().getParent() != null)
		{
			if (getComponent().getParent().getLayout() instanceof AdvancedFormLayout)
			{
				AdvancedFormLayout vLayout = (AdvancedFormLayout)getComponent().getParent().getLayout();

				// Writes the current label text back unchanged. This happens only when the parent
				// uses an AdvancedFormLayout.
				vLayout.setLabelText(getComponent(),
									 vLayout.getLabelText(getComponent()));
			}
		}
		
		// Name and action customizers are refreshed before the change is announced, and the title
		// customizer after it.
		updateCustomizer(NameCustomizer.class, false);
		updateCustomizer(ActionCustomizer.class, false);
		
		notifyComponentChanged();
		
		updateCustomizer(CustomizerTitleCustomizer.class, false);
	}

	/**
	 * Clears the binding. Executed by the gui-element.
	 * 
	 * @throws ModelException if the update failed
	 */
	public void doClearBinding() throws ModelException
	{
		// Clears all three columns. DATAROW and COLUMNNAME become null, so doSetColumn unbinds the
		// control.
		bindingRow.setValues(new String[] {"NAME", "DATAROW", "COLUMNNAME"}, null);
		doSetColumn();
	}
}
