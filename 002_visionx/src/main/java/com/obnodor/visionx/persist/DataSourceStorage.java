/*
 * Lists and edits the db data sources in each application's configuration. The per-application
 * hooks of AbstractManagedStorage load one row per db node and turn inserts, updates and deletes
 * into calls of write. write hands the change to AdminStorage.writeNode, with a fresh db node as
 * the template for an insert. The constructor switches automatic building off, as the rows come
 * from the configuration alone.
 */
package com.obnodor.visionx.persist;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Node;

import com.obnodor.rad.model.mem.MemDataBook;
import com.obnodor.util.xml.XmlNode;
import com.obnodor.visionx.server.AppManager;

import jvx.rad.model.ColumnDefinition;
import jvx.rad.model.IDataRow;
import jvx.rad.model.ModelException;
import jvx.rad.model.RowDefinition;
import jvx.rad.model.datatype.StringDataType;
import jvx.rad.model.event.DataBookEvent;

/**
 * The data sources of the applications: one row for each <code>/application/datasource/db</code>
 * node of an application's <code>config.xml</code>, with its attribute <code>name</code> and the
 * elements <code>url</code>, <code>username</code>, <code>password</code> and
 * <code>securitymanager</code> (<code>Y</code> for the database of the security manager).
 * Reading them needs no build of the application; changes are written into the configuration.
 */
public class DataSourceStorage extends AbstractManagedStorage
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** The columns. */
	private static final String[] COLUMNS = {"APPL_ID", "NAME", "URL", "USERNAME", "PASSWORD", "SECURITYMANAGER"};

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the storage.
	 */
	public DataSourceStorage()
	{
		setAutomaticBuildEnabled(false);
	}

	//****************************************************************
	// Overwritten methods
	//****************************************************************

	/**
	 * Gets the row definition: the application, the data source name and its settings.
	 *
	 * @return the row definition
	 * @throws ModelException if the definition could not be created
	 */
	@Override
	public RowDefinition getRowDefinition() throws ModelException
	{
		RowDefinition rowDef = new RowDefinition();

		for (String sColumn : COLUMNS)
		{
			rowDef.addColumnDefinition(new ColumnDefinition(sColumn, new StringDataType()));
		}

		// The key combines application and name, so different applications may use the same data
		// source name.
		rowDef.setPrimaryKeyColumnNames(new String[] {"APPL_ID", "NAME"});

		return rowDef;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadData(AppManager pManager, MemDataBook pDataBook) throws ModelException
	{
		List<XmlNode> liSources;

		try
		{
			// getNodes may return null when no data source is configured; the loop condition below
			// treats that as no rows.
			liSources = pManager.getApplicationZone().getNodes("/application/datasource/db");
		}
		catch (Exception e)
		{
			throw new ModelException("Can't read the data sources of " + pManager.getApplicationName(), e);
		}

		for (int i = 0; liSources != null && i < liSources.size(); i++)
		{
			XmlNode nodSource = liSources.get(i);

			pDataBook.insert(false);
			// APPL_ID comes from the manager, not from the node. The other values follow COLUMNS
			// in order.
			pDataBook.setValues(COLUMNS, new Object[] {pManager.getApplicationName(), nodSource.getNodeValue("name"), nodSource.getNodeValue("url"),
													   nodSource.getNodeValue("username"), nodSource.getNodeValue("password"), nodSource.getNodeValue("securitymanager")});
		}
	}

	/**
	 * Adds the data source to the application's configuration.
	 *
	 * @param pManager the application
	 * @param pEvent the event
	 * @throws ModelException if the configuration can't be written
	 */
	@Override
	protected void insert(AppManager pManager, DataBookEvent pEvent) throws ModelException
	{
		// Like the other two hooks, this only chooses which of the old and new rows to pass to
		// write: null old for an insert, null new for a delete.
		write(pManager, null, pEvent.getChangedDataBook());
	}

	/**
	 * Changes the data source in the application's configuration.
	 *
	 * @param pManager the application
	 * @param pEvent the event
	 * @throws ModelException if the data source isn't configured or the configuration can't be
	 *                        written
	 */
	@Override
	protected void update(AppManager pManager, DataBookEvent pEvent) throws ModelException
	{
		write(pManager, pEvent.getOriginalDataRow(), pEvent.getChangedDataBook());
	}

	/**
	 * Removes the data source from the application's configuration.
	 *
	 * @param pManager the application
	 * @param pEvent the event
	 * @throws ModelException if the data source isn't configured or the configuration can't be
	 *                        written
	 */
	@Override
	protected void delete(AppManager pManager, DataBookEvent pEvent) throws ModelException
	{
		write(pManager, pEvent.getOriginalDataRow(), null);
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Writes a change of a data source into the application's configuration.
	 *
	 * @param pManager the application
	 * @param pOld the data source before, <code>null</code> for an insert
	 * @param pNew the data source after, <code>null</code> for a delete
	 * @throws ModelException if the configuration can't be written
	 */
	private void write(AppManager pManager, IDataRow pOld, IDataRow pNew) throws ModelException
	{
		// This template is used only when writeNode appends a node for an insert. It carries an
		// empty name attribute for the NAME column to fill.
		XmlNode nodSource = new XmlNode("db");
		nodSource.add(new XmlNode(Node.ATTRIBUTE_NODE, "name", null));

		try
		{
			// APPL_ID is dropped from the columns, so NAME becomes the first column, the key
			// writeNode matches on. Values are written to the lower-case children name, url,
			// username, password and securitymanager.
			AdminStorage.writeNode(pManager.getApplicationZone(), "/application/datasource/db", nodSource, pOld, pNew, Arrays.copyOfRange(COLUMNS, 1, COLUMNS.length));
		}
		catch (ModelException me)
		{
			// ModelExceptions such as "isn't configured!" pass unchanged; other errors are wrapped
			// with the application name.
			throw me;
		}
		catch (Exception e)
		{
			throw new ModelException("Can't write the data sources of " + pManager.getApplicationName(), e);
		}
	}

}	// DataSourceStorage
