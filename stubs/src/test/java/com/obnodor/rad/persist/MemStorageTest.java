/*
 * Checks, through an in-memory storage that preloads one row, that inserts and updates refused by
 * the storage's update method reach the caller as DataSourceException while the accepted insert is
 * recorded and fetched, and, on a one-column book, that a values-changed listener which overwrites
 * the value it was told about runs once and its value stays.
 */
package com.obnodor.rad.persist;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.obnodor.rad.model.mem.MemDataBook;

import jvx.rad.model.ColumnDefinition;
import jvx.rad.model.ModelException;
import jvx.rad.model.RowDefinition;
import jvx.rad.model.condition.ICondition;
import jvx.rad.model.condition.LikeIgnoreCase;
import jvx.rad.model.datatype.BooleanDataType;
import jvx.rad.model.datatype.StringDataType;
import jvx.rad.model.event.DataBookEvent;
import jvx.rad.persist.DataSourceException;

/**
 * Tests the rules the storages rest on: a refused write is undone in the storage's book, and
 * a value change made by a values-changed listener doesn't re-enter it.
 */
public class MemStorageTest
{
	//****************************************************************
	// Test methods
	//****************************************************************

	/**
	 * An insert and an update that the storage refuses leave the loaded rows as they were.
	 *
	 * @throws Exception if the test fails
	 */
	@Test
	public void testRefusedWriteIsUndone() throws Exception
	{
		List<String> liWritten = new ArrayList<String>();

		AbstractMemStorage storage = new AbstractMemStorage()
		{
			public RowDefinition getRowDefinition() throws ModelException
			{
				RowDefinition rowDef = new RowDefinition();
				rowDef.addColumnDefinition(new ColumnDefinition("ID", new StringDataType()));
				rowDef.addColumnDefinition(new ColumnDefinition("ACTIVE", new BooleanDataType()));
				rowDef.setPrimaryKeyColumnNames(new String[] {"ID"});

				return rowDef;
			}

			public void loadData(MemDataBook pDataBook, ICondition pFilter) throws ModelException
			{
				if (pDataBook.getRowCount() == 0)
				{
					pDataBook.insert(false);
					pDataBook.setValues(null, new Object[] {"a", "true"});
					pDataBook.saveAllRows();
				}
				pDataBook.setFilter(pFilter);
			}

			public void insert(DataBookEvent pEvent) throws ModelException
			{
				update(pEvent);
			}

			public void update(DataBookEvent pEvent) throws ModelException
			{
				if ("x".equals(pEvent.getChangedDataBook().getValue("ID")))
				{
					throw new ModelException("refused");
				}
				liWritten.add(pEvent.getChangedDataBook().getValueAsString("ID"));
			}

			public void delete(DataBookEvent pEvent)
			{
			}
		};
		storage.open();

		assertEquals(2, storage.fetch(null, null, 0, -1).size());
		assertArrayEquals(new Object[] {"b", Boolean.FALSE}, storage.insert(new Object[] {"b", "false"}));
		assertEquals("refused", assertThrows(DataSourceException.class, () -> storage.insert(new Object[] {"x", null})).getMessage());
		assertThrows(DataSourceException.class, () -> storage.update(new Object[] {"a", true}, new Object[] {"x", true}));

		assertEquals(List.of("b"), liWritten);
		assertEquals(3, storage.fetch(null, null, 0, -1).size());
		assertEquals("a", storage.fetchBean(new LikeIgnoreCase("ID", "A*"), null, 0, -1).get(0).get("ID"));
	}

	/**
	 * A listener that changes the value it was told about isn't called again for its own change.
	 *
	 * @throws Exception if the test fails
	 */
	@Test
	public void testListenerIsNotReentered() throws Exception
	{
		RowDefinition rowDef = new RowDefinition();
		rowDef.addColumnDefinition(new ColumnDefinition("NAME"));

		MemDataBook book = new MemDataBook(rowDef);
		book.open();
		book.insert(false);

		List<Object> liCalls = new ArrayList<Object>();

		book.eventValuesChanged().addListener(pEvent ->
		{
			liCalls.add(pEvent.getOriginalDataRow().getValue("NAME"));
			pEvent.getChangedDataRow().setValue("NAME", "fixed");
		});

		book.setValue("NAME", "typed");

		assertEquals(1, liCalls.size());
		assertEquals("fixed", book.getValue("NAME"));
	}

}	// MemStorageTest
