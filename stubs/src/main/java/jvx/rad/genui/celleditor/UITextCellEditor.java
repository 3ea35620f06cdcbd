/*
 * Stand-in for the framework's UITextCellEditor (the maker's framework cannot be had): a
 * renderer-neutral cell editor, see UIComponent for the pattern.
 */
package jvx.rad.genui.celleditor;

import jvx.rad.ui.celleditor.ICellEditor;

/**
 * Edits a cell as text of a content type.
 */
public class UITextCellEditor implements ICellEditor
{
	//****************************************************************
	// Constants
	//****************************************************************

	/** plain text on several lines. */
	public static final String TEXT_PLAIN_MULTILINE = "text/plain;multiline";

	/** plain text shown hidden, as a password. */
	public static final String TEXT_PLAIN_PASSWORD = "text/plain;password";

	//****************************************************************
	// Class members
	//****************************************************************

	/** the content type. */
	private String sContentType;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a text editor.
	 *
	 * @param pContentType the content type
	 */
	public UITextCellEditor(String pContentType)
	{
		sContentType = pContentType;
	}

}	// UITextCellEditor
