/*
 * Stand-in for the framework's RemoteDataBook (the maker's framework cannot be had).
 */
package com.obnodor.rad.model.remote;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import com.obnodor.rad.model.mem.MemDataBook;

import jvx.rad.model.ColumnDefinition;
import jvx.rad.model.IDataBook;
import jvx.rad.model.IDataSource;
import jvx.rad.model.ModelException;
import jvx.rad.model.RowDefinition;
import jvx.rad.model.condition.Equals;
import jvx.rad.model.condition.ICondition;
import jvx.rad.model.datatype.BigDecimalDataType;
import jvx.rad.model.datatype.BinaryDataType;
import jvx.rad.model.datatype.BooleanDataType;
import jvx.rad.model.datatype.IDataType;
import jvx.rad.model.datatype.LongDataType;
import jvx.rad.model.datatype.ObjectDataType;
import jvx.rad.model.datatype.StringDataType;
import jvx.rad.model.event.DataBookEvent;
import jvx.rad.model.reference.ReferenceDefinition;
import jvx.rad.persist.ColumnMetaData;
import jvx.rad.persist.MetaData;

/**
 * An in-memory book over the server storage of the same name: open adds the storage's
 * columns to the columns defined before, reload fetches the rows (of the master's selected
 * row, with a master reference), and saving or deleting a row writes it to the storage.
 */
public class RemoteDataBook extends MemDataBook
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the reference to the master book, or <code>null</code>. */
	private ReferenceDefinition rdMasterReference;

	/** the reference of the root rows of a tree, whose master reference is the book itself. */
	private ReferenceDefinition rdRootReference;

	/** the storage's column names, in the storage's order. */
	private String[] saStorageColumns;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a book.
	 */
	public RemoteDataBook()
	{
		eventBeforeInserted().addListener(pEvent -> setValues(saStorageColumns, (Object[])call("insert", (Object)getValues(saStorageColumns))));
		eventBeforeUpdated().addListener(pEvent -> setValues(saStorageColumns,
				(Object[])call("update", pEvent.getOriginalDataRow().getValues(saStorageColumns), getValues(saStorageColumns))));
		eventBeforeDeleted().addListener(pEvent -> call("delete", (Object)pEvent.getOriginalDataRow().getValues(saStorageColumns)));
	}

	//****************************************************************
	// Overwritten methods
	//****************************************************************

	/**
	 * {@inheritDoc}
	 * Adds the storage's columns that are not defined yet.
	 */
	@Override
	public void open() throws ModelException
	{
		if (!isOpen())
		{
			MetaData metaData = (MetaData)call("getMetaData");
			RowDefinition rowDef = getRowDefinition();

			saStorageColumns = metaData.getColumnNames();

			for (String sName : saStorageColumns)
			{
				if (rowDef.getColumnDefinitionIndex(sName) < 0)
				{
					ColumnMetaData colMeta = metaData.getColumnMetaData(sName);
					ColumnDefinition colDef = new ColumnDefinition(sName, createDataType(colMeta));

					colDef.setNullable(colMeta.isNullable());
					colDef.setAllowedValues(colMeta.getAllowedValues());

					rowDef.addColumnDefinition(colDef);
				}
			}

			rowDef.setPrimaryKeyColumnNames(metaData.getPrimaryKeyColumnNames());

			super.open();
		}
	}

	/**
	 * {@inheritDoc}
	 * A new row of a detail book gets the referenced values of the master's selected row.
	 */
	@Override
	public int insert(boolean pBeforeRow) throws ModelException
	{
		int iRow = super.insert(pBeforeRow);

		ReferenceDefinition reference = getReference();

		if (reference != null && reference.getReferencedDataBook().getSelectedRow() >= 0)
		{
			setValues(reference.getColumnNames(), reference.getReferencedDataBook().getValues(reference.getReferencedColumnNames()));
		}

		return iRow;
	}

	/**
	 * {@inheritDoc}
	 * Fetches the rows from the storage first.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void reload() throws ModelException
	{
		RowDefinition rowDef = getRowDefinition();
		List<Object[]> liRows = new ArrayList<Object[]>();

		ReferenceDefinition reference = getReference();

		IDataBook dbMaster = reference != null ? reference.getReferencedDataBook() : null;

		if (dbMaster == null || dbMaster.getSelectedRow() >= 0)
		{
			ICondition condition = null;

			for (int i = 0; dbMaster != null && i < reference.getColumnNames().length; i++)
			{
				Equals equals = new Equals(reference.getColumnNames()[i], dbMaster.getValue(reference.getReferencedColumnNames()[i]));

				condition = condition == null ? equals : condition.and(equals);
			}

			// The sort is always passed as null, and -1 asks the storage for all rows at once. The
			// library's RemoteDataBook fetches in blocks and can leave sorting to the storage.
			// Here all sorting happens in memory, and so does the book's own filter.
			for (Object[] oaStored : (List<Object[]>)call("fetch", condition, null, Integer.valueOf(0), Integer.valueOf(-1)))
			{
				if (oaStored != null)
				{
					Object[] oaValues = new Object[rowDef.getColumnCount()];

					for (int i = 0; i < saStorageColumns.length; i++)
					{
						oaValues[rowDef.getColumnDefinitionIndex(saStorageColumns[i])] = oaStored[i];
					}

					liRows.add(oaValues);
				}
			}
		}

		setStoredRows(liRows);

		super.reload();
	}

	/**
	 * {@inheritDoc}
	 * The book is one of the data source's books.
	 */
	@Override
	public void setDataSource(IDataSource pDataSource)
	{
		super.setDataSource(pDataSource);

		((RemoteDataSource)pDataSource).addDataBook(this);
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Sets the reference to a master book: the book shows the rows whose columns equal the
	 * referenced columns of the master's selected row, and none without a selected row.
	 *
	 * @param pMasterReference the reference
	 */
	public void setMasterReference(ReferenceDefinition pMasterReference)
	{
		rdMasterReference = pMasterReference;

		if (pMasterReference.getReferencedDataBook() != this)
		{
			reloadOnSelection(pMasterReference);
		}
	}

	/**
	 * Sets the reference of the root rows of a tree, whose master reference is the book itself:
	 * the book shows the rows of the root's selected row.
	 *
	 * @param pRootReference the reference
	 */
	public void setRootReference(ReferenceDefinition pRootReference)
	{
		rdRootReference = pRootReference;

		reloadOnSelection(pRootReference);
	}

	/**
	 * Sets whether the rows are sorted in memory. They always are.
	 *
	 * @param pMemSort ignored
	 */
	public void setMemSort(boolean pMemSort)
	{
	}

	/**
	 * Sets whether the rows are filtered in memory. They always are.
	 *
	 * @param pMemFilter ignored
	 */
	public void setMemFilter(boolean pMemFilter)
	{
	}

	/**
	 * Sets the columns whose rows are fetched together. All rows of the master's selected row
	 * are fetched at once anyway.
	 *
	 * @param pColumnNames ignored
	 */
	public void setBlockFetchColumnNames(String[] pColumnNames)
	{
	}

	/**
	 * Reloads the book, if open, when another row of the referenced book is selected.
	 *
	 * @param pReference the reference
	 */
	private void reloadOnSelection(ReferenceDefinition pReference)
	{
		pReference.getReferencedDataBook().eventAfterRowSelected().addListener(pEvent ->
		{
			if (isOpen())
			{
				reload();
			}
		});
	}

	/**
	 * Gets the reference that selects the rows: the master reference, or the root reference of
	 * a tree, whose rows are all rows below the root's selected row.
	 *
	 * @return the reference, <code>null</code> for none
	 */
	private ReferenceDefinition getReference()
	{
		return rdMasterReference != null && rdMasterReference.getReferencedDataBook() == this ? rdRootReference : rdMasterReference;
	}

	/**
	 * Calls a method of the storage.
	 *
	 * @param pMethodName the method name
	 * @param pParams the parameters
	 * @return the result
	 * @throws ModelException if the call fails
	 */
	private Object call(String pMethodName, Object... pParams) throws ModelException
	{
		try
		{
			return ((RemoteDataSource)getDataSource()).getConnection().call(getName(), pMethodName, pParams);
		}
		catch (ModelException me)
		{
			throw me;
		}
		catch (Throwable th)
		{
			throw new ModelException(th.getMessage(), th);
		}
	}

	/**
	 * Creates the data type of a storage column.
	 *
	 * @param pMetaData the column's metadata
	 * @return the data type
	 */
	private static IDataType createDataType(ColumnMetaData pMetaData)
	{
		// Only these five type identifiers get a data type of their own. Any other identifier,
		// such as Types.TIMESTAMP, becomes an ObjectDataType. The library has further data types,
		// among them one for timestamps.
		switch (pMetaData.getTypeIdentifier())
		{
			case Types.VARCHAR:
				return new StringDataType();
			case Types.DECIMAL:
				return new BigDecimalDataType(pMetaData.getPrecision(), pMetaData.getScale());
			case Types.BIGINT:
				return new LongDataType();
			case Types.BOOLEAN:
				return new BooleanDataType();
			case Types.BINARY:
				return new BinaryDataType();
			default:
				return new ObjectDataType();
		}
	}

}	// RemoteDataBook
