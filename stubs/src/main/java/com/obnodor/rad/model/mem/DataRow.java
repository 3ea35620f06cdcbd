/*
 * Stand-in for the framework's in-memory DataRow (the maker's framework cannot be had).
 */
package com.obnodor.rad.model.mem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import jvx.rad.model.IDataRow;
import jvx.rad.model.ModelException;
import jvx.rad.model.RowDefinition;
import jvx.rad.model.event.DataRowEvent;
import jvx.rad.model.event.IDataRowListener;
import jvx.rad.model.ui.IControl;
import jvx.rad.util.EventHandler;

/**
 * A row of values in memory. Values are converted to the column's type when set; a change
 * is told to the listeners and the bound controls. A change made by a listener isn't told to
 * the listeners of the same event again.
 */
public class DataRow implements IDataRow
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the row definition. */
	protected RowDefinition rowDefinition;

	/** the values by column index; may be shorter than the row definition. */
	protected Object[] oaValues;

	/** the handler of value changes. */
	private EventHandler<IDataRowListener> eventValuesChanged = new EventHandler<IDataRowListener>(IDataRowListener.class);

	/** the handlers of value changes of single columns. */
	private Map<String, EventHandler<IDataRowListener>> mpColumnEvents = new HashMap<String, EventHandler<IDataRowListener>>();

	/** the bound controls. */
	private List<IControl> liControls = new ArrayList<IControl>();

	/** the handlers whose dispatch runs. */
	private Set<EventHandler<?>> setDispatching = Collections.newSetFromMap(new IdentityHashMap<EventHandler<?>, Boolean>());

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a row without columns; columns can be added to its row definition.
	 */
	public DataRow()
	{
		this(new RowDefinition());
	}

	/**
	 * Creates an empty row.
	 *
	 * @param pRowDefinition the row definition
	 */
	public DataRow(RowDefinition pRowDefinition)
	{
		this(pRowDefinition, new Object[pRowDefinition.getColumnCount()]);
	}

	/**
	 * Creates a row with values.
	 *
	 * @param pRowDefinition the row definition
	 * @param pValues the values by column index
	 */
	protected DataRow(RowDefinition pRowDefinition, Object[] pValues)
	{
		rowDefinition = pRowDefinition;
		oaValues = pValues;
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public RowDefinition getRowDefinition()
	{
		return rowDefinition;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getValue(String pColumnName) throws ModelException
	{
		int iIndex = rowDefinition.getColumnDefinitionIndex(pColumnName);

		if (iIndex < 0)
		{
			throw new ModelException("Column '" + pColumnName + "' doesn't exist!");
		}

		return iIndex < oaValues.length ? oaValues[iIndex] : null;
	}

	/**
	 * {@inheritDoc}
	 * A decimal number gives its plain text.
	 */
	public String getValueAsString(String pColumnName) throws ModelException
	{
		Object oValue = getValue(pColumnName);

		return oValue instanceof BigDecimal ? ((BigDecimal)oValue).toPlainString() : oValue == null ? null : oValue.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	public Object[] getValues(String[] pColumnNames) throws ModelException
	{
		String[] saNames = pColumnNames != null ? pColumnNames : rowDefinition.getColumnNames();
		Object[] oaResult = new Object[saNames.length];

		for (int i = 0; i < saNames.length; i++)
		{
			oaResult[i] = getValue(saNames[i]);
		}

		return oaResult;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setValue(String pColumnName, Object pValue) throws ModelException
	{
		setValues(new String[] {pColumnName}, new Object[] {pValue});
	}

	/**
	 * {@inheritDoc}
	 */
	public void setValues(String[] pColumnNames, Object[] pValues) throws ModelException
	{
		String[] saNames = pColumnNames != null ? pColumnNames : rowDefinition.getColumnNames();

		DataRow drOriginal = new DataRow(rowDefinition, Arrays.copyOf(oaValues, rowDefinition.getColumnCount()));
		List<String> liChanged = new ArrayList<String>();

		for (int i = 0; i < saNames.length; i++)
		{
			Object oOld = getValue(saNames[i]);
			int iIndex = rowDefinition.getColumnDefinitionIndex(saNames[i]);
			Object oValue = rowDefinition.getColumnDefinition(iIndex).getDataType().convertToTypeClass(pValues != null ? pValues[i] : null);

			if (!Objects.deepEquals(oOld, oValue))
			{
				if (iIndex >= oaValues.length)
				{
					oaValues = Arrays.copyOf(oaValues, rowDefinition.getColumnCount());
				}

				oaValues[iIndex] = oValue;
				liChanged.add(saNames[i]);
			}
		}

		if (!liChanged.isEmpty())
		{
			DataRowEvent event = new DataRowEvent(this, liChanged.toArray(new String[0]), drOriginal);

			dispatch(eventValuesChanged, event);

			for (String sName : liChanged)
			{
				EventHandler<IDataRowListener> handler = mpColumnEvents.get(sName);

				if (handler != null)
				{
					dispatch(handler, event);
				}
			}

			notifyRepaintControls();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean equals(IDataRow pDataRow, String[] pColumnNames) throws ModelException
	{
		String[] saNames = pColumnNames != null ? pColumnNames : rowDefinition.getColumnNames();

		return Arrays.deepEquals(getValues(saNames), pDataRow.getValues(saNames));
	}

	/**
	 * {@inheritDoc}
	 */
	public EventHandler<IDataRowListener> eventValuesChanged()
	{
		return eventValuesChanged;
	}

	/**
	 * {@inheritDoc}
	 */
	public EventHandler<IDataRowListener> eventValuesChanged(String pColumnName)
	{
		return mpColumnEvents.computeIfAbsent(pColumnName, name -> new EventHandler<IDataRowListener>(IDataRowListener.class));
	}

	/**
	 * {@inheritDoc}
	 */
	public void addControl(IControl pControl)
	{
		liControls.add(pControl);
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeControl(IControl pControl)
	{
		liControls.remove(pControl);
	}

	/**
	 * {@inheritDoc}
	 */
	public void saveEditingControls() throws ModelException
	{
		for (IControl control : new ArrayList<IControl>(liControls))
		{
			control.saveEditing();
		}
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Tells the bound controls that the values changed.
	 */
	protected void notifyRepaintControls()
	{
		for (IControl control : new ArrayList<IControl>(liControls))
		{
			control.notifyRepaint();
		}
	}

	/**
	 * Dispatches an event, unless a dispatch of the handler runs, so a listener never re-enters
	 * itself. What a listener throws is handed on as a {@link ModelException}.
	 *
	 * @param pHandler the handler
	 * @param pEvent the event
	 * @throws ModelException if a listener fails
	 */
	protected void dispatch(EventHandler<?> pHandler, Object pEvent) throws ModelException
	{
		if (setDispatching.add(pHandler))
		{
			try
			{
				pHandler.dispatchEvent(pEvent);
			}
			catch (ModelException | RuntimeException | Error e)
			{
				throw e;
			}
			catch (Throwable th)
			{
				throw new ModelException(th.getMessage(), th);
			}
			finally
			{
				setDispatching.remove(pHandler);
			}
		}
	}

}	// DataRow
