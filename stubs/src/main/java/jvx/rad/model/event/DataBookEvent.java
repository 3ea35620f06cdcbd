/*
 * Stand-in for the framework's DataBookEvent (the maker's framework cannot be had).
 */
package jvx.rad.model.event;

import jvx.rad.model.IDataBook;
import jvx.rad.model.IDataRow;

/**
 * A change of a data book. The book's selected row is the changed row.
 */
public class DataBookEvent
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** The kinds of change. */
	public enum ChangedType
	{
		/** after another row was selected. */
		AFTER_ROW_SELECTED,
		/** after the rows were reloaded. */
		AFTER_RELOAD,
		/** after a row was inserted, before it is saved. */
		AFTER_INSERTING,
		/** before an inserted row is stored. */
		BEFORE_INSERTED,
		/** after an inserted row was stored. */
		AFTER_INSERTED,
		/** before a changed row is stored. */
		BEFORE_UPDATED,
		/** before a row is deleted. */
		BEFORE_DELETED,
		/** after a row was deleted. */
		AFTER_DELETED,
		/** after the changes of a row were undone. */
		AFTER_RESTORE
	}

	/** the changed book. */
	private IDataBook dataBook;

	/** the kind of change. */
	private ChangedType changedType;

	/** the row before the change. */
	private IDataRow drOriginal;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates an event.
	 *
	 * @param pDataBook the changed book
	 * @param pChangedType the kind of change
	 */
	public DataBookEvent(IDataBook pDataBook, ChangedType pChangedType)
	{
		this(pDataBook, pChangedType, null);
	}

	/**
	 * Creates an event.
	 *
	 * @param pDataBook the changed book
	 * @param pChangedType the kind of change
	 * @param pOriginalDataRow the row before the change
	 */
	public DataBookEvent(IDataBook pDataBook, ChangedType pChangedType, IDataRow pOriginalDataRow)
	{
		dataBook = pDataBook;
		changedType = pChangedType;
		drOriginal = pOriginalDataRow;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the changed book.
	 *
	 * @return the book
	 */
	public IDataBook getChangedDataBook()
	{
		return dataBook;
	}

	/**
	 * Gets the kind of change.
	 *
	 * @return the kind
	 */
	public ChangedType getChangedType()
	{
		return changedType;
	}

	/**
	 * Gets the row before the change; all <code>null</code> for an inserted row.
	 *
	 * @return the row or <code>null</code>
	 */
	public IDataRow getOriginalDataRow()
	{
		return drOriginal;
	}

}	// DataBookEvent
