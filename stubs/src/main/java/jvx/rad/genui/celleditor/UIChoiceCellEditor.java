/*
 * Stand-in for the framework's UIChoiceCellEditor (the maker's framework cannot be had): a
 * renderer-neutral cell editor, see UIComponent for the pattern.
 */
package jvx.rad.genui.celleditor;

import java.util.ArrayList;
import java.util.List;

import jvx.rad.ui.celleditor.ICellEditor;
import jvx.rad.ui.celleditor.ICellRenderer;

/**
 * Edits and shows a cell as a choice of allowed values, each shown by an image.
 */
public class UIChoiceCellEditor implements ICellEditor, ICellRenderer
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the choice editors used by default for columns with the same allowed values. */
	private static List<UIChoiceCellEditor> liDefaultEditors = new ArrayList<UIChoiceCellEditor>();

	/** the allowed values. */
	private Object[] oaAllowedValues;

	/** the image names of the allowed values. */
	private String[] saImageNames;

	/** the image name of other values. */
	private String sDefaultImageName;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a choice editor.
	 *
	 * @param pAllowedValues the allowed values
	 * @param pImageNames the image names of the allowed values
	 * @param pDefaultImageName the image name of other values
	 */
	public UIChoiceCellEditor(Object[] pAllowedValues, String[] pImageNames, String pDefaultImageName)
	{
		oaAllowedValues = pAllowedValues;
		saImageNames = pImageNames;
		sDefaultImageName = pDefaultImageName;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Registers a choice editor to be used by default for columns with its allowed values.
	 *
	 * @param pEditor the editor
	 */
	public static void addDefaultChoiceCellEditor(UIChoiceCellEditor pEditor)
	{
		liDefaultEditors.add(pEditor);
	}

}	// UIChoiceCellEditor
