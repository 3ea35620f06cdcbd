/*
 * Stand-in for the framework's ProjXUtil (the maker's framework cannot be had): the shared
 * cell editors the project uses.
 */
package com.obnodor.apps.projx;

import jvx.rad.genui.celleditor.UIChoiceCellEditor;
import jvx.rad.genui.celleditor.UITextCellEditor;

/**
 * Shared cell editors of ProjX applications.
 */
public final class ProjXUtil
{
	//****************************************************************
	// Constants
	//****************************************************************

	/** editor and renderer of Y/N columns. */
	public static final UIChoiceCellEditor YESNO_EDITOR = new UIChoiceCellEditor(new Object[] {"Y", "N"}, new String[] {"CHECK_YES_SMALL", "CHECK_SMALL"}, "CHECK_SMALL");

	/** editor of multi-line texts. */
	public static final UITextCellEditor MULTILINE_EDITOR = new UITextCellEditor(UITextCellEditor.TEXT_PLAIN_MULTILINE);

	/** editor of passwords. */
	public static final UITextCellEditor PASSWORD_EDITOR = new UITextCellEditor(UITextCellEditor.TEXT_PLAIN_PASSWORD);

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only constants.
	 */
	private ProjXUtil()
	{
	}

}	// ProjXUtil
