/*
 * Stand-in for the framework's MemDataBook (the maker's framework cannot be had).
 */
package com.obnodor.rad.model.mem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jvx.rad.model.IDataBook;
import jvx.rad.model.IDataRow;
import jvx.rad.model.IDataSource;
import jvx.rad.model.ModelException;
import jvx.rad.model.RowDefinition;
import jvx.rad.model.SortDefinition;
import jvx.rad.model.condition.ICondition;
import jvx.rad.model.event.DataBookEvent;
import jvx.rad.model.event.DataBookEvent.ChangedType;
import jvx.rad.model.event.IDataBookListener;
import jvx.rad.util.EventHandler;

/**
 * A data book that keeps its rows in memory. As a data row it stands for its selected row.
 * An inserted or changed row keeps its state until it is saved or restored; saving tells the
 * before-inserted or before-updated listeners first, deleting the before-deleted listeners,
 * so a storage can write the change and refuse it by throwing.
 */
public class MemDataBook extends DataRow implements IDataBook
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the name. */
	private String sName;

	/** the data source. */
	private IDataSource dataSource;

	/** whether the book is open. */
	private boolean bOpen;

	/** all rows. */
	private List<MemRow> liRows = new ArrayList<MemRow>();

	/** the rows that pass the filter, in sort order. */
	private List<MemRow> liVisible = new ArrayList<MemRow>();

	/** the selected row index. */
	private int iSelectedRow = -1;

	/** the filter. */
	private ICondition cFilter;

	/** the sort. */
	private SortDefinition sdSort;

	/** the selection after a reload. */
	private SelectionMode selectionMode = SelectionMode.CURRENT_ROW;

	/** whether the book can't be changed. */
	private boolean bReadOnly;

	/** whether rows can be inserted. */
	private boolean bInsertEnabled = true;

	/** whether rows can be changed. */
	private boolean bUpdateEnabled = true;

	/** whether rows can be deleted. */
	private boolean bDeleteEnabled = true;

	/** after another row was selected. */
	private EventHandler<IDataBookListener> eventAfterRowSelected = new EventHandler<IDataBookListener>(IDataBookListener.class);

	/** after a reload. */
	private EventHandler<IDataBookListener> eventAfterReload = new EventHandler<IDataBookListener>(IDataBookListener.class);

	/** after a row was inserted. */
	private EventHandler<IDataBookListener> eventAfterInserting = new EventHandler<IDataBookListener>(IDataBookListener.class);

	/** before an inserted row is stored. */
	private EventHandler<IDataBookListener> eventBeforeInserted = new EventHandler<IDataBookListener>(IDataBookListener.class);

	/** after an inserted row was stored. */
	private EventHandler<IDataBookListener> eventAfterInserted = new EventHandler<IDataBookListener>(IDataBookListener.class);

	/** before a changed row is stored. */
	private EventHandler<IDataBookListener> eventBeforeUpdated = new EventHandler<IDataBookListener>(IDataBookListener.class);

	/** before a row is deleted. */
	private EventHandler<IDataBookListener> eventBeforeDeleted = new EventHandler<IDataBookListener>(IDataBookListener.class);

	/** after a row was deleted. */
	private EventHandler<IDataBookListener> eventAfterDeleted = new EventHandler<IDataBookListener>(IDataBookListener.class);

	/** after the changes of a row were undone. */
	private EventHandler<IDataBookListener> eventAfterRestore = new EventHandler<IDataBookListener>(IDataBookListener.class);

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a book without columns.
	 */
	public MemDataBook()
	{
		this(new RowDefinition());
	}

	/**
	 * Creates a book.
	 *
	 * @param pRowDefinition the row definition
	 */
	public MemDataBook(RowDefinition pRowDefinition)
	{
		super(pRowDefinition, new Object[0]);
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public String getName()
	{
		return sName;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setName(String pName)
	{
		sName = pName;
	}

	/**
	 * {@inheritDoc}
	 */
	public IDataSource getDataSource()
	{
		return dataSource;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setDataSource(IDataSource pDataSource)
	{
		dataSource = pDataSource;
	}

	/**
	 * {@inheritDoc}
	 */
	public void open() throws ModelException
	{
		if (!bOpen)
		{
			bOpen = true;

			reload();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void close()
	{
		bOpen = false;

		liRows.clear();
		liVisible.clear();

		select(-1);
	}

	/**
	 * {@inheritDoc}
	 */
	public int getRowCount()
	{
		return liVisible.size();
	}

	/**
	 * {@inheritDoc}
	 */
	public IDataRow getDataRow(int pRow)
	{
		return pRow >= 0 && pRow < liVisible.size() ? new DataRow(rowDefinition, liVisible.get(pRow).oaValues.clone()) : null;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getSelectedRow()
	{
		return iSelectedRow;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setSelectedRow(int pRow) throws ModelException
	{
		if (pRow < -1 || pRow >= liVisible.size())
		{
			throw new ModelException("Row " + pRow + " doesn't exist!");
		}

		if (pRow != iSelectedRow)
		{
			select(pRow);

			// Only the after-row-selected event is raised here. The library's data book also
			// raises a before-row-selected event ahead of a change of selection, and this stub has
			// no such event.
			dispatch(eventAfterRowSelected, new DataBookEvent(this, ChangedType.AFTER_ROW_SELECTED));
		}
	}

	/**
	 * {@inheritDoc}
	 * Without a selected row, the row is inserted first or last. Columns get their default values.
	 */
	public int insert(boolean pBeforeRow) throws ModelException
	{
		checkEnabled(bInsertEnabled);

		MemRow row = new MemRow(new Object[rowDefinition.getColumnCount()]);
		row.bInserting = true;

		for (int i = 0; i < row.oaValues.length; i++)
		{
			row.oaValues[i] = rowDefinition.getColumnDefinition(i).getDefaultValue();
		}

		int iRow = iSelectedRow < 0 ? (pBeforeRow ? 0 : liVisible.size()) : (pBeforeRow ? iSelectedRow : iSelectedRow + 1);

		liRows.add(iRow < liVisible.size() ? liRows.indexOf(liVisible.get(iRow)) : liRows.size(), row);
		liVisible.add(iRow, row);

		select(iRow);

		dispatch(eventAfterRowSelected, new DataBookEvent(this, ChangedType.AFTER_ROW_SELECTED));
		// The library's data book raises a before-inserting event ahead of the new row. This stub
		// has no such event, so listeners only hear of the row once it is already selected.
		dispatch(eventAfterInserting, new DataBookEvent(this, ChangedType.AFTER_INSERTING));

		return iRow;
	}

	/**
	 * {@inheritDoc}
	 * A row that was inserted and not saved is only removed.
	 */
	public void delete() throws ModelException
	{
		checkEnabled(bDeleteEnabled);

		MemRow row = getSelectedMemRow();

		if (!row.bInserting)
		{
			// The library's data book also has before-deleting and after-deleting events. This
			// stub raises only the before-deleted and after-deleted events, and the before-deleted
			// one never fires for a row that was inserted and not saved.
			dispatch(eventBeforeDeleted, new DataBookEvent(this, ChangedType.BEFORE_DELETED, new DataRow(rowDefinition, row.getOriginal())));
		}

		remove(row);

		dispatch(eventAfterDeleted, new DataBookEvent(this, ChangedType.AFTER_DELETED));
	}

	/**
	 * {@inheritDoc}
	 */
	public void saveSelectedRow() throws ModelException
	{
		MemRow row = iSelectedRow >= 0 ? liVisible.get(iSelectedRow) : null;

		if (row != null && (row.bInserting || row.oaOriginal != null))
		{
			boolean bInserted = row.bInserting;

			DataRow drOriginal = new DataRow(rowDefinition, bInserted ? new Object[oaValues.length] : row.oaOriginal);

			dispatch(bInserted ? eventBeforeInserted : eventBeforeUpdated,
					 new DataBookEvent(this, bInserted ? ChangedType.BEFORE_INSERTED : ChangedType.BEFORE_UPDATED, drOriginal));

			// No after-updated event follows a saved change in this stub, although the library's
			// IDataBook offers one. Only a saved insert gets an event after it is stored.
			row.bInserting = false;
			row.oaOriginal = null;

			if (bInserted)
			{
				dispatch(eventAfterInserted, new DataBookEvent(this, ChangedType.AFTER_INSERTED, drOriginal));
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void saveAllRows() throws ModelException
	{
		int iSelected = iSelectedRow;

		try
		{
			for (int i = 0; i < liVisible.size(); i++)
			{
				select(i);
				saveSelectedRow();
			}
		}
		finally
		{
			select(Math.min(iSelected, liVisible.size() - 1));
		}
	}

	/**
	 * {@inheritDoc}
	 * The restore event's original row is the row as it was before the restore.
	 */
	public void restoreSelectedRow() throws ModelException
	{
		MemRow row = iSelectedRow >= 0 ? liVisible.get(iSelectedRow) : null;
		DataRow drRestored = row != null ? new DataRow(rowDefinition, row.oaValues) : null;

		if (row != null && row.bInserting)
		{
			remove(row);
		}
		else if (row != null && row.oaOriginal != null)
		{
			row.oaValues = row.oaOriginal;
			row.oaOriginal = null;

			select(iSelectedRow);
			notifyRepaintControls();
		}
		else
		{
			return;
		}

		dispatch(eventAfterRestore, new DataBookEvent(this, ChangedType.AFTER_RESTORE, drRestored));
	}

	/**
	 * {@inheritDoc}
	 * Applies the filter and sort to the rows in memory.
	 */
	public void reload() throws ModelException
	{
		// The library raises a before-reload event ahead of every reload. This stub raises none,
		// so only the after-reload event and a possible row-selected event reach the listeners.
		applyFilterAndSort();
	}

	/**
	 * Applies the filter and sort to the rows in memory, as a reload does; a new filter or sort
	 * does only this, the rows and their changes stay.
	 *
	 * @throws ModelException if a listener fails
	 */
	private void applyFilterAndSort() throws ModelException
	{
		MemRow rowSelected = iSelectedRow >= 0 ? liVisible.get(iSelectedRow) : null;

		liVisible.clear();

		for (MemRow row : liRows)
		{
			if (cFilter == null || cFilter.isFulfilled(new DataRow(rowDefinition, row.oaValues)))
			{
				liVisible.add(row);
			}
		}

		if (sdSort != null)
		{
			String[] saColumns = sdSort.getColumns();
			boolean[] baAscending = sdSort.isAscending();

			liVisible.sort((pRow1, pRow2) ->
			{
				for (int i = 0; i < saColumns.length; i++)
				{
					int iIndex = rowDefinition.getColumnDefinitionIndex(saColumns[i]);
					int iCompare = compare(pRow1.getValue(iIndex), pRow2.getValue(iIndex));

					if (iCompare != 0)
					{
						return baAscending[i] ? iCompare : -iCompare;
					}
				}

				return 0;
			});
		}

		int iRow = liVisible.isEmpty() || selectionMode == SelectionMode.DESELECTED ? -1 : 0;

		if (selectionMode == SelectionMode.CURRENT_ROW && liVisible.contains(rowSelected))
		{
			iRow = liVisible.indexOf(rowSelected);
		}

		select(iRow);

		if (rowSelected != (iRow >= 0 ? liVisible.get(iRow) : null))
		{
			dispatch(eventAfterRowSelected, new DataBookEvent(this, ChangedType.AFTER_ROW_SELECTED));
		}

		dispatch(eventAfterReload, new DataBookEvent(this, ChangedType.AFTER_RELOAD));

		notifyRepaintControls();
	}

	/**
	 * {@inheritDoc}
	 * All rows are in memory.
	 */
	public void fetchAll()
	{
	}

	/**
	 * {@inheritDoc}
	 */
	public void setFilter(ICondition pFilter) throws ModelException
	{
		cFilter = pFilter;

		if (bOpen)
		{
			applyFilterAndSort();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public ICondition getFilter()
	{
		return cFilter;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setSort(SortDefinition pSort) throws ModelException
	{
		sdSort = pSort;

		if (bOpen)
		{
			applyFilterAndSort();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public int searchNext(ICondition pCondition)
	{
		for (int i = 0; i < liVisible.size(); i++)
		{
			if (pCondition.isFulfilled(new DataRow(rowDefinition, liVisible.get(i).oaValues)))
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setReadOnly(boolean pReadOnly)
	{
		bReadOnly = pReadOnly;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setInsertEnabled(boolean pEnabled)
	{
		bInsertEnabled = pEnabled;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setDeleteEnabled(boolean pEnabled)
	{
		bDeleteEnabled = pEnabled;
	}

	/**
	 * {@inheritDoc}
	 */
	public EventHandler<IDataBookListener> eventAfterReload()
	{
		return eventAfterReload;
	}

	/**
	 * {@inheritDoc}
	 */
	public EventHandler<IDataBookListener> eventAfterRowSelected()
	{
		return eventAfterRowSelected;
	}

	//****************************************************************
	// Overwritten methods
	//****************************************************************

	/**
	 * {@inheritDoc}
	 * Changes the selected row, which keeps its values from before the first change until it
	 * is saved or restored.
	 */
	@Override
	public void setValues(String[] pColumnNames, Object[] pValues) throws ModelException
	{
		MemRow row = getSelectedMemRow();

		checkEnabled(row.bInserting || bUpdateEnabled);

		if (!row.bInserting && row.oaOriginal == null)
		{
			row.oaOriginal = Arrays.copyOf(oaValues, rowDefinition.getColumnCount());
		}

		try
		{
			super.setValues(pColumnNames, pValues);
		}
		finally
		{
			row.oaValues = oaValues;

			if (Arrays.deepEquals(row.oaOriginal, Arrays.copyOf(oaValues, rowDefinition.getColumnCount())))
			{
				row.oaOriginal = null;
			}
		}
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Sets the row definition.
	 *
	 * @param pRowDefinition the row definition
	 */
	public void setRowDefinition(RowDefinition pRowDefinition)
	{
		rowDefinition = pRowDefinition;
	}

	/**
	 * Replaces all rows with stored rows, e.g. rows fetched from a storage. The next
	 * {@link #reload()} of this class applies the filter and sort to them.
	 *
	 * @param pRows the values of each row, in the order of the columns
	 */
	protected void setStoredRows(List<Object[]> pRows)
	{
		liRows.clear();

		for (Object[] oaValues : pRows)
		{
			liRows.add(new MemRow(oaValues));
		}
	}

	/**
	 * Creates a row of <code>null</code> values, not part of the book.
	 *
	 * @param pColumnNames the columns of the row, <code>null</code> for all
	 * @return the row
	 * @throws ModelException if a column doesn't exist
	 */
	public IDataRow createEmptyDataRow(String[] pColumnNames) throws ModelException
	{
		if (pColumnNames == null)
		{
			return new DataRow(rowDefinition);
		}

		RowDefinition rdColumns = new RowDefinition();

		for (String sColumnName : pColumnNames)
		{
			rdColumns.addColumnDefinition(rowDefinition.getColumnDefinition(sColumnName));
		}

		return new DataRow(rdColumns);
	}

	/**
	 * Deletes all rows.
	 *
	 * @throws ModelException if deleting isn't allowed or fails
	 */
	public void deleteAllRows() throws ModelException
	{
		while (!liVisible.isEmpty())
		{
			select(0);
			delete();
		}
	}

	/**
	 * Gets whether the book is open.
	 *
	 * @return <code>true</code> if open
	 */
	public boolean isOpen()
	{
		return bOpen;
	}

	/**
	 * Sets which row is selected after a reload.
	 *
	 * @param pSelectionMode the mode
	 */
	public void setSelectionMode(SelectionMode pSelectionMode)
	{
		selectionMode = pSelectionMode;
	}

	/**
	 * Sets whether rows can be changed.
	 *
	 * @param pEnabled <code>true</code> to allow changes
	 */
	public void setUpdateEnabled(boolean pEnabled)
	{
		bUpdateEnabled = pEnabled;
	}

	/**
	 * Gets the handler called after a row was inserted, before it is saved.
	 *
	 * @return the handler
	 */
	public EventHandler<IDataBookListener> eventAfterInserting()
	{
		return eventAfterInserting;
	}

	/**
	 * Gets the handler called before an inserted row is stored.
	 *
	 * @return the handler
	 */
	public EventHandler<IDataBookListener> eventBeforeInserted()
	{
		return eventBeforeInserted;
	}

	/**
	 * Gets the handler called after an inserted row was stored.
	 *
	 * @return the handler
	 */
	public EventHandler<IDataBookListener> eventAfterInserted()
	{
		return eventAfterInserted;
	}

	/**
	 * Gets the handler called before a changed row is stored.
	 *
	 * @return the handler
	 */
	public EventHandler<IDataBookListener> eventBeforeUpdated()
	{
		return eventBeforeUpdated;
	}

	/**
	 * Gets the handler called before a row is deleted.
	 *
	 * @return the handler
	 */
	public EventHandler<IDataBookListener> eventBeforeDeleted()
	{
		return eventBeforeDeleted;
	}

	/**
	 * Gets the handler called after a row was deleted.
	 *
	 * @return the handler
	 */
	public EventHandler<IDataBookListener> eventAfterDeleted()
	{
		return eventAfterDeleted;
	}

	/**
	 * Gets the handler called after the changes of a row were undone.
	 *
	 * @return the handler
	 */
	public EventHandler<IDataBookListener> eventAfterRestore()
	{
		return eventAfterRestore;
	}

	/**
	 * Selects a row without telling the listeners.
	 *
	 * @param pRow the row index, -1 for none
	 */
	private void select(int pRow)
	{
		iSelectedRow = pRow;
		oaValues = pRow >= 0 ? liVisible.get(pRow).oaValues : new Object[0];
	}

	/**
	 * Removes a row and selects the row at its place, or the last one.
	 *
	 * @param pRow the row
	 * @throws ModelException if a listener fails
	 */
	private void remove(MemRow pRow) throws ModelException
	{
		liRows.remove(pRow);
		liVisible.remove(pRow);

		select(Math.min(iSelectedRow, liVisible.size() - 1));

		dispatch(eventAfterRowSelected, new DataBookEvent(this, ChangedType.AFTER_ROW_SELECTED));
	}

	/**
	 * Gets the selected row.
	 *
	 * @return the row
	 * @throws ModelException if no row is selected
	 */
	private MemRow getSelectedMemRow() throws ModelException
	{
		if (iSelectedRow < 0)
		{
			throw new ModelException("No selected row in data book '" + sName + "'!");
		}

		return liVisible.get(iSelectedRow);
	}

	/**
	 * Checks that the book is open and the change is allowed.
	 *
	 * @param pEnabled whether the kind of change is enabled
	 * @throws ModelException if not
	 */
	private void checkEnabled(boolean pEnabled) throws ModelException
	{
		if (!bOpen || bReadOnly || !pEnabled)
		{
			throw new ModelException("Data book '" + sName + "' isn't open or doesn't allow this change!");
		}
	}

	/**
	 * Compares two values, <code>null</code> first.
	 *
	 * @param pValue1 the first value
	 * @param pValue2 the second value
	 * @return the comparison
	 */
	@SuppressWarnings("unchecked")
	private static int compare(Object pValue1, Object pValue2)
	{
		if (pValue1 == null || pValue2 == null)
		{
			return pValue1 == pValue2 ? 0 : pValue1 == null ? -1 : 1;
		}

		return ((Comparable<Object>)pValue1).compareTo(pValue2);
	}

	//****************************************************************
	// Inner classes
	//****************************************************************

	/**
	 * A row of the book with its state.
	 */
	private static final class MemRow
	{
		/** the values. */
		private Object[] oaValues;

		/** the values before the first unsaved change, <code>null</code> if unchanged. */
		private Object[] oaOriginal;

		/** whether the row was inserted and isn't saved. */
		private boolean bInserting;

		/**
		 * Creates a row.
		 *
		 * @param pValues the values
		 */
		private MemRow(Object[] pValues)
		{
			oaValues = pValues;
		}

		/**
		 * Gets a value.
		 *
		 * @param pIndex the column index
		 * @return the value
		 */
		private Object getValue(int pIndex)
		{
			return pIndex < oaValues.length ? oaValues[pIndex] : null;
		}

		/**
		 * Gets the stored values.
		 *
		 * @return the values before the unsaved changes
		 */
		private Object[] getOriginal()
		{
			return oaOriginal != null ? oaOriginal : oaValues;
		}

	}	// MemRow

}	// MemDataBook
