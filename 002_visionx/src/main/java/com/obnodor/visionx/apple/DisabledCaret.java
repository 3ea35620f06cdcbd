/*
 * A Swing caret that forces both visibility setters to false, so a text pane that uses it never
 * shows a cursor or a selection highlight and reads like a label.
 */
package com.obnodor.visionx.apple;

import javax.swing.JDialog;
import javax.swing.text.DefaultCaret;

/**
 * A caret that is never shown and shows no selection, so a text pane acts like a label.
 */
@SuppressWarnings("serial")
public class DisabledCaret extends DefaultCaret
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a caret for a text in a dialog.
	 *
	 * @param pDialog the dialog that shows the text
	 */
	public DisabledCaret(JDialog pDialog)
	{
	}

	//****************************************************************
	// Overwritten methods
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setVisible(boolean pVisible)
	{
		// Whatever Swing requests, for example on focus gain, the caret stays hidden.
		super.setVisible(false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setSelectionVisible(boolean pVisible)
	{
		// A selection may still exist in the text model, but its highlight is never painted.
		super.setSelectionVisible(false);
	}

}	// DisabledCaret
