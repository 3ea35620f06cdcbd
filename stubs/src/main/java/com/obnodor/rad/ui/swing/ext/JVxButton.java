/*
 * Stand-in for the framework's JVxButton (the maker's framework cannot be had):
 * a Swing button.
 */
package com.obnodor.rad.ui.swing.ext;

import javax.swing.JButton;

/**
 * A Swing button.
 */
@SuppressWarnings("serial")
public class JVxButton extends JButton
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a button with a text.
	 *
	 * @param pText the text
	 */
	public JVxButton(String pText)
	{
		super(pText);
	}

}	// JVxButton
