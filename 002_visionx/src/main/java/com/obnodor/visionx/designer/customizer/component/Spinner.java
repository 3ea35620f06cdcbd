/*
 * Builds a panel with a bound editor in the middle, an up button above it and a down button below
 * it. Both buttons report to one ISpinnerListener and carry the column name as action command, so
 * one listener can serve several spinners and tell them apart.
 */
package com.obnodor.visionx.designer.customizer.component;

import jvx.rad.genui.component.UIButton;
import jvx.rad.genui.container.UIPanel;
import jvx.rad.genui.control.UIEditor;
import jvx.rad.genui.layout.UIBorderLayout;
import jvx.rad.model.IDataRow;
import jvx.rad.model.ModelException;

/**
 * An editor of a number column with an up and a down button, which a listener handles.
 */
public class Spinner extends UIPanel
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a spinner: the editor, then the up and the down button.
	 *
	 * @param pDataRow the row
	 * @param pColumnName the number column, also the action command of the buttons
	 * @param pListener the listener of the buttons
	 * @throws ModelException if the column can't be bound
	 */
	public Spinner(IDataRow pDataRow, String pColumnName, ISpinnerListener pListener) throws ModelException
	{
		// The border layout puts the editor in the centre and the two buttons north and south.
		super(new UIBorderLayout());

		UIEditor editor = new UIEditor();
		// Binding the row and column may throw ModelException, which the constructor passes on, so
		// no half-built spinner is returned.
		editor.setDataRow(pDataRow);
		editor.setColumnName(pColumnName);

		add(editor, UIBorderLayout.CENTER);
		add(createButton(pColumnName, pListener, "doIncrease"), "North");
		add(createButton(pColumnName, pListener, "doDecrease"), "South");
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Creates a button.
	 *
	 * @param pColumnName the action command
	 * @param pListener the listener
	 * @param pMethodName the listener's method
	 * @return the button
	 */
	private static UIButton createButton(String pColumnName, ISpinnerListener pListener, String pMethodName)
	{
		UIButton button = new UIButton();
		button.setActionCommand(pColumnName);
		// The listener method is given by its name, so the strings passed from the constructor
		// must stay in step with the method names of ISpinnerListener.
		button.eventAction().addListener(pListener, pMethodName);

		return button;
	}

}	// Spinner
