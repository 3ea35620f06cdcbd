/*
 * Stand-in for the framework's data type base (the maker's framework cannot be had).
 */
package jvx.rad.model.datatype;

import jvx.rad.model.ModelException;
import jvx.rad.ui.celleditor.ICellEditor;
import jvx.rad.ui.celleditor.ICellRenderer;

/**
 * A data type with its SQL type and value class. An empty text converts to <code>null</code>
 * for all types but text.
 */
public abstract class DataType implements IDataType
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the SQL type. */
	private int iTypeIdentifier;

	/** the value class. */
	private Class<?> clsType;

	/** the cell editor. */
	private ICellEditor cellEditor;

	/** the cell renderer. */
	private ICellRenderer cellRenderer;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a data type.
	 *
	 * @param pTypeIdentifier the SQL type
	 * @param pTypeClass the value class
	 */
	protected DataType(int pTypeIdentifier, Class<?> pTypeClass)
	{
		iTypeIdentifier = pTypeIdentifier;
		clsType = pTypeClass;
	}

	//****************************************************************
	// Abstract methods
	//****************************************************************

	/**
	 * Converts a value that isn't <code>null</code> and not of the value class.
	 *
	 * @param pValue the value
	 * @return the converted value
	 */
	protected abstract Object convert(Object pValue);

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public int getTypeIdentifier()
	{
		return iTypeIdentifier;
	}

	/**
	 * {@inheritDoc}
	 */
	public Class<?> getTypeClass()
	{
		return clsType;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object convertToTypeClass(Object pValue) throws ModelException
	{
		if (pValue == null || clsType.isInstance(pValue))
		{
			return pValue;
		}
		else if ("".equals(pValue))
		{
			return null;
		}

		try
		{
			return convert(pValue);
		}
		catch (RuntimeException re)
		{
			throw new ModelException("Can't convert '" + pValue + "' to " + clsType.getSimpleName(), re);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void setCellEditor(ICellEditor pCellEditor)
	{
		cellEditor = pCellEditor;
	}

	/**
	 * {@inheritDoc}
	 */
	public ICellEditor getCellEditor()
	{
		return cellEditor;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setCellRenderer(ICellRenderer pCellRenderer)
	{
		cellRenderer = pCellRenderer;
	}

}	// DataType
