/*
 * Stand-in for the framework's FilterEditor (the maker's framework cannot be had): a
 * renderer-neutral editor, see jvx.rad.genui.UIComponent for the pattern.
 */
package com.obnodor.apps.components;

import java.util.Objects;

import jvx.rad.genui.UIComponent;
import jvx.rad.model.IDataBook;
import jvx.rad.model.ModelException;
import jvx.rad.model.condition.ICondition;
import jvx.rad.model.condition.LikeIgnoreCase;
import jvx.rad.model.event.DataRowEvent;
import jvx.rad.model.event.IDataRowListener;
import jvx.rad.ui.control.IEditor;
import jvx.rad.util.EventHandler;
import jvx.rad.util.IRunnable;

/**
 * An editor whose value filters a data book: the rows that the book's own filter keeps and whose
 * full-text columns contain the value, ignoring case; without a value the book's own filter
 * applies again. Every value is saved at once, so no edit is ever pending.
 */
public class FilterEditor extends UIComponent implements IEditor
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the filtered data book. */
	private IDataBook dataBook;

	/** the columns searched for the value. */
	private String[] saFullTextColumnNames;

	/** the filter value. */
	private Object oValue;

	/** the book's own filter, as it was when the search began. */
	private ICondition cBookFilter;

	/** whether a value is saved while it is typed. */
	private boolean bSavingImmediate;

	/** whether the filter is applied while the value is typed. */
	private boolean bAutoSearch;

	/** the event dispatched after the filter of a new value was applied. */
	private EventHandler<IDataRowListener> eventFilterValueChanged;

	/** the event dispatched when a new value is about to apply its filter. */
	private EventHandler<IRunnable> eventBeforeValueChangeAppliesFilter;

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Sets the columns searched for the value.
	 *
	 * @param pColumnNames the column names
	 */
	public void setFullTextFilterColumnNames(String[] pColumnNames)
	{
		saFullTextColumnNames = pColumnNames;
	}

	/**
	 * Sets whether a value is saved while it is typed.
	 *
	 * @param pSavingImmediate <code>true</code> to save while typing
	 */
	public void setSavingImmediate(boolean pSavingImmediate)
	{
		bSavingImmediate = pSavingImmediate;
	}

	/**
	 * Sets whether the filter is applied while the value is typed.
	 *
	 * @param pAutoSearch <code>true</code> to search while typing
	 */
	public void setAutoSearch(boolean pAutoSearch)
	{
		bAutoSearch = pAutoSearch;
	}

	/**
	 * Sets the filtered data book; another book than before starts without a value.
	 *
	 * @param pDataBook the data book
	 */
	public void setDataRow(IDataBook pDataBook)
	{
		if (pDataBook != dataBook)
		{
			dataBook = pDataBook;
			oValue = null;
		}
	}

	/**
	 * Gets the filtered data book.
	 *
	 * @return the data book
	 */
	public IDataBook getDataRow()
	{
		return dataBook;
	}

	/**
	 * Sets the filter value: a new value narrows the book's own filter, between the events before
	 * and after.
	 *
	 * @param pValue the value, <code>null</code> for no filter
	 * @throws ModelException if the filter can't be applied or a listener fails
	 */
	public void setValue(Object pValue) throws ModelException
	{
		if (!Objects.equals(oValue, pValue))
		{
			if (dataBook != null && oValue == null)
			{
				cBookFilter = dataBook.getFilter();
			}

			oValue = pValue;

			if (dataBook != null)
			{
				ICondition search = null;

				for (int i = 0; pValue != null && i < saFullTextColumnNames.length; i++)
				{
					ICondition like = new LikeIgnoreCase(saFullTextColumnNames[i], "*" + pValue + "*");

					search = search == null ? like : search.or(like);
				}

				try
				{
					eventBeforeValueChangeAppliesFilter().dispatchEvent();

					dataBook.setFilter(search == null ? cBookFilter : cBookFilter == null ? search : cBookFilter.and(search));

					eventFilterValueChanged().dispatchEvent(new DataRowEvent(dataBook, saFullTextColumnNames, null));
				}
				catch (ModelException me)
				{
					throw me;
				}
				catch (Throwable th)
				{
					throw new ModelException("Filter listener failed", th);
				}
			}
		}
	}

	/**
	 * Gets the filter value.
	 *
	 * @return the value
	 */
	public Object getValue()
	{
		return oValue;
	}

	/**
	 * Cancels editing: nothing is pending, as every value is saved at once.
	 */
	public void cancelEditing()
	{
	}

	/**
	 * Gets the event dispatched after the filter of a new value was applied.
	 *
	 * @return the event handler
	 */
	public EventHandler<IDataRowListener> eventFilterValueChanged()
	{
		if (eventFilterValueChanged == null)
		{
			eventFilterValueChanged = new EventHandler<IDataRowListener>(IDataRowListener.class);
		}

		return eventFilterValueChanged;
	}

	/**
	 * Gets the event dispatched when a new value is about to apply its filter.
	 *
	 * @return the event handler
	 */
	public EventHandler<IRunnable> eventBeforeValueChangeAppliesFilter()
	{
		if (eventBeforeValueChangeAppliesFilter == null)
		{
			eventBeforeValueChangeAppliesFilter = new EventHandler<IRunnable>(IRunnable.class);
		}

		return eventBeforeValueChangeAppliesFilter;
	}

}	// FilterEditor
