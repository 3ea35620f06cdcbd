/*
 * A hyperlink listener for one dialog. On a click it passes the link's text to the embedded
 * application's showDocument, which it reaches through the MacHandler's launcher. Any failure is
 * reported in an error box over the dialog.
 */
package com.obnodor.visionx.apple;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Opens a clicked link of a dialog through the launcher.
 */
public class HyperlinkOpener implements HyperlinkListener
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the dialog that shows the link. */
	private JDialog dialog;

	/** the handler with the launcher. */
	private MacHandler macHandler;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a listener that opens the links of a dialog.
	 *
	 * @param pDialog the dialog
	 * @param pMacHandler the handler with the launcher
	 */
	public HyperlinkOpener(JDialog pDialog, MacHandler pMacHandler)
	{
		dialog = pDialog;
		macHandler = pMacHandler;
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * Opens the link when it is clicked; a failure is shown over the dialog.
	 *
	 * @param pEvent the event
	 */
	public void hyperlinkUpdate(HyperlinkEvent pEvent)
	{
		// Only ACTIVATED counts, so the ENTERED and EXITED events from hovering are ignored.
		if (pEvent.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
		{
			try
			{
				// getDescription passes the raw href text, so a link is handed on even when it
				// doesn't form a valid URL.
				macHandler.getLauncher().getEmbeddedApplication().showDocument(pEvent.getDescription());
			}
			catch (Exception e)
			{
				// Any exception in the call chain ends up here, including one from a missing
				// launcher or application; the dialog is the parent so the message stays on top of
				// it.
				JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

}	// HyperlinkOpener
