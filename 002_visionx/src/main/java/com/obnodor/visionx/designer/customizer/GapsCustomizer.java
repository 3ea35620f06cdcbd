/*
 * Edits the horizontal and vertical gaps of the layout that contains the selected component, and
 * also its label gaps when that layout is an AdvancedFormLayout. The values live in gapRow, a row
 * of four number columns, each shown by a Spinner whose increase and decrease callbacks step it by
 * one. updateCustomizer reads the parent layout's gaps into the row and remembers them on the
 * first show. It then hooks doValuesChanged, which writes each changed column back into the layout
 * and notifies the designer. restoreComponent puts the remembered gaps back, and finishCustomizing
 * first commits any edit still pending in a spinner.
 */
package com.obnodor.visionx.designer.customizer;

import com.obnodor.apps.components.layout.AdvancedFormLayout;
import com.obnodor.apps.components.mobile.SignaturePad;
import com.obnodor.rad.model.mem.DataRow;
import com.obnodor.visionx.designer.customizer.component.ISpinnerListener;
import com.obnodor.visionx.designer.customizer.component.Spinner;
import com.obnodor.visionx.wizard.WizardManager;

import java.math.BigDecimal;

import jvx.rad.genui.component.UILabel;
import jvx.rad.genui.layout.UIFormLayout;
import jvx.rad.model.ColumnDefinition;
import jvx.rad.model.ModelException;
import jvx.rad.model.datatype.BigDecimalDataType;
import jvx.rad.model.event.DataRowEvent;
import jvx.rad.ui.IComponent;
import jvx.rad.ui.ILayout;
import jvx.rad.ui.container.IFrame;
import jvx.rad.ui.event.UIActionEvent;

/**
 * Selects the gaps of the parent layout of a component.
 */
public class GapsCustomizer extends AbstractCustomizer implements ISpinnerListener
{
	/**
	 * The row holding the gap values.
	 */
	private DataRow gapRow = new DataRow();
	
	/**
	 * The internal layout.
	 */
	private UIFormLayout layout = new UIFormLayout();

	/**
	 * The title label.
	 */
	private UILabel titleLabel = new UILabel();
	
	/**
	 * The label "horizontal".
	 */
	private UILabel horizontalLabel = new UILabel();

	/**
	 * The label "label".
	 */
	private UILabel horizontalLabelCaption = new UILabel();

	/**
	 * The label "vertical".
	 */
	private UILabel verticalLabel = new UILabel();

	/**
	 * The label "label".
	 */
	private UILabel verticalLabelCaption = new UILabel();
	
	/**
	 * The horizontal spinner.
	 */
	private IComponent horizontalSpinner;

	/**
	 * The horizontal label gap spinner. May be <code>null</code>.
	 */
	private IComponent horizontalLabelSpinner;

	/**
	 * The vertical spinner.
	 */
	private IComponent verticalSpinner;

	/**
	 * The vertical label gap spinner. May be <code>null</code>.
	 */
	private IComponent verticalLabelSpinner;
	
	/**
	 * Temporary storage when editing.
	 */
	private ILayout<?> parentLayout;
	
	/**
	 * Temporary storage when editing.
	 */
	private int savedHorizontalGap, savedHorizontalLabelGap;

	/**
	 * Temporary storage when editing.
	 */
	private int savedVerticalGap, savedVerticalLabelGap; 
	
	/**
	 * Initializes a new instance.
	 * 
	 * @param pWizardManager reference to the wizard manager
	 */
	public GapsCustomizer(WizardManager pWizardManager)
	{
		super(pWizardManager);
		
		try
		{
			// Precision 2, scale 0 and signed means whole numbers of at most two digits, negatives
			// allowed, e.g. -12 or 45. All four columns share this type.
			BigDecimalDataType vType = new BigDecimalDataType();
			vType.setPrecision(2);
			vType.setScale(0);
			vType.setSigned(true);

			gapRow.getRowDefinition().addColumnDefinition(new ColumnDefinition("HORIZONTAL_GAP", vType)); 
			gapRow.getRowDefinition().addColumnDefinition(new ColumnDefinition("HORIZONTAL_LABEL_GAP", vType));
			gapRow.getRowDefinition().addColumnDefinition(new ColumnDefinition("VERTICAL_GAP", vType)); 
			gapRow.getRowDefinition().addColumnDefinition(new ColumnDefinition("VERTICAL_LABEL_GAP", vType));

			horizontalSpinner = new Spinner(gapRow, "HORIZONTAL_GAP", this);
			horizontalLabelSpinner = new Spinner(gapRow, "HORIZONTAL_LABEL_GAP", this);
			verticalSpinner = new Spinner(gapRow, "VERTICAL_GAP", this);
			verticalLabelSpinner = new Spinner(gapRow, "VERTICAL_LABEL_GAP", this);
		}
		catch (Exception e)
		{
			//ignore
		}
		
		titleLabel.setText("Gaps");

		horizontalLabel.setText("Horizontal");
		horizontalLabelCaption.setText("Label");

		verticalLabel.setText("Vertical");
		verticalLabelCaption.setText("Label");
		
		layout.setAnchorConfiguration("r0=5,t1=-2,t2=2");
		layout.setMargins(-5, 0, 0, 0);
		
		setLayout(layout);
		setBackground(null);

		// Row 0 holds the title. Rows 1 and 2 hold the horizontal and vertical gaps, with the
		// label-gap caption and spinner in the last two columns (negative indices count from the
		// right).
		add(titleLabel, layout.getConstraints(0, 0, -1, 0));
		add(horizontalLabel, layout.getConstraints(1, 1));
		add(horizontalSpinner, layout.getConstraints(2, 1));
		add(horizontalLabelCaption, layout.getConstraints(-2, 1));
		add(horizontalLabelSpinner, layout.getConstraints(-1, 1));
		add(verticalLabel, layout.getConstraints(1, 2));
		add(verticalSpinner, layout.getConstraints(2, 2));
		add(verticalLabelCaption, layout.getConstraints(-2, 2));
		add(verticalLabelSpinner, layout.getConstraints(-1, 2));
	}

	/**
     * {@inheritDoc}
     */
	@Override
	protected void restoreComponent()
	{
		// Relies on parentLayout and the saved values set by updateCustomizer, so updateCustomizer
		// must have run before this is called.
		parentLayout.setHorizontalGap(savedHorizontalGap);
		parentLayout.setVerticalGap(savedVerticalGap);
		
		// Label gaps exist only on AdvancedFormLayout, so other layouts get only the two plain
		// gaps back.
		if (parentLayout instanceof AdvancedFormLayout)
		{
			((AdvancedFormLayout)parentLayout).setVerticalLabelGap(savedVerticalLabelGap);
			((AdvancedFormLayout)parentLayout).setHorizontalLabelGap(savedHorizontalLabelGap);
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
			IComponent vComponent = getComponent();
		
			// These exceptions, like any other failure in this block, end up as the
			// IllegalArgumentException thrown below.
			if (vComponent instanceof IFrame)
			{
				throw new Exception("No Margins for IFrame parent!");
			}
			else if (vComponent instanceof SignaturePad)
			{
				throw new Exception("No Margins for SignaturePad parent!");
			}
		
			// A component without a parent fails here as well and is reported as not alignable.
			parentLayout = getComponent().getParent().getLayout();
			
			//save original
			int vH, vV;
			// Plain layouts have no label gaps, so the hidden label spinners hold 0.
			int vHL = 0, vVL = 0;
			
			vH = parentLayout.getHorizontalGap();
			vV = parentLayout.getVerticalGap();

			boolean vIsAdvanced = parentLayout instanceof AdvancedFormLayout;
			
			if (vIsAdvanced)
			{
				vHL = ((AdvancedFormLayout)parentLayout).getHorizontalLabelGap();
				vVL = ((AdvancedFormLayout)parentLayout).getVerticalLabelGap();
			}
			
			horizontalLabelCaption.setVisible(vIsAdvanced);
			horizontalLabelSpinner.setVisible(vIsAdvanced);

			verticalLabelCaption.setVisible(vIsAdvanced);
			verticalLabelSpinner.setVisible(vIsAdvanced);
			
			// Saved only on the first show, so later refreshes after edits don't replace the
			// values restoreComponent goes back to.
			if (pIsFirstShown)
			{
				savedHorizontalGap = vH;
				savedHorizontalLabelGap = vHL;
				savedVerticalGap = vV;
				savedVerticalLabelGap = vVL;
			}
			
			// The listener is detached while the row is loaded, so these setValue calls aren't
			// applied back to the layout as edits.
			gapRow.eventValuesChanged().removeListener(this);
			gapRow.setValue("HORIZONTAL_GAP", BigDecimal.valueOf(vH));
			gapRow.setValue("HORIZONTAL_LABEL_GAP", BigDecimal.valueOf(vHL));
			gapRow.setValue("VERTICAL_GAP", BigDecimal.valueOf(vV));
			gapRow.setValue("VERTICAL_LABEL_GAP", BigDecimal.valueOf(vVL));
		}
		catch (Exception e)
		{
			// The original cause is not passed on. Every failure is reported with this one
			// message.
			throw new IllegalArgumentException("Component is not alignable!");
		}
		finally
		{
			// Runs even after a failure, so the row is listening again whenever this method
			// returns or throws.
			gapRow.eventValuesChanged().addListener(this, "doValuesChanged");
		}
	}	

	/**
     * {@inheritDoc}
     */
	@Override
	public void doIncrease(UIActionEvent pActionEvent) throws Exception
	{
		// The action command carries the column name. The value is stepped as an int, e.g. 5
		// becomes 6, and the new value reaches the layout through doValuesChanged.
		String vColumnName = pActionEvent.getActionCommand();
		
		gapRow.setValue(vColumnName, BigDecimal.valueOf(((BigDecimal)gapRow.getValue(vColumnName)).intValue() + 1));
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public void doDecrease(UIActionEvent pActionEvent) throws Exception
	{
		String vColumnName = pActionEvent.getActionCommand();
		
		gapRow.setValue(vColumnName, BigDecimal.valueOf(((BigDecimal)gapRow.getValue(vColumnName)).intValue() - 1));
	}	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void finishCustomizing()
	{
		try
		{
			// Commits an edit still open in a spinner into gapRow before the base class finishes.
			gapRow.saveEditingControls();
		}
		catch (ModelException e)
		{
			error(e);
		}
		
		super.finishCustomizing();
	}
	
    /**
     * Executed if the gaps are changed.
     * 
     * @param pDataRowEvent the change notification
     * @throws Exception if the update failed
     */
	public void doValuesChanged(DataRowEvent pDataRowEvent) throws Exception
	{
		// Only the first changed column is handled. Each setValue in this class changes one
		// column.
		String vColumnName = pDataRowEvent.getChangedColumnNames()[0];
		
		//a cleared value gets its original value back
		if (gapRow.getValue(vColumnName) == null)
		{
			// A cleared spinner gets back the value the row held before the change, e.g. clearing
			// 7 puts 7 back.
			gapRow.setValue(vColumnName, pDataRowEvent.getOriginalDataRow().getValue(vColumnName));
		}
		else
		{
			if ("HORIZONTAL_GAP".equals(vColumnName))
			{
				// Writes the new value straight into the parent layout, e.g. 4 sets a horizontal
				// gap of 4.
				parentLayout.setHorizontalGap(((BigDecimal)gapRow.getValue("HORIZONTAL_GAP")).intValue());
			}
			else if ("VERTICAL_GAP".equals(vColumnName))
			{
				parentLayout.setVerticalGap(((BigDecimal)gapRow.getValue("VERTICAL_GAP")).intValue());
			}
			else if ("HORIZONTAL_LABEL_GAP".equals(vColumnName))
			{
				((AdvancedFormLayout)parentLayout).setHorizontalLabelGap(((BigDecimal)gapRow.getValue("HORIZONTAL_LABEL_GAP")).intValue());
			}
			else if ("VERTICAL_LABEL_GAP".equals(vColumnName))
			{
				((AdvancedFormLayout)parentLayout).setVerticalLabelGap(((BigDecimal)gapRow.getValue("VERTICAL_LABEL_GAP")).intValue());
			}
			
			// The designer is notified only after a gap was actually applied, not when a cleared
			// value is restored.
			notifyComponentChanged();
		}
	}
}
