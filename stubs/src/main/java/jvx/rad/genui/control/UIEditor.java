/*
 * Stand-in for the framework's UIEditor (the maker's framework cannot be had): a
 * renderer-neutral editor of a data row's column, see UIComponent for the pattern.
 */
package jvx.rad.genui.control;

import jvx.rad.genui.UIComponent;
import java.util.Arrays;

import jvx.rad.genui.celleditor.UILinkedCellEditor;
import jvx.rad.model.IDataBook;
import jvx.rad.model.IDataRow;
import jvx.rad.model.ModelException;
import jvx.rad.model.condition.Equals;
import jvx.rad.model.reference.ReferenceDefinition;
import jvx.rad.model.ui.IEditorControl;
import jvx.rad.ui.celleditor.ICellEditor;
import jvx.rad.ui.control.IEditor;

/**
 * An editor of one column of a data row. A column with a linked cell editor takes the values of
 * the linked row whose value the user chose.
 */
public class UIEditor extends UIComponent implements IEditor, IEditorControl
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the data row. */
	private IDataRow dataRow;

	/** the column. */
	private String sColumnName;

	/** whether each entry is saved into the row at once. */
	private boolean bSavingImmediate;

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public IDataRow getDataRow()
	{
		return dataRow;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getColumnName()
	{
		return sColumnName;
	}

	/**
	 * Sets the data row.
	 *
	 * @param pDataRow the data row
	 */
	public void setDataRow(IDataRow pDataRow)
	{
		dataRow = pDataRow;
	}

	/**
	 * Sets the column.
	 *
	 * @param pColumnName the column name
	 */
	public void setColumnName(String pColumnName)
	{
		sColumnName = pColumnName;
	}

	/**
	 * Sets whether each entry is saved into the row at once.
	 *
	 * @param pSavingImmediate <code>true</code> to save at once
	 */
	public void setSavingImmediate(boolean pSavingImmediate)
	{
		bSavingImmediate = pSavingImmediate;
	}

	/**
	 * Enters a value, as the user does, into the column of the row.
	 *
	 * @param pValue the value
	 * @throws ModelException if the row refuses the value
	 */
	public void setValue(Object pValue) throws ModelException
	{
		// When the column's cell editor is linked, the entry works as a choice from the linked
		// book. For example, with the reference columns CUST_ID and CUST_NAME mapped to ID and
		// NAME, entering a name under CUST_NAME searches for the first row whose NAME equals it
		// and copies that row's ID and NAME into both columns. If no row matches, null is handed
		// over as the values.
		if (isEnabled())
		{
			ICellEditor editor = dataRow.getRowDefinition().getColumnDefinition(sColumnName).getDataType().getCellEditor();

			if (editor instanceof UILinkedCellEditor)
			{
				ReferenceDefinition reference = ((UILinkedCellEditor)editor).getLinkReference();
				IDataBook dbLinked = reference.getReferencedDataBook();

				int iRow = dbLinked.searchNext(new Equals(reference.getReferencedColumnNames()[Arrays.asList(reference.getColumnNames()).indexOf(sColumnName)], pValue));

				dataRow.setValues(reference.getColumnNames(), iRow < 0 ? null : dbLinked.getDataRow(iRow).getValues(reference.getReferencedColumnNames()));
			}
			else
			{
				dataRow.setValue(sColumnName, pValue);
			}
		}
	}

}	// UIEditor
