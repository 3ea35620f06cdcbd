/*
 * An action listener bound to one dialog that disposes the dialog when it fires, for example from
 * a close button.
 */
package com.obnodor.visionx.apple;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Closes a dialog.
 */
public class CloseDialogListener implements ActionListener
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the dialog. */
	private JDialog dialog;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a listener that closes a dialog.
	 *
	 * @param pDialog the dialog
	 */
	public CloseDialogListener(JDialog pDialog)
	{
		// The dialog is fixed at construction, so one listener serves exactly one dialog.
		dialog = pDialog;
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * Closes the dialog.
	 *
	 * @param pEvent the event
	 */
	public void actionPerformed(ActionEvent pEvent)
	{
		// dispose is used rather than setVisible(false), so the window's native resources are
		// released when the dialog closes.
		dialog.dispose();
	}

}	// CloseDialogListener
