/*
 * Stand-in for the framework's ReferenceDefinition (the maker's framework cannot be had).
 */
package jvx.rad.model.reference;

import jvx.rad.model.IDataBook;

/**
 * A link from columns of a row to columns of a referenced book.
 */
public class ReferenceDefinition
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the columns of the row. */
	private String[] saColumnNames;

	/** the referenced book. */
	private IDataBook dbReferenced;

	/** the columns of the referenced book. */
	private String[] saReferencedColumnNames;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a reference.
	 *
	 * @param pColumnNames the columns of the row
	 * @param pReferencedDataBook the referenced book
	 * @param pReferencedColumnNames the columns of the referenced book, in the same order
	 */
	public ReferenceDefinition(String[] pColumnNames, IDataBook pReferencedDataBook, String[] pReferencedColumnNames)
	{
		saColumnNames = pColumnNames;
		dbReferenced = pReferencedDataBook;
		saReferencedColumnNames = pReferencedColumnNames;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the columns of the row.
	 *
	 * @return the names
	 */
	public String[] getColumnNames()
	{
		return saColumnNames;
	}

	/**
	 * Gets the referenced book.
	 *
	 * @return the book
	 */
	public IDataBook getReferencedDataBook()
	{
		return dbReferenced;
	}

	/**
	 * Gets the columns of the referenced book.
	 *
	 * @return the names
	 */
	public String[] getReferencedColumnNames()
	{
		return saReferencedColumnNames;
	}

}	// ReferenceDefinition
