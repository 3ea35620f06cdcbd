/*
 * Opens the about dialog through MacHandler.handleAbout over a visible launcher window and checks
 * its content, layout and closing. The window is set up and the handler called on the event
 * dispatch thread; the assertions run after invokeAndWait returns. The dialog's components are
 * read by their position in the content pane.
 */
package com.obnodor.visionx.apple;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnodor.rad.ui.swing.ext.JVxButton;
import com.obnodor.rad.ui.swing.ext.JVxIcon;
import com.obnodor.rad.ui.swing.impl.SwingApplication;
import com.obnodor.visionx.DesktopLauncher;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Tests the about dialog over the launcher window (needs a display, e.g. Xvfb).
 */
public class MacAboutTest
{
	//****************************************************************
	// Test methods
	//****************************************************************

	/**
	 * The dialog shows logo, version, address and link over the launcher window, and OK closes it.
	 *
	 * @throws Exception if the test fails
	 */
	@Test
	public void testAbout() throws Exception
	{
		SwingApplication application = new SwingApplication();
		// These parameters give the address lines and product URL that the dialog shows; the
		// newlines become <br/> as checked below.
		application.setParameter("Application.About.text_address", "Obnodor Ltd.\nMain Street 1\nTown");
		application.setParameter("Product.url", "https://www.visionx.example");

		SwingUtilities.invokeAndWait(() ->
		{
			application.setBounds(100, 100, 800, 600);
			application.setVisible(true);

			// Called with a null event; the dialog is created as a window owned by the launcher.
			new MacHandler(new DesktopLauncher(application)).handleAbout(null);
		});

		// The launcher owns exactly one window, the dialog.
		Window[] dialogs = application.getOwnedWindows();
		assertEquals(1, dialogs.length);

		MacAbout about = (MacAbout)dialogs[0];
		assertTrue(about.isShowing());
		assertFalse(about.isResizable());

		// The order is fixed: 0 icon, 1 version label, 2 address, 3 link, 4 OK button.
		Component[] components = about.getContentPane().getComponents();
		assertNotNull(((JVxIcon)components[0]).getIcon());
		assertEquals("VisionX 6.6.601", ((JLabel)components[1]).getText());
		assertTrue(((JLabel)components[2]).getText().contains("<b>Obnodor Ltd.</b><br/>Main Street 1<br/>Town</div>"));

		JEditorPane link = (JEditorPane)components[3];
		assertTrue(link.getText().contains("href=\"https://www.visionx.example\""));
		// The link text is the URL without its scheme.
		assertTrue(link.getText().contains(">www.visionx.example</a>"));

		// centered over the launcher, OK below the link spanning the width
		assertEquals(application.getX() + application.getWidth() / 2, about.getX() + about.getWidth() / 2, 1);

		JVxButton ok = (JVxButton)components[4];
		// The OK button sits 25 pixels below the bottom of the link.
		assertEquals(link.getY() + link.getHeight() + 25, ok.getY());
		assertEquals(link.getWidth(), ok.getWidth());

		SwingUtilities.invokeAndWait(ok::doClick);

		// Not displayable means the dialog was disposed, not just hidden; its owner is unchanged.
		assertFalse(about.isDisplayable());
		assertSame(application, about.getOwner());

		// Disposes the launcher window so that no frame is left open.
		SwingUtilities.invokeAndWait(application::dispose);
	}

}	// MacAboutTest
