package com.obnodor.visionx.persist;

import com.obnodor.rad.model.mem.MemDataBook;
import com.obnodor.util.type.FileUtil;
import com.obnodor.util.type.StringUtil;
import com.obnodor.util.xml.XmlNode;
import com.obnodor.util.xml.XmlWorker;
import com.obnodor.visionx.server.AppManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

import jvx.rad.model.ColumnDefinition;
import jvx.rad.model.ColumnView;
import jvx.rad.model.IDataBook;
import jvx.rad.model.ModelException;
import jvx.rad.model.RowDefinition;
import jvx.rad.model.datatype.IDataType;
import jvx.rad.model.datatype.StringDataType;
import jvx.rad.model.event.DataBookEvent;

/**
 * Abstract base class for flat XML file storages.
 */
public abstract class AbstractFlatXmlStorage extends AbstractManagedStorage
{

	private String fileName;

	/**
	 * Column name to node path. Insertion order fixes the column order of the row definition and
	 * the write order of nodes.
	 */
	private Map<String, String> columnNodePaths = new LinkedHashMap<String, String>();

	/**
	 * Only contains() is used on this list, so adding a column twice changes nothing.
	 */
	private List<String> attributeColumns = new ArrayList<String>();

	private Map<String, IDataType> dataTypes = new LinkedHashMap<String, IDataType>();

	/**
	 * When false, empty or null values remove their node instead of writing an empty one.
	 */
	private boolean writeEmpty = true;

	/**
	 * Creates a new instance of <code>AbstractFlatXmlStorage</code> to store data in the
	 * specified file, relative to the application directory.
	 * @param pFileName Name of the XML file to store data in (relative path).
	 */
	protected AbstractFlatXmlStorage(String pFileName)
	{
		fileName = pFileName;
	}

	/**
	 * {@inheritDoc}
	 * <p/>
	 * Default implementation that empties the entire table.
	 */
	@Override
	public void delete(AppManager pManager, DataBookEvent pEvent) throws ModelException
	{
		File fileXml = getFile(pManager);

		// A missing file means there is nothing to delete, and no file is created.
		if (fileXml.exists())
		{
			try
			{
				// Note: Maybe we can use the event to only delete values changed to null (don't write
				//       nodes with attributeValues == AttributeValue.Null / MemDataRow#isSet() == false)?

				XmlNode documentOriginal = new XmlWorker().read(fileXml);

				// Remove all nodes within managed paths.
				for (String nodePath : columnNodePaths.values())
				{
					// Every mapped path is removed, whatever row the event carries.
					documentOriginal.removeNode(nodePath);
				}

				// Write the changed document.
				new XmlWorker().write(fileXml, documentOriginal);
			}
			catch (Exception e)
			{
				throw new ModelException("Failed to delete from the XML file: " + fileXml.toString() , e);
			}
		}

	}

	/**
	 * Returns the row definition with the application id as primary key and one column
	 * for each mapping.
	 * @return Row definition of this storage.
	 * @throws ModelException If no mappings have been defined.
	 */
	public RowDefinition getRowDefinition() throws ModelException
	{
		if (columnNodePaths.isEmpty())
		{
			throw new ModelException("No mappings have been defined.");
		}

		RowDefinition rowDef = new RowDefinition();

		// APPL_ID is always the first column and the only key; mapped columns follow in mapping
		// order.
		rowDef.addColumnDefinition(new ColumnDefinition("APPL_ID", new StringDataType()));

		for (String columnName : columnNodePaths.keySet())
		{
			rowDef.addColumnDefinition(new ColumnDefinition(columnName, getDataType(columnName)));
		}

		rowDef.setPrimaryKeyColumnNames(new String[] {"APPL_ID"});
		rowDef.setColumnView(null, new ColumnView(rowDef));

		return rowDef;
	}

	/**
	 * {@inheritDoc}
	 * <p/>
	 * Only one row is allowed with this storage.
	 */
	@Override
	public void insert(AppManager pManager, DataBookEvent pEvent) throws ModelException
	{
		// Two or more rows are refused, so the file never holds more than one record.
		if (pEvent.getChangedDataBook().getRowCount() >= 2)
		{
			throw new ModelException("There can only be one or no row with this storage.");
		}

		// An insert is written exactly like an update.
		update(pManager, pEvent);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void update(AppManager pManager, DataBookEvent pEvent) throws ModelException
	{
		save(pManager, pEvent.getChangedDataBook());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadData(AppManager pManager, MemDataBook pDataBook) throws ModelException
	{

		File fileXml = getFile(pManager);

		// Without a file the application gets no row at all, not a row of nulls.
		if (fileXml.exists())
		{
			pDataBook.insert(false);

			// APPL_ID is set before reading, so the key is present even if no mapped node exists.
			setValue(pDataBook, "APPL_ID", pManager.getApplicationName());

			try
			{
				XmlNode documentOriginal = new XmlWorker().read(fileXml);

				for (Map.Entry<String, String> entry : columnNodePaths.entrySet())
				{
					XmlNode cfgNode = documentOriginal.getNode(entry.getValue());

					// A missing node leaves its column null.
					if (cfgNode != null)
					{
						setValue(pDataBook, entry.getKey(), cfgNode.getValue());
					}

				}
			}
			catch (Exception e)
			{
				throw new ModelException("Failed to read from XML file: " + fileXml.toString() , e);
			}

			// Commits the inserted row so it is not left as a pending change.
			pDataBook.saveAllRows();
		}


	}

	/**
	 * Returns the XML file. May not exist.
	 * <p/>
	 * Default implementation creates file from {@link AppManager#getApplicationZone()} and the value of
	 * {@link #AbstractFlatXmlStorage(String)}.
	 * @param pManager Application manager of the current change event.
	 * @return XML file with data.
	 */
	protected File getFile(AppManager pManager)
	{
		return new File(pManager.getApplicationZone().getDirectory(), fileName);
	}

	// TODO: Type safety for write?
	// TODO: Type safety for read?

	/**
	 * Sets a value in the specified data book.
	 * 
	 * @param dataBook the data book
	 * @param columnName the column name
	 * @param value the value
	 * @throws ModelException if setting the value fails
	 */
	protected void setValue(IDataBook dataBook, String columnName, Object value) throws ModelException
	{
		dataBook.setValue(columnName, value);
	}

	/**
	 * Maps the specified column to a path, starting in the document root. E.g. <code>{ column: "artifactId", path: "project/artifactId" }</code> would
	 * fill the column with the node value of the relative path <code>project/artifactId</code>. Note that each column only has one path, with later calls
	 * for the same column overriding the current path.
	 * @param pColumnName Name of the target column.
	 * @param pNodePath Relative path to an XML node, starting at the document root, e.g. <code>project/artifactId</code>.
	 */
	protected void addMapping(String pColumnName, String pNodePath)
	{
		if (StringUtil.isEmpty(pColumnName))
		{
			throw new IllegalArgumentException("The column name can't be null or empty.");
		}
		if (StringUtil.isEmpty(pNodePath))
		{
			throw new IllegalArgumentException("The node path can't be null or empty.");
		}

		// Re-mapping a column replaces its path but keeps the column's original position in the
		// map.
		columnNodePaths.put(pColumnName, pNodePath);
	}

	/**
	 * Converts the column into an XML attribute instead of an XML element (this is set on the column when writing the data).
	 * Note that this has no influenece on the reading of the data (see {@link #addMapping(String, String)}).
	 * @param pColumnName Name of the column. Must have been added already through {@link #addMapping(String, String)}.
	 */
	protected void addAttributeColumn(String pColumnName)
	{
		// addMapping must be called for the column before it can become an attribute.
		if (!columnNodePaths.containsKey(pColumnName))
		{
			throw new IllegalArgumentException("The column name doesn't exist in mappings.");
		}

		attributeColumns.add(pColumnName);
	}

	/**
	 * Sets whether to null values should be written as empty nodes. Defaults to <code>true</code>.
	 * @param pWriteEmpty Whether to write empty values.
	 */
	protected void setWriteEmpty(boolean pWriteEmpty)
	{
		writeEmpty = pWriteEmpty;
	}

	// TODO: Make all data types map to one specific type like String or Object?
	/**
	 * Sets or removes (<code>null</code>) the data type to check input against. This type must also be used to
	 * convert the column in for example a {@link #getRowDefinition()}.
	 * @param pColumnName Name of the column.
	 * @param pDataType Type to check inputs against.
	 */
	protected void setDataType(String pColumnName, IDataType pDataType)
	{
		if (pDataType == null)
		{
			dataTypes.remove(pColumnName);
		}
		else
		{
			dataTypes.put(pColumnName, pDataType);
		}
	}

	/**
	 * Returns the data type for the specified column. Set through {@link #setDataType(String, IDataType)}.
	 * @param pColumnName Name of the column.
	 * @return Data type registered or {@link StringDataType} if none.
	 */
	protected IDataType getDataType(String pColumnName)
	{
		IDataType type = dataTypes.get(pColumnName);

		if (type != null)
		{
			return type;
		}
		else
		{
			// A new StringDataType is returned on each call for unregistered columns.
			return new StringDataType();
		}
	}

	/**
	 * Writes the changes to the specified XML file.
	 * @param pAppManager Application manager of the current change event.
	 * @param pDataBook Changes to write.
	 * @throws ModelException If something went wrong.
	 */
	@SuppressWarnings("unchecked")
	protected void save(AppManager pAppManager, IDataBook pDataBook) throws ModelException
	{
		File fileXml = getFile(pAppManager);

		XmlNode documentOriginal = null;

		try
		{

			// Read if a value already exists.
			if (fileXml.exists())
			{
				documentOriginal = new XmlWorker().read(fileXml);
			}
			else
			{
				// Create a fresh XML document.
				try
				{
					// The empty file exists from here on; if nothing is written it is deleted
					// again at the end.
					fileXml.createNewFile();
				}
				catch (IOException e)
				{
					throw new ModelException("XML file does not exist and could not be created.", e);
				}

				// TODO: Add encoding?
				documentOriginal = XmlNode.createXmlDeclaration();
			}

			for (Map.Entry<String, String> entry : columnNodePaths.entrySet())
			{
				final String path = entry.getValue();
				final String value = pDataBook.getValueAsString(entry.getKey());

				final XmlNode cfg = documentOriginal.getNode(path);

				if (!writeEmpty && StringUtil.isEmpty(value))
				{
					if (cfg != null)
					{
						XmlNode node = cfg.getParent();

						cfg.removeFromParent();

						// Clean up empty parent nodes (move upward).

						while (node != null && !node.equals(documentOriginal))
						{
							XmlNode parent = node.getParent();

							if (node.size() == 0)
							{
								node.removeFromParent();
							}

							node = parent;
						}
					}

					// Empty values skip the attribute conversion below.
					continue;
				}

				// Update value if exists or add node.

				if (cfg != null)
				{
					cfg.setValue(value);
				}
				else
				{
					documentOriginal.insertNode(path, value);
				}

				if (attributeColumns.contains(entry.getKey()))
				{
					// Read again because the node may only just have been inserted.
					final XmlNode cfgNew = documentOriginal.getNode(path);

					// Only a node that is no attribute yet needs converting.
					if (cfgNew.getType() != Node.ATTRIBUTE_NODE)
					{
						// Replace the element with an attribute node.
						cfgNew.getParent().setNode(cfgNew.getName(), new XmlNode(Node.ATTRIBUTE_NODE, cfgNew.getName(), cfgNew.getValue()));
					}
				}

			}

			if (documentOriginal.getNodes().size() > 2) // Delete the file if only the basic empty document remains.
			{
				new XmlWorker().write(fileXml, documentOriginal);
			}
			else
			{
				FileUtil.delete(fileXml);
			}
		}
		catch (Exception e)
		{
			throw new ModelException("Failed to write to XML file: " + fileXml.toString() , e);
		}
	}
}
