/*
 * Stand-in for the framework's RowDefinition (the maker's framework cannot be had).
 */
package jvx.rad.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The columns of a row, its primary key and its column views.
 */
public class RowDefinition implements IRowDefinition
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the columns. */
	private List<ColumnDefinition> liColumns = new ArrayList<ColumnDefinition>();

	/** the primary key columns. */
	private String[] saPrimaryKey;

	/** the column views by control type. */
	private Map<Class<?>, ColumnView> mpColumnViews = new HashMap<Class<?>, ColumnView>();

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public void addColumnDefinition(ColumnDefinition pColumnDefinition) throws ModelException
	{
		if (getColumnDefinitionIndex(pColumnDefinition.getName()) >= 0)
		{
			throw new ModelException("Column '" + pColumnDefinition.getName() + "' already exists!");
		}

		liColumns.add(pColumnDefinition);
	}

	/**
	 * {@inheritDoc}
	 */
	public ColumnDefinition getColumnDefinition(String pColumnName) throws ModelException
	{
		int iIndex = getColumnDefinitionIndex(pColumnName);

		if (iIndex < 0)
		{
			throw new ModelException("Column '" + pColumnName + "' doesn't exist!");
		}

		return liColumns.get(iIndex);
	}

	/**
	 * {@inheritDoc}
	 */
	public ColumnDefinition getColumnDefinition(int pIndex)
	{
		return liColumns.get(pIndex);
	}

	/**
	 * {@inheritDoc}
	 */
	public int getColumnDefinitionIndex(String pColumnName)
	{
		for (int i = 0; i < liColumns.size(); i++)
		{
			if (liColumns.get(i).getName().equals(pColumnName))
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getColumnCount()
	{
		return liColumns.size();
	}

	/**
	 * {@inheritDoc}
	 */
	public String[] getColumnNames()
	{
		return liColumns.stream().map(ColumnDefinition::getName).toArray(String[]::new);
	}

	/**
	 * {@inheritDoc}
	 */
	public ColumnView getColumnView(Class<?> pControlType)
	{
		ColumnView view = mpColumnViews.get(pControlType);

		if (view == null)
		{
			view = mpColumnViews.computeIfAbsent(null, type -> new ColumnView(this));
		}

		return view;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setColumnView(Class<?> pControlType, ColumnView pColumnView)
	{
		mpColumnViews.put(pControlType, pColumnView);
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the primary key columns.
	 *
	 * @return the names or <code>null</code>
	 */
	public String[] getPrimaryKeyColumnNames()
	{
		return saPrimaryKey;
	}

	/**
	 * Sets the primary key columns.
	 *
	 * @param pColumnNames the names
	 */
	public void setPrimaryKeyColumnNames(String[] pColumnNames)
	{
		saPrimaryKey = pColumnNames;
	}

}	// RowDefinition
