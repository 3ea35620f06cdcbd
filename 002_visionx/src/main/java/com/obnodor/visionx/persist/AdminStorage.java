/*
 * Turns a row source into a storage of the admin model. Each storage is built from its columns, an
 * optional primary key, a reader and an optional writer. getRowDefinition makes every column a
 * string unless setDataType gave it another type. loadData fills the book from the reader and then
 * applies the fetch's condition in memory. insert, update and delete all end in write, which
 * passes the old and the new row to the writer. The static helpers serve other storages:
 * getApplications turns a condition's APPL_ID into application managers, and writeNode applies a
 * row change to repeated configuration nodes.
 */
package com.obnodor.visionx.persist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.obnodor.rad.model.Filter;
import com.obnodor.rad.model.mem.MemDataBook;
import com.obnodor.rad.persist.AbstractMemStorage;
import com.obnodor.rad.server.config.Configuration.ApplicationListOption;
import com.obnodor.rad.server.config.UpToDateConfigFile;
import com.obnodor.util.xml.XmlNode;
import com.obnodor.visionx.server.AppManager;

import jvx.rad.model.ColumnDefinition;
import jvx.rad.model.IDataRow;
import jvx.rad.model.ModelException;
import jvx.rad.model.RowDefinition;
import jvx.rad.model.condition.ICondition;
import jvx.rad.model.datatype.IDataType;
import jvx.rad.model.datatype.StringDataType;
import jvx.rad.model.event.DataBookEvent;
import jvx.rad.persist.DataSourceException;
import jvx.rad.persist.MetaData;

/**
 * A storage of the admin model, defined by its columns and by where its rows come from: a
 * {@link IRowReader} reads the rows of a fetch, a {@link IRowWriter} writes each inserted,
 * changed or deleted row back to that source. Without writer the storage is read-only. The
 * rows are read for the fetch's condition and then filtered with it in memory, so a reader
 * may use the parts of the condition it needs, e.g. the application, and ignore the rest.
 */
public class AdminStorage extends AbstractMemStorage
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the name of the storage. */
	private String sName;

	/** the columns. */
	private String[] saColumns;

	/** the primary key, <code>null</code> for all columns. */
	private String[] saPrimaryKey;

	/** the data types of columns that aren't strings. */
	private Map<String, IDataType> hmpDataTypes = new HashMap<String, IDataType>();

	/** the metadata, once created. */
	private MetaData metaData;

	/** the reader of the rows. */
	private IRowReader reader;

	/** the writer of the rows, <code>null</code> if read-only. */
	private IRowWriter writer;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a storage.
	 *
	 * @param pName the name, for messages
	 * @param pColumns the columns
	 * @param pPrimaryKey the primary key, <code>null</code> for all columns
	 * @param pReader the reader of the rows
	 * @param pWriter the writer of the rows, <code>null</code> if read-only
	 */
	public AdminStorage(String pName, String[] pColumns, String[] pPrimaryKey, IRowReader pReader, IRowWriter pWriter)
	{
		sName = pName;
		saColumns = pColumns;
		saPrimaryKey = pPrimaryKey;
		reader = pReader;
		writer = pWriter;
	}

	//****************************************************************
	// Overwritten methods
	//****************************************************************

	/**
	 * {@inheritDoc}
	 * The metadata is kept by the storage, not by its class: storages of this class differ.
	 */
	@Override
	public MetaData getMetaData() throws DataSourceException
	{
		// The metadata is created on the first call and kept by this instance, so every later call
		// returns the same object.
		if (metaData == null)
		{
			metaData = createMetaData();
		}

		return metaData;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RowDefinition getRowDefinition() throws ModelException
	{
		RowDefinition rowDef = new RowDefinition();

		for (String sColumn : saColumns)
		{
			// A column without an entry in the map falls back to a new StringDataType. For
			// example, after setDataType("COUNT", type) only COUNT gets that type.
			IDataType dataType = hmpDataTypes.get(sColumn);

			rowDef.addColumnDefinition(new ColumnDefinition(sColumn, dataType != null ? dataType : new StringDataType()));
		}

		// saPrimaryKey is passed on as the constructor got it, so it may be null.
		rowDef.setPrimaryKeyColumnNames(saPrimaryKey);

		return rowDef;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void loadData(MemDataBook pDataBook, ICondition pFilter) throws ModelException
	{
		List<Object[]> liRows;

		try
		{
			// The reader gets the whole condition and may use only parts of it. Any exception it
			// throws, checked or not, becomes a ModelException that carries the storage name and
			// the cause.
			liRows = reader.read(pFilter);
		}
		catch (Exception e)
		{
			throw new ModelException("Can't read " + sName + ": " + e.getMessage(), e);
		}

		// The book is reopened without a filter so that every row the reader returns can be
		// inserted. The fetch's condition is set again at the end and filters in memory what the
		// reader didn't narrow down.
		pDataBook.close();
		pDataBook.setFilter(null);
		pDataBook.open();

		for (Object[] oaRow : liRows)
		{
			pDataBook.insert(false);
			// The values are matched by position, so each array from the reader must follow the
			// order of saColumns.
			pDataBook.setValues(saColumns, oaRow);
		}

		pDataBook.saveAllRows();
		// The condition is applied only after all rows are saved.
		pDataBook.setFilter(pFilter);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void insert(DataBookEvent pEvent) throws ModelException
	{
		// An insert passes no old row, so the writer can tell an insert by pOld == null.
		write(null, pEvent.getChangedDataBook());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void update(DataBookEvent pEvent) throws ModelException
	{
		write(pEvent.getOriginalDataRow(), pEvent.getChangedDataBook());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void delete(DataBookEvent pEvent) throws ModelException
	{
		// A delete passes no new row, so the writer can tell a delete by pNew == null.
		write(pEvent.getOriginalDataRow(), null);
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Sets the data type of a column; the others are strings.
	 *
	 * @param pColumn the column
	 * @param pDataType the data type
	 * @return this storage
	 */
	public AdminStorage setDataType(String pColumn, IDataType pDataType)
	{
		// A second call for the same column replaces the earlier type. Returning this lets calls
		// be chained after the constructor.
		hmpDataTypes.put(pColumn, pDataType);

		return this;
	}

	/**
	 * Gets the visible applications that a condition selects with its <code>APPL_ID</code>, all
	 * without one.
	 *
	 * @param pFilter the condition
	 * @return the applications
	 */
	public static List<AppManager> getApplications(ICondition pFilter)
	{
		// Per the method's contract, a condition without an APPL_ID value selects every visible
		// application.
		Object oApplication = Filter.getEqualsValue(pFilter, "APPL_ID");

		List<AppManager> liApplications = new ArrayList<AppManager>();

		for (String sName : AppManager.listApplicationNames(ApplicationListOption.Visible))
		{
			// Names are compared with equals. For example, APPL_ID "demo" keeps only the
			// application "demo", and a value that names no visible application gives an empty
			// list.
			if (oApplication == null || oApplication.equals(sName))
			{
				liApplications.add(AppManager.getInstance(sName));
			}
		}

		return liApplications;
	}

	/**
	 * Writes a changed row into the nodes of a configuration that hold one row each, one child
	 * per column named as the column in lower case. The first column is the key that finds the
	 * node.
	 *
	 * @param pConfiguration the configuration
	 * @param pPath the path of the nodes
	 * @param pNewNode the node that an insert adds
	 * @param pOld the row before, <code>null</code> for an insert
	 * @param pNew the row after, <code>null</code> for a delete
	 * @param pColumns the columns
	 * @throws Exception if the row isn't found or the configuration can't be written
	 */
	public static void writeNode(UpToDateConfigFile pConfiguration, String pPath, XmlNode pNewNode, IDataRow pOld, IDataRow pNew, String[] pColumns) throws Exception
	{
		// A null node list is treated as empty, so the first insert into a configuration without
		// such nodes gets index 0.
		List<XmlNode> liNodes = Objects.requireNonNullElse(pConfiguration.getNodes(pPath), List.<XmlNode>of());
		XmlNode node = null;

		for (XmlNode nodRow : liNodes)
		{
			// The key is the first column, compared with the child node of the same name in lower
			// case. The loop doesn't stop at a match, so if several nodes match, the last one is
			// used.
			if (pOld != null && Objects.equals(pOld.getValue(pColumns[0]), nodRow.getNodeValue(pColumns[0].toLowerCase())))
			{
				node = nodRow;
			}
		}

		// For an insert, pOld is null, so the loop above found nothing. The template node is
		// appended at index count, e.g. "/application/datasource/db(2)" when two nodes exist.
		if (pOld == null)
		{
			node = pNewNode;
			pConfiguration.setNode(pPath + "(" + liNodes.size() + ")", node);
		}
		else if (node == null)
		{
			// An update or delete whose key has no node fails here. write rethrows this
			// ModelException unchanged.
			throw new ModelException(pOld.getValue(pColumns[0]) + " isn't configured!");
		}

		// Every column, key included, is written as a lower-case child of the node. A delete skips
		// this loop because pNew is null.
		for (int i = 0; pNew != null && i < pColumns.length; i++)
		{
			node.setNode(pColumns[i].toLowerCase(), pNew.getValue(pColumns[i]));
		}

		if (pNew == null)
		{
			// A delete detaches the matched node from its parent.
			node.removeFromParent();
		}

		// The configuration is saved after every single row change.
		pConfiguration.save();
	}

	/**
	 * Writes a change with the writer.
	 *
	 * @param pOld the row before, <code>null</code> for an insert
	 * @param pNew the row after, <code>null</code> for a delete
	 * @throws ModelException if the storage is read-only or writing fails
	 */
	private void write(IDataRow pOld, IDataRow pNew) throws ModelException
	{
		// Without a writer, insert, update and delete all fail with this message.
		if (writer == null)
		{
			throw new ModelException(sName + " is read-only!");
		}

		try
		{
			writer.write(pOld, pNew);
		}
		catch (ModelException me)
		{
			throw me;
		}
		catch (Exception e)
		{
			throw new ModelException("Can't write " + sName + ": " + e.getMessage(), e);
		}
	}

	//****************************************************************
	// Inner classes
	//****************************************************************

	/**
	 * Reads the rows of a fetch.
	 */
	@FunctionalInterface
	public interface IRowReader
	{
		/**
		 * Reads the rows.
		 *
		 * @param pFilter the fetch's condition, <code>null</code> for all rows
		 * @return the rows, their values in the order of the columns
		 * @throws Exception if the source can't be read
		 */
		public List<Object[]> read(ICondition pFilter) throws Exception;
	}

	/**
	 * Writes a change back to the source.
	 */
	@FunctionalInterface
	public interface IRowWriter
	{
		/**
		 * Writes a change.
		 *
		 * @param pOld the row before, <code>null</code> for an insert
		 * @param pNew the row after, <code>null</code> for a delete
		 * @throws Exception if the source can't be written
		 */
		public void write(IDataRow pOld, IDataRow pNew) throws Exception;
	}

}	// AdminStorage
