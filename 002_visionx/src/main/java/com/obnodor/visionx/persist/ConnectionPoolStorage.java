/*
 * Exposes the connection pool settings in config.xml as an editable row, each column mapped to an
 * element under /application/connectionpool. open types the columns as two booleans and three
 * whole numbers. loadData fills in false for missing booleans, and update clears USE_ALIVE_QUERY
 * when it is off before writing.
 */
package com.obnodor.visionx.persist;

import com.obnodor.rad.model.mem.MemDataBook;
import com.obnodor.visionx.server.AppManager;

import java.sql.Types;

import jvx.rad.model.IDataBook;
import jvx.rad.model.ModelException;
import jvx.rad.model.event.DataBookEvent;
import jvx.rad.persist.ColumnMetaData;
import jvx.rad.persist.DataSourceException;

/**
 * The storage to store the configuration of the connection pool.
 */
public class ConnectionPoolStorage extends AbstractFlatXmlStorage
{
	/**
	 * Creates a new instance.
	 */
	public ConnectionPoolStorage()
	{
		super("config.xml");

		setWriteEmpty(false);

		addMapping("ENABLED",					"/application/connectionpool/enabled");
		addMapping("MAX_ACTIVE",			    "/application/connectionpool/maxActive");
		addMapping("MIN_IDLE",			        "/application/connectionpool/minIdle");
		addMapping("USE_ALIVE_QUERY",			"/application/connectionpool/useAliveQuery");
		addMapping("VALIDATION_QUERY",			"/application/connectionpool/validationQuery");
		addMapping("VALIDATION_QUERY_TIMEOUT",	"/application/connectionpool/validationQueryTimeout");

		addAttributeColumn("ENABLED");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void open() throws DataSourceException
	{
		super.open();

		try
		{
			// Types are changed after super.open has built the metadata; a failure is rethrown as
			// a DataSourceException.
			ColumnMetaData metaData = getMetaData().getColumnMetaData("ENABLED");
			metaData.setTypeIdentifier(Types.BOOLEAN);
			metaData.setAllowedValues(new Object[]{Boolean.TRUE, Boolean.FALSE});
			metaData.setNullable(false);
			
			metaData = getMetaData().getColumnMetaData("MAX_ACTIVE");
			// Precision 9 with scale 0 limits these values to whole numbers of up to nine digits.
			metaData.setPrecision(9);
			metaData.setScale(0);
			metaData.setTypeIdentifier(Types.DECIMAL);
			
			metaData = getMetaData().getColumnMetaData("MIN_IDLE");
			metaData.setPrecision(9);
			metaData.setScale(0);
			metaData.setTypeIdentifier(Types.DECIMAL);
			
			metaData = getMetaData().getColumnMetaData("USE_ALIVE_QUERY");
			metaData.setTypeIdentifier(Types.BOOLEAN);
			metaData.setAllowedValues(new Object[]{Boolean.TRUE, Boolean.FALSE});
			metaData.setNullable(false);
			
			metaData = getMetaData().getColumnMetaData("VALIDATION_QUERY_TIMEOUT");
			metaData.setPrecision(9);
			metaData.setScale(0);
			metaData.setTypeIdentifier(Types.DECIMAL);
		}
		catch (ModelException me)
		{
			throw new DataSourceException("Can't change metadata", me);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadData(AppManager manager, MemDataBook dataBook) throws ModelException
	{
		super.loadData(manager, dataBook);

		if (dataBook.getRowCount() > 0)
		{
			// The last row is the one that gets defaults and is saved.
			dataBook.setSelectedRow(dataBook.getRowCount() - 1);

			// Both booleans are not nullable, so absent XML values become false and are saved back
			// right away.
			if (dataBook.getValue("ENABLED") == null)
			{
				dataBook.setValue("ENABLED", Boolean.FALSE);
			}
			
			if (dataBook.getValue("USE_ALIVE_QUERY") == null)
			{
				dataBook.setValue("USE_ALIVE_QUERY", Boolean.FALSE);
			}
			
			dataBook.saveAllRows();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void update(AppManager manager, DataBookEvent event) throws ModelException
	{
		IDataBook dataBook = event.getChangedDataBook();

		//removes the value if the alive query isn't used
		boolean bUseAliveQuery = Boolean.parseBoolean(dataBook.getValueAsString("USE_ALIVE_QUERY"));
		if (!bUseAliveQuery)
		{
			dataBook.setValue("USE_ALIVE_QUERY", null);
		}
		
		super.update(manager, event);
	}
}
