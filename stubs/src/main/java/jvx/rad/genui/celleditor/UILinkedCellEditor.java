/*
 * Stand-in for the framework's UILinkedCellEditor (the maker's framework cannot be had): a
 * renderer-neutral cell editor, see UIComponent for the pattern.
 */
package jvx.rad.genui.celleditor;

import jvx.rad.model.reference.ReferenceDefinition;
import jvx.rad.ui.celleditor.ICellEditor;

/**
 * Edits a cell with a choice of the rows of a referenced data book.
 */
public class UILinkedCellEditor implements ICellEditor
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
	 * Creates a linked editor.
	 *
	 * @param pLinkReference the reference to the data book whose rows are offered
	 */
	public UILinkedCellEditor(ReferenceDefinition pLinkReference)
	{
		linkReference = pLinkReference;
	}

}	// UILinkedCellEditor
