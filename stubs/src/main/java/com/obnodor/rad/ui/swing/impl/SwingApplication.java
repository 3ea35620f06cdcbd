/*
 * Stand-in for the framework's SwingApplication (the maker's framework cannot be had):
 * the Swing launcher window with its launcher parameters.
 */
package com.obnodor.rad.ui.swing.impl;

import java.awt.Desktop;
import java.awt.GridLayout;
import java.net.URI;
import java.util.Hashtable;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import jvx.rad.application.ILauncher;
import jvx.rad.io.IFileHandleReceiver;
import jvx.rad.io.RemoteFileHandle;

/**
 * The Swing launcher: the application's main window and its parameters.
 */
@SuppressWarnings("serial")
public class SwingApplication extends JFrame implements ILauncher
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the launcher parameters. */
	private Hashtable<String, String> htParameters = new Hashtable<String, String>();

	/** whether the launcher was disposed. */
	private boolean bDisposed = false;

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public String getParameter(String pName)
	{
		return htParameters.get(pName);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isDesktopEnvironment()
	{
		return true;
	}

	/**
	 * {@inheritDoc}
	 * The error's message is shown in a dialog over the window, which doesn't block the caller.
	 */
	public void handleException(Throwable pThrowable)
	{
		showMessage("Error", pThrowable.getMessage() != null ? pThrowable.getMessage() : pThrowable.getClass().getName());
	}

	/**
	 * {@inheritDoc}
	 * The message is shown in a dialog over the window, which doesn't block the caller.
	 */
	public void showMessage(String pTitle, String pMessage)
	{
		JDialog dialog = new JOptionPane(pMessage, "Error".equals(pTitle) ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE).createDialog(this, pTitle);
		dialog.setModal(false);
		dialog.setVisible(true);
	}

	/**
	 * {@inheritDoc}
	 * The file is chosen in a file chooser over the window.
	 */
	public void getFileHandle(IFileHandleReceiver pReceiver) throws Throwable
	{
		JFileChooser chooser = new JFileChooser();

		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			pReceiver.receiveFileHandle(new RemoteFileHandle(chooser.getSelectedFile()));
		}
	}

	/**
	 * {@inheritDoc}
	 * User name and password are asked in a modal dialog over the window.
	 */
	public String[] showLogin(String pApplicationName)
	{
		JTextField tfUserName = new JTextField(20);
		JPasswordField pfPassword = new JPasswordField(20);

		JPanel panLogin = new JPanel(new GridLayout(0, 1));
		panLogin.add(new JLabel("User name"));
		panLogin.add(tfUserName);
		panLogin.add(new JLabel("Password"));
		panLogin.add(pfPassword);

		if (JOptionPane.showConfirmDialog(this, panLogin, "Login " + pApplicationName, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
		{
			return new String[] {tfUserName.getText(), new String(pfPassword.getPassword())};
		}

		return null;
	}

	//****************************************************************
	// Overwritten methods
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose()
	{
		bDisposed = true;

		super.dispose();
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the platform resource of the launcher, the window itself.
	 *
	 * @return this window
	 */
	public Object getResource()
	{
		return this;
	}

	/**
	 * Sets a launcher parameter.
	 *
	 * @param pName the parameter name
	 * @param pValue the value, <code>null</code> removes the parameter
	 */
	public void setParameter(String pName, String pValue)
	{
		if (pValue == null)
		{
			htParameters.remove(pName);
		}
		else
		{
			htParameters.put(pName, pValue);
		}
	}

	/**
	 * Gets whether the launcher was disposed.
	 *
	 * @return <code>true</code> after {@link #dispose()}
	 */
	public boolean isDisposed()
	{
		return bDisposed;
	}

	/**
	 * Opens a document, e.g. a web page, with the desktop's browser.
	 *
	 * @param pDocumentName the document URL
	 * @throws Exception if the document can't be opened
	 */
	public void showDocument(String pDocumentName) throws Exception
	{
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
		{
			throw new UnsupportedOperationException("No browser available to show " + pDocumentName);
		}

		Desktop.getDesktop().browse(new URI(pDocumentName));
	}

}	// SwingApplication
