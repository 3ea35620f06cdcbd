/*
 * Stand-in for the framework's UILinkedCellEditor (the maker's framework cannot be had): a
 * renderer-neutral cell editor, see UIComponent for the pattern.
 */
package jvx.rad.genui.celleditor;

import jvx.rad.model.reference.ReferenceDefinition;
import jvx.rad.ui.celleditor.ILinkedCellEditor;

/**
 * Edits a cell with a choice of the rows of a referenced data book.
 */
public class UILinkedCellEditor implements ILinkedCellEditor
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the reference to the data book whose rows are offered. */
	private ReferenceDefinition linkReference;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a linked editor without reference.
	 */
	public UILinkedCellEditor()
	{
	}

	/**
	 * Creates a linked editor.
	 *
	 * @param pLinkReference the reference to the data book whose rows are offered
	 */
	public UILinkedCellEditor(ReferenceDefinition pLinkReference)
	{
		linkReference = pLinkReference;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Sets the reference to the data book whose rows are offered.
	 *
	 * @param pLinkReference the reference
	 */
	public void setLinkReference(ReferenceDefinition pLinkReference)
	{
		linkReference = pLinkReference;
	}

	/**
	 * Gets the reference to the data book whose rows are offered.
	 *
	 * @return the reference
	 */
	public ReferenceDefinition getLinkReference()
	{
		return linkReference;
	}

}	// UILinkedCellEditor
