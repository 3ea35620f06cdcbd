package com.obnodor.visionx.designer.customizer;

import com.obnodor.apps.components.layout.AdvancedFormLayout;
import com.obnodor.rad.model.mem.DataRow;
import com.obnodor.rad.model.mem.MemDataBook;
import com.obnodor.visionx.designer.customizer.component.ISpinnerListener;
import com.obnodor.visionx.designer.customizer.component.Spinner;
import com.obnodor.visionx.wizard.WizardManager;

import java.math.BigDecimal;

import jvx.rad.genui.celleditor.UILinkedCellEditor;
import jvx.rad.genui.component.UILabel;
import jvx.rad.genui.control.UIEditor;
import jvx.rad.genui.layout.UIFormLayout;
import jvx.rad.model.ColumnDefinition;
import jvx.rad.model.ColumnView;
import jvx.rad.model.IDataRow;
import jvx.rad.model.ModelException;
import jvx.rad.model.RowDefinition;
import jvx.rad.model.datatype.BigDecimalDataType;
import jvx.rad.model.datatype.ObjectDataType;
import jvx.rad.model.reference.ReferenceDefinition;
import jvx.rad.ui.IContainer;
import jvx.rad.ui.event.UIActionEvent;

/**
 * Customizer for the {@link AdvancedFormLayout}.
 *
 */
public class AdvancedFormLayoutCustomizer extends AbstractCustomizer implements ISpinnerListener
{

	/** model for the combobox */
	private MemDataBook labelPositionBook = new MemDataBook();

	/** the selected label position */
	private IDataRow labelPositionRow;

	/** the row for the gap spinners */
	private DataRow gapRow = new DataRow();

	/** the layout. */
	private UIFormLayout formLayout = new UIFormLayout();

	/** labels */
	private UILabel labelPositionLabel = new UILabel();
	private UILabel horizontalGapLabel = new UILabel();
	private UILabel horizontalLabelGapLabel = new UILabel();
	private UILabel verticalGapLabel = new UILabel();
	private UILabel verticalLabelGapLabel = new UILabel();

	/** combobox to choose the label position */
	private UIEditor labelPositionEditor = new UIEditor();

	// original values which will be restored.
	/** original label position */
	private AdvancedFormLayout.LabelPosition labelPosition;
	/** original horizontal gap */
	private int horizontalGap;
	/** original horizontal label gap */
	private int horizontalLabelGap;
	/** original vertical gap */
	private int verticalGap;
	/** original vertical label gap */
	private int verticalLabelGap;

	/** Prevents the value listeners from changing the layout while the customizer is updated */
	private boolean updatingCustomizer = false;

	/**
	 * Create a new AdvancedFormLayoutCustomizer for the provided WizardManager and
	 * initialize the visual components.
	 * 
	 * @param p_wizard the WizardManager
	 */
	public AdvancedFormLayoutCustomizer(WizardManager p_wizard)
	{
		super(p_wizard);

		try
		{
			// This must run before labelPositionEditor is bound, because it creates
			// labelPositionRow.
			initModel(); // setup labelPositionRow and gapRow
			labelPositionLabel.setText("Label position");
			horizontalGapLabel.setText("Horizontal gap");
			horizontalLabelGapLabel.setText("Label gap");
			verticalGapLabel.setText("Vertical gap");
			verticalLabelGapLabel.setText("Label gap");
			labelPositionEditor.setDataRow(labelPositionRow);
			labelPositionEditor.setColumnName("LABELPOSITION");
			labelPositionEditor.setMaximumSize(95, Integer.MAX_VALUE);

			// create layout
			formLayout.setMargins(0, 0, 0, 0);
			setLayout(formLayout);
			setBackground(null);
			add(labelPositionLabel, formLayout.getConstraints(0, 0));
			add(labelPositionEditor, formLayout.getConstraints(1, 0, -1, 0));
			add(horizontalGapLabel, formLayout.getConstraints(0, 1));
			add(new Spinner(gapRow, "HORIZONTAL_GAP", this), formLayout.getConstraints(1, 1));
			add(horizontalLabelGapLabel, formLayout.getConstraints(-2, 1));
			add(new Spinner(gapRow, "HORIZONTAL_LABEL_GAP", this), formLayout.getConstraints(-1, 1));
			add(verticalGapLabel, formLayout.getConstraints(0, 2));
			add(new Spinner(gapRow, "VERTICAL_GAP", this), formLayout.getConstraints(1, 2));
			add(verticalLabelGapLabel, formLayout.getConstraints(-2, 2));
			add(new Spinner(gapRow, "VERTICAL_LABEL_GAP", this), formLayout.getConstraints(-1, 2));
		}
		catch (ModelException me)
		{
			error(me);
		}
	}

	/**
	 * Restores the original values.
	 */
	@Override
	protected void restoreComponent()
	{
		IContainer comp = (IContainer)getComponent();
		// The original values are only written back if the component still uses an
		// AdvancedFormLayout.
		if (comp.getLayout() instanceof AdvancedFormLayout)
		{
			AdvancedFormLayout layout = (AdvancedFormLayout)comp.getLayout();
			layout.setLabelPosition(labelPosition);
			layout.setHorizontalGap(horizontalGap);
			layout.setHorizontalLabelGap(horizontalLabelGap);
			layout.setVerticalGap(verticalGap);
			layout.setVerticalLabelGap(verticalLabelGap);
		}
	}

	/**
	 * Sets the current values in the customizer.
	 * 
	 * @param p_saveOriginalValues true to save the original values, otherwise false
	 */
	@Override
	protected void updateCustomizer(boolean p_saveOriginalValues)
	{
		try
		{
			// The component's layout must be an AdvancedFormLayout. A failed cast is not caught by
			// the ModelException handler below.
			AdvancedFormLayout currentLayout = (AdvancedFormLayout)((IContainer)getComponent()).getLayout();

			// The setValue calls below fire the value listeners. This flag stops them from writing
			// the same values back to the layout and reporting a change.
			updatingCustomizer = true;
			AdvancedFormLayout.LabelPosition newLabelPosition = currentLayout.getLabelPosition();
			int newHorizontalGap = currentLayout.getHorizontalGap();
			int newHorizontalLabelGap = currentLayout.getHorizontalLabelGap();
			int newVerticalGap = currentLayout.getVerticalGap();
			int newVerticalLabelGap = currentLayout.getVerticalLabelGap();

			// With false, only the editors are refreshed, and the originals used by
			// restoreComponent stay untouched.
			if (p_saveOriginalValues)
			{
				// save original values
				labelPosition = newLabelPosition;
				horizontalGap = newHorizontalGap;
				horizontalLabelGap = newHorizontalLabelGap;
				verticalGap = newVerticalGap;
				verticalLabelGap = newVerticalLabelGap;
			}

			// if p_saveOriginalValues is false, than only the values are set without changing the initial values.

			labelPositionRow.setValue("LABELPOSITION", translate(newLabelPosition.name()));
			labelPositionRow.setValue("INSTANCE", newLabelPosition);
			gapRow.setValue("HORIZONTAL_GAP", BigDecimal.valueOf(newHorizontalGap));
			gapRow.setValue("HORIZONTAL_LABEL_GAP", BigDecimal.valueOf(newHorizontalLabelGap));
			gapRow.setValue("VERTICAL_GAP", BigDecimal.valueOf(newVerticalGap));
			gapRow.setValue("VERTICAL_LABEL_GAP", BigDecimal.valueOf(newVerticalLabelGap));
			updatingCustomizer = false;
		}
		catch (ModelException me)
		{
			error(me);
		}
	}

	/**
	 * Increases the approriate value.
	 * Is called from the spinner-events.
	 * 
	 * @throws Exception if something goes wrong.
	 */
	@Override
	public void doIncrease(UIActionEvent p_actionEvent) throws Exception
	{
		String action = p_actionEvent.getActionCommand();
		// The action command must be a gapRow column name, such as "HORIZONTAL_GAP"; a value of 4
		// becomes 5.
		gapRow.setValue(action, BigDecimal.valueOf(((BigDecimal)gapRow.getValue(action)).intValue() + 1));
	}

	/**
	 * Decreases the approriate value.
	 * Is called from the spinner-events.
	 * 
	 * @throws Exception if something goes wrong.
	 */
	@Override
	public void doDecrease(UIActionEvent p_actionEvent) throws Exception
	{
		String action = p_actionEvent.getActionCommand();
		
		// A value of 4 becomes 3. The column type is signed, so the value may go below zero.
		gapRow.setValue(action, BigDecimal.valueOf(((BigDecimal)gapRow.getValue(action)).intValue() - 1));
	}
	
	@Override
	public void finishCustomizing()
	{
		try
		{
			// save pending data
			labelPositionRow.saveEditingControls();
			gapRow.saveEditingControls();
		}
		catch (ModelException me)
		{
			error(me);
		}

		super.finishCustomizing();
	}

	/**
	 * Initializes the model.
	 */
	private void initModel() throws ModelException
	{
		RowDefinition rd = new RowDefinition();
		rd.addColumnDefinition(new ColumnDefinition("LABELPOSITION"));
		rd.addColumnDefinition(new ColumnDefinition("INSTANCE", new ObjectDataType()));

		// Only LABELPOSITION is visible in the combobox; INSTANCE stays hidden.
		ColumnView cv = new ColumnView(new String[] {"LABELPOSITION"});
		rd.setColumnView(null, cv);

		// combobox with all label positions
		UILinkedCellEditor displayNameEditor = new UILinkedCellEditor();
		// Choosing an entry copies both the display name and the enum constant into
		// labelPositionRow, which keeps INSTANCE in step with the shown text.
		displayNameEditor.setLinkReference(new ReferenceDefinition(new String[] {"LABELPOSITION", "INSTANCE"}, labelPositionBook, new String[] {"LABELPOSITION", "INSTANCE"}));
		rd.getColumnDefinition("LABELPOSITION").getDataType().setCellEditor(displayNameEditor);

		labelPositionBook.setName("availableDisplayModes");
		labelPositionBook.setRowDefinition(rd);
		labelPositionBook.open();

		AdvancedFormLayout.LabelPosition[] lab = AdvancedFormLayout.LabelPosition.values();

		// The book gets one row per LabelPosition constant, in declaration order.
		for (int lpi = 0; lpi < lab.length; lpi++)
		{
			labelPositionBook.insert(false);
			labelPositionBook.setValue("LABELPOSITION", translate(lab[lpi].name())); // 0
			labelPositionBook.setValue("INSTANCE", lab[lpi]); // 1
		}
		labelPositionBook.saveAllRows();

		// labelPositionRow shares the book's row definition, so it has both columns.
		labelPositionRow = labelPositionBook.createEmptyDataRow(null);
		labelPositionRow.eventValuesChanged().addListener(this, "doLabelPositionChanged");


		// model for horizontal and vertical gap and labelgap spinners.
		BigDecimalDataType sdt = new BigDecimalDataType();
		// These settings declare whole numbers with at most two digits and a sign, so the range is
		// -99 to 99.
		sdt.setPrecision(2);
		sdt.setScale(0);
		sdt.setSigned(true);

		gapRow.getRowDefinition().addColumnDefinition(new ColumnDefinition("HORIZONTAL_GAP", sdt)); // 0
		gapRow.getRowDefinition().addColumnDefinition(new ColumnDefinition("HORIZONTAL_LABEL_GAP", sdt)); // 1
		gapRow.getRowDefinition().addColumnDefinition(new ColumnDefinition("VERTICAL_GAP", sdt)); // 2
		gapRow.getRowDefinition().addColumnDefinition(new ColumnDefinition("VERTICAL_LABEL_GAP", sdt)); // 3

		// Each spinner column has its own listener, so a change only sets its own gap. The
		// handlers are bound by method name.
		gapRow.eventValuesChanged("HORIZONTAL_GAP").addListener(this, "doHorizontalGapChanged");
		gapRow.eventValuesChanged("HORIZONTAL_LABEL_GAP").addListener(this, "doHorizontalLabelGapChanged");
		gapRow.eventValuesChanged("VERTICAL_GAP").addListener(this, "doVerticalGapChanged");
		gapRow.eventValuesChanged("VERTICAL_LABEL_GAP").addListener(this, "doVerticalLabelGapChanged");
	}

	/**
	 * The value of the LabelPosition combobox has been changed.
	 * 
	 * @throws ModelException if the value can't be read
	 */
	public void doLabelPositionChanged() throws ModelException
	{
		// Changes made by updateCustomizer itself are ignored here.
		if (!updatingCustomizer)
		{ // if the customizer is updating, abort
			((AdvancedFormLayout)((IContainer)getComponent()).getLayout()).setLabelPosition((AdvancedFormLayout.LabelPosition)labelPositionRow.getValue("INSTANCE"));
			notifyComponentChanged();
		}
	}

	/**
	 * The value of the horizontalGap spinner has been changed.
	 * 
	 * @throws ModelException if the value can't be read
	 */
	public void doHorizontalGapChanged() throws ModelException
	{
		if (!updatingCustomizer)
		{ // if the customizer is updating, abort
			((AdvancedFormLayout)((IContainer)getComponent()).getLayout()).setHorizontalGap(((BigDecimal)gapRow.getValue("HORIZONTAL_GAP")).intValue());
			notifyComponentChanged();
		}
	}

	/**
	 * The value of the horizontalLabelGap spinner has been changed.
	 * 
	 * @throws ModelException if the value can't be read
	 */
	public void doHorizontalLabelGapChanged() throws ModelException
	{
		if (!updatingCustomizer)
		{ // if the customizer is updating, abort
			((AdvancedFormLayout)((IContainer)getComponent()).getLayout()).setHorizontalLabelGap(((BigDecimal)gapRow.getValue("HORIZONTAL_LABEL_GAP")).intValue());
			notifyComponentChanged();
		}
	}

	/**
	 * The value of the verticalGap spinner has been changed.
	 * 
	 * @throws ModelException if the value can't be read
	 */
	public void doVerticalGapChanged() throws ModelException
	{
		if (!updatingCustomizer)
		{ // if the customizer is updating, abort
			((AdvancedFormLayout)((IContainer)getComponent()).getLayout()).setVerticalGap(((BigDecimal)gapRow.getValue("VERTICAL_GAP")).intValue());
			notifyComponentChanged();
		}
	}

	/**
	 * The value of the verticalLabelGap spinner has been changed.
	 * 
	 * @throws ModelException if the value can't be read
	 */
	public void doVerticalLabelGapChanged() throws ModelException
	{
		if (!updatingCustomizer)
		{ // if the customizer is updating, abort
			((AdvancedFormLayout)((IContainer)getComponent()).getLayout()).setVerticalLabelGap(((BigDecimal)gapRow.getValue("VERTICAL_LABEL_GAP")).intValue());
			notifyComponentChanged();
		}
	}

}
