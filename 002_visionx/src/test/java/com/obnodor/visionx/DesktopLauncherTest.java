/*
 * Tests the desktop entry point against the shipped configuration copied into a temporary home. It
 * also tests VisionX created directly for an application that doesn't exist. Both tests read the
 * message of the JOptionPane in a dialog owned by the application window, since a refused login
 * shows there and doesn't throw.
 */
package com.obnodor.visionx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obnodor.rad.server.config.Configuration;
import com.obnodor.rad.ui.swing.impl.SwingApplication;
import com.obnodor.util.type.FileUtil;

import jvx.rad.application.genui.UILauncher;

/**
 * Tests the desktop start with the shipped configuration (needs a display, e.g. Xvfb): the
 * licence check stays in force.
 */
public class DesktopLauncherTest
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the program's home. */
	@TempDir
	Path home;

	//****************************************************************
	// Test methods
	//****************************************************************

	/**
	 * The start shows the window with the launcher parameters of the command line; the login to
	 * VisionX is refused by the licence check and the user sees it; closing without exit closes
	 * the window and its dialog.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testStart() throws Throwable
	{
		// The shipped rad folder is copied so the start reads the real configuration, licence
		// check included.
		FileUtil.copy(new File("src/main/dist/rad"), home.resolve("rad").toFile());

		// Configuration reads the home from this system property; it is cleared once the test has
		// passed.
		System.setProperty(Configuration.PROPERTY_HOME, home.toString());

		// Arguments of the form key=value become window parameters, while -verbose is not one: it
		// is asserted null below.
		DesktopLauncher.preMain(new String[] {"Application.userName=admin", "-verbose"}, getClass().getClassLoader());

		DesktopLauncher launcher = (DesktopLauncher)DesktopLauncher.getInstance();
		// the login runs on the UI thread after the start
		SwingUtilities.invokeAndWait(() -> { });

		SwingApplication window = launcher.getEmbeddedApplication();
		assertTrue(window.isShowing());
		// Application.name isn't on the command line, so visionx comes from the launcher's start.
		assertEquals("visionx", window.getParameter("Application.name"));
		assertEquals("admin", window.getParameter("Application.userName"));
		assertNull(window.getParameter("-verbose"));

		// Exactly one owned window: the dialog of the refused login.
		Window[] dialogs = window.getOwnedWindows();
		assertEquals(1, dialogs.length);
		assertTrue(dialogs[0].isShowing());
		assertEquals("License violated!", ((JOptionPane)((JDialog)dialogs[0]).getContentPane().getComponent(0)).getMessage());

		assertSame(launcher, DesktopLauncher.getInstance());

		// closeNoExit runs on the UI thread and must dispose both the window and its dialog.
		SwingUtilities.invokeAndWait(launcher::closeNoExit);

		assertFalse(window.isDisplayable());
		assertFalse(dialogs[0].isDisplayable());

		System.clearProperty(Configuration.PROPERTY_HOME);
	}

	/**
	 * VisionX started on an application that doesn't exist shows the refused login.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testUnknownApplication() throws Throwable
	{
		SwingApplication window = new SwingApplication();
		window.setParameter("Application.name", "nosuchapp");
		window.setParameter("Application.userName", "admin");

		// create returns normally here, so the refusal shows only as the dialog owned by the
		// window.
		TestVisionX.create(() -> new VisionX(new UILauncher(window)));

		assertEquals("Application 'nosuchapp' doesn't exist!", ((JOptionPane)((JDialog)window.getOwnedWindows()[0]).getContentPane().getComponent(0)).getMessage());

		// The window was built by the test, so the test disposes it.
		window.dispose();
	}

}	// DesktopLauncherTest
