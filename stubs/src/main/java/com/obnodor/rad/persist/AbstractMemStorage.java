/*
 * Stand-in for the framework's AbstractMemStorage (the maker's framework cannot be had).
 */
package com.obnodor.rad.persist;

import java.util.ArrayList;
import java.util.List;

import com.obnodor.rad.model.mem.MemDataBook;
import com.obnodor.util.log.LoggerFactory;

import jvx.rad.model.ColumnDefinition;
import jvx.rad.model.ModelException;
import jvx.rad.model.RowDefinition;
import jvx.rad.model.SortDefinition;
import jvx.rad.model.condition.Equals;
import jvx.rad.model.condition.ICondition;
import jvx.rad.model.datatype.BigDecimalDataType;
import jvx.rad.model.event.DataBookEvent;
import jvx.rad.persist.ColumnMetaData;
import jvx.rad.persist.DataSourceException;
import jvx.rad.persist.MetaData;
import jvx.rad.type.bean.Bean;
import jvx.rad.type.bean.IBean;

/**
 * A storage that serves its rows from an in-memory book. The subclass defines the columns,
 * loads the rows of each fetch into the book and writes each inserted, updated or deleted
 * row, which is the selected row of the book handed in the event. A write that throws is
 * undone in the book.
 */
public abstract class AbstractMemStorage extends AbstractCachedStorage
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the book with the loaded rows. */
	private MemDataBook mdbData;

	/** the sort of a fetch without sort. */
	private SortDefinition sdDefault;

	//****************************************************************
	// Abstract methods
	//****************************************************************

	/**
	 * Gets the columns of the storage.
	 *
	 * @return the row definition
	 * @throws ModelException if it can't be created
	 */
	public abstract RowDefinition getRowDefinition() throws ModelException;

	/**
	 * Loads the rows of a fetch into the book.
	 *
	 * @param pDataBook the book
	 * @param pFilter the filter of the fetch
	 * @throws ModelException if loading fails
	 */
	public abstract void loadData(MemDataBook pDataBook, ICondition pFilter) throws ModelException;

	/**
	 * Writes an inserted row.
	 *
	 * @param pEvent the event with the book
	 * @throws ModelException if writing fails
	 */
	public abstract void insert(DataBookEvent pEvent) throws ModelException;

	/**
	 * Writes an updated row.
	 *
	 * @param pEvent the event with the book and the row before the change
	 * @throws ModelException if writing fails
	 */
	public abstract void update(DataBookEvent pEvent) throws ModelException;

	/**
	 * Deletes a row.
	 *
	 * @param pEvent the event with the book
	 * @throws ModelException if deleting fails
	 */
	public abstract void delete(DataBookEvent pEvent) throws ModelException;

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public List<Object[]> fetch(ICondition pFilter, SortDefinition pSort, int pFromRow, int pMinimumRowCount) throws DataSourceException
	{
		try
		{
			setWriteEnabled(false);

			try
			{
				loadData(mdbData, pFilter);

				// the loaded rows are the stored ones, not new rows to write
				mdbData.saveAllRows();
			}
			finally
			{
				setWriteEnabled(true);
			}

			mdbData.setSort(pSort != null ? pSort : sdDefault);

			List<Object[]> liRows = new ArrayList<Object[]>();

			for (int i = pFromRow; i < mdbData.getRowCount(); i++)
			{
				liRows.add(mdbData.getDataRow(i).getValues(null));
			}

			liRows.add(null);

			return liRows;
		}
		catch (ModelException me)
		{
			throw new DataSourceException(me.getMessage(), me);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Object[] insert(Object[] pDataRow) throws DataSourceException
	{
		try
		{
			mdbData.insert(false);
			mdbData.setValues(null, pDataRow);

			return save();
		}
		catch (ModelException me)
		{
			throw new DataSourceException(me.getMessage(), me);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Object[] update(Object[] pOldDataRow, Object[] pNewDataRow) throws DataSourceException
	{
		try
		{
			select(pOldDataRow);

			mdbData.setValues(null, pNewDataRow);

			return save();
		}
		catch (ModelException me)
		{
			throw new DataSourceException(me.getMessage(), me);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void delete(Object[] pDeleteDataRow) throws DataSourceException
	{
		try
		{
			select(pDeleteDataRow);

			mdbData.delete();
		}
		catch (ModelException me)
		{
			throw new DataSourceException(me.getMessage(), me);
		}
	}

	//****************************************************************
	// Overwritten methods
	//****************************************************************

	/**
	 * {@inheritDoc}
	 * Built from the row definition.
	 */
	@Override
	protected MetaData createMetaData() throws DataSourceException
	{
		try
		{
			RowDefinition rowDef = getRowDefinition();
			MetaData metaData = new MetaData();

			for (int i = 0; i < rowDef.getColumnCount(); i++)
			{
				ColumnDefinition colDef = rowDef.getColumnDefinition(i);
				ColumnMetaData colMeta = new ColumnMetaData(colDef.getName());

				colMeta.setTypeIdentifier(colDef.getDataType().getTypeIdentifier());
				colMeta.setNullable(colDef.isNullable());
				colMeta.setAllowedValues(colDef.getAllowedValues());

				if (colDef.getDataType() instanceof BigDecimalDataType)
				{
					colMeta.setPrecision(((BigDecimalDataType)colDef.getDataType()).getPrecision());
					colMeta.setScale(((BigDecimalDataType)colDef.getDataType()).getScale());
				}

				metaData.addColumnMetaData(colMeta);
			}

			metaData.setPrimaryKeyColumnNames(rowDef.getPrimaryKeyColumnNames());

			return metaData;
		}
		catch (ModelException me)
		{
			throw new DataSourceException("Can't create the metadata!", me);
		}
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Opens the storage: creates its book and its metadata.
	 *
	 * @throws DataSourceException if the columns can't be defined
	 */
	public void open() throws DataSourceException
	{
		try
		{
			mdbData = new MemDataBook(getRowDefinition());
			mdbData.setName(getClass().getSimpleName());
			mdbData.open();

			mdbData.eventBeforeInserted().addListener(this::insert);
			mdbData.eventBeforeUpdated().addListener(this::update);
			mdbData.eventBeforeDeleted().addListener(this::delete);

			getMetaData();
		}
		catch (ModelException me)
		{
			throw new DataSourceException("Can't open the storage!", me);
		}
	}

	/**
	 * Closes the storage and drops the loaded rows.
	 */
	public void close()
	{
		if (mdbData != null)
		{
			mdbData.close();
		}
	}

	/**
	 * Gets the book with the loaded rows.
	 *
	 * @return the book
	 */
	public MemDataBook getDataBook()
	{
		return mdbData;
	}

	/**
	 * Sets the sort of a fetch without sort.
	 *
	 * @param pSort the sort
	 */
	public void setDefaultSort(SortDefinition pSort)
	{
		sdDefault = pSort;
	}

	/**
	 * Fetches rows as beans with the column names as keys.
	 *
	 * @param pFilter the filter, <code>null</code> for all rows
	 * @param pSort the sort, <code>null</code> for the default sort
	 * @param pFromRow the index of the first row
	 * @param pMinimumRowCount the minimum number of rows, -1 for all
	 * @return the beans
	 * @throws DataSourceException if the rows can't be fetched
	 */
	public List<IBean> fetchBean(ICondition pFilter, SortDefinition pSort, int pFromRow, int pMinimumRowCount) throws DataSourceException
	{
		String[] saNames = mdbData.getRowDefinition().getColumnNames();
		List<IBean> liBeans = new ArrayList<IBean>();

		for (Object[] oaRow : fetch(pFilter, pSort, pFromRow, pMinimumRowCount))
		{
			if (oaRow != null)
			{
				Bean bean = new Bean();

				for (int i = 0; i < saNames.length; i++)
				{
					bean.put(saNames[i], oaRow[i]);
				}

				liBeans.add(bean);
			}
		}

		return liBeans;
	}

	/**
	 * Logs debug information.
	 *
	 * @param pInfo the parts of the message
	 */
	protected void debug(Object... pInfo)
	{
		LoggerFactory.getInstance(getClass()).debug(pInfo);
	}

	/**
	 * Logs information.
	 *
	 * @param pInfo the parts of the message
	 */
	protected void info(Object... pInfo)
	{
		LoggerFactory.getInstance(getClass()).info(pInfo);
	}

	/**
	 * Logs an error.
	 *
	 * @param pInfo the parts of the message
	 */
	protected void error(Object... pInfo)
	{
		LoggerFactory.getInstance(getClass()).error(pInfo);
	}

	/**
	 * Saves the selected row of the book, which writes it, and undoes it if that fails.
	 *
	 * @return the stored values
	 * @throws ModelException if writing fails
	 */
	private Object[] save() throws ModelException
	{
		try
		{
			mdbData.saveSelectedRow();
		}
		catch (ModelException | RuntimeException e)
		{
			mdbData.restoreSelectedRow();

			throw e;
		}

		return mdbData.getValues(null);
	}

	/**
	 * Selects the loaded row with the primary key of the given values, or with all values if
	 * there is no key.
	 *
	 * @param pDataRow the values
	 * @throws ModelException if no such row is loaded
	 */
	private void select(Object[] pDataRow) throws ModelException
	{
		RowDefinition rowDef = mdbData.getRowDefinition();
		String[] saKey = rowDef.getPrimaryKeyColumnNames() != null ? rowDef.getPrimaryKeyColumnNames() : rowDef.getColumnNames();

		ICondition condition = null;

		for (String sColumn : saKey)
		{
			Equals equals = new Equals(sColumn, pDataRow[rowDef.getColumnDefinitionIndex(sColumn)]);

			condition = condition == null ? equals : condition.and(equals);
		}

		int iRow = mdbData.searchNext(condition);

		if (iRow < 0)
		{
			throw new ModelException("The row isn't loaded!");
		}

		mdbData.setSelectedRow(iRow);
	}

	/**
	 * Sets whether changes of the book are written.
	 *
	 * @param pEnabled <code>true</code> to write them
	 */
	private void setWriteEnabled(boolean pEnabled)
	{
		mdbData.eventBeforeInserted().setDispatchEventsEnabled(pEnabled);
		mdbData.eventBeforeUpdated().setDispatchEventsEnabled(pEnabled);
		mdbData.eventBeforeDeleted().setDispatchEventsEnabled(pEnabled);
	}

}	// AbstractMemStorage
