package com.obnodor.visionx.persist;

import java.util.List;

import com.obnodor.rad.model.mem.MemDataBook;
import com.obnodor.util.xml.XmlNode;
import com.obnodor.visionx.server.AppManager;

import jvx.rad.model.ColumnDefinition;
import jvx.rad.model.ModelException;
import jvx.rad.model.RowDefinition;
import jvx.rad.model.datatype.StringDataType;
import jvx.rad.model.event.DataBookEvent;

/**
 * The data sources of the applications: one row for each <code>/application/datasource/db</code>
 * node of an application's <code>config.xml</code>, with its attribute <code>name</code> and the
 * elements <code>url</code>, <code>username</code>, <code>password</code> and
 * <code>securitymanager</code> (<code>Y</code> for the database of the security manager).
 * Reading them needs no build of the application.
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
			pDataBook.setValues(COLUMNS, new Object[] {pManager.getApplicationName(), nodSource.getNodeValue("name"), nodSource.getNodeValue("url"),
													   nodSource.getNodeValue("username"), nodSource.getNodeValue("password"), nodSource.getNodeValue("securitymanager")});
		}
	}

	/**
	 * The data sources are changed in the application's configuration only.
	 *
	 * @param pManager the application
	 * @param pEvent the event
	 */
	@Override
	protected void insert(AppManager pManager, DataBookEvent pEvent)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * The data sources are changed in the application's configuration only.
	 *
	 * @param pManager the application
	 * @param pEvent the event
	 */
	@Override
	protected void update(AppManager pManager, DataBookEvent pEvent)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * The data sources are changed in the application's configuration only.
	 *
	 * @param pManager the application
	 * @param pEvent the event
	 */
	@Override
	protected void delete(AppManager pManager, DataBookEvent pEvent)
	{
		throw new UnsupportedOperationException();
	}

}	// DataSourceStorage
