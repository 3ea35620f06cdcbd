/*
 * Stand-in for the framework's JVxIcon (the maker's framework cannot be had):
 * a Swing component that shows an image.
 */
package com.obnodor.rad.ui.swing.ext;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Shows an image, centered.
 */
@SuppressWarnings("serial")
public class JVxIcon extends JLabel
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a component that shows an image.
	 *
	 * @param pImage the image, <code>null</code> shows nothing
	 */
	public JVxIcon(Image pImage)
	{
		super(pImage == null ? null : new ImageIcon(pImage));
	}

}	// JVxIcon
