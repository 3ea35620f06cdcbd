/*
 * A base panel for VisionX's own work screens. The constructor casts the application, copies the
 * opening parameters, opens a remote data source for the screen's books and places a hidden OK
 * button at the right of the footer. setButtonMode shows that button only for the OK mode.
 * Pressing it runs onClose and then notifyDestroyed, which do nothing here and which subclasses
 * may override, and then closes the surrounding internal frame. Messages go to the application,
 * and errors go to the logger of the runtime class.
 */
package com.obnodor.visionx.components;

import com.obnodor.apps.projx.ProjX;
import com.obnodor.apps.projx.screens.IStyledWorkScreen.ButtonMode;
import com.obnodor.rad.model.remote.RemoteDataBook;
import com.obnodor.rad.model.remote.RemoteDataSource;
import com.obnodor.util.log.LoggerFactory;
import com.obnodor.visionx.AbstractVisionX;
import com.obnodor.visionx.wizard.WizardManager;

import java.util.HashMap;
import java.util.Map;

import jvx.rad.application.IWorkScreen;
import jvx.rad.application.IWorkScreenApplication;
import jvx.rad.genui.component.UIButton;
import jvx.rad.genui.container.UIInternalFrame;
import jvx.rad.genui.container.UIPanel;
import jvx.rad.genui.layout.UIFormLayout;
import jvx.rad.remote.AbstractConnection;

/**
 * The base of VisionX's own work screens: a panel with its books on a data source of its own
 * connection, the parameters it was opened with and a footer with the buttons of its mode. The
 * button OK closes the screen.
 */
public class VisionXWorkScreen extends UIPanel implements IWorkScreen
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the application. */
	private ProjX application;

	/** the connection. */
	private AbstractConnection connection;

	/** the data source of the books. */
	private RemoteDataSource dataSource;

	/** the parameters. */
	private Map<String, Object> mpParameters = new HashMap<String, Object>();

	/** the footer. */
	private UIPanel footerPanel = new UIPanel(new UIFormLayout());

	/** the button OK. */
	private UIButton okButton = new UIButton();

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a work screen.
	 *
	 * @param pApplication the application
	 * @param pConnection the connection
	 * @param pParameters the parameters, <code>null</code> for none
	 * @throws Throwable if the data source can't be opened
	 */
	public VisionXWorkScreen(IWorkScreenApplication pApplication, AbstractConnection pConnection, Map<String, Object> pParameters) throws Throwable
	{
		// The cast requires a ProjX application and throws ClassCastException otherwise;
		// getWizardManager additionally needs an AbstractVisionX.
		application = (ProjX)pApplication;
		connection = pConnection;

		if (pParameters != null)
		{
			// Entries are copied, so setParameter never writes into the caller's map, and a null
			// map leaves the screen with an empty one.
			mpParameters.putAll(pParameters);
		}

		dataSource = new RemoteDataSource(pConnection);
		// Opening here means a failure aborts construction; every book created on getDataSource
		// uses this connection.
		dataSource.open();

		okButton.setText("OK");
		// The button stays hidden until setButtonMode is called with ButtonMode.OK.
		okButton.setVisible(false);
		// The listener is bound by method name, so doOk must stay public and keep this name.
		okButton.eventAction().addListener(this, "doOk");

		// Column -1 counts from the right edge of the form layout, which puts the button at the
		// right end of the footer's first row.
		footerPanel.add(okButton, ((UIFormLayout)footerPanel.getLayout()).getConstraints(-1, 0));
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public boolean isModal()
	{
		// The screen is always non-modal, so it doesn't block other screens while it is open.
		return false;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the application.
	 *
	 * @return the application
	 */
	public ProjX getApplication()
	{
		return application;
	}

	/**
	 * Gets the wizard manager of VisionX.
	 *
	 * @return the wizard manager
	 */
	public WizardManager getWizardManager()
	{
		// The cast is repeated on every call; only an AbstractVisionX application provides a
		// wizard manager.
		return ((AbstractVisionX)application).getWizardManager();
	}

	/**
	 * Gets the connection.
	 *
	 * @return the connection
	 */
	public AbstractConnection getConnection()
	{
		return connection;
	}

	/**
	 * Gets the data source of the screen's books.
	 *
	 * @return the data source
	 */
	public RemoteDataSource getDataSource()
	{
		return dataSource;
	}

	/**
	 * Gets a parameter.
	 *
	 * @param pName the name
	 * @return the value, <code>null</code> if not set
	 */
	public Object getParameter(String pName)
	{
		return mpParameters.get(pName);
	}

	/**
	 * Sets a parameter.
	 *
	 * @param pName the name
	 * @param pValue the value, <code>null</code> to remove it
	 */
	public void setParameter(String pName, Object pValue)
	{
		// A null value stays mapped under its name, and getParameter returns null for it just as
		// it does for an unknown name.
		mpParameters.put(pName, pValue);
	}

	/**
	 * Gets the footer.
	 *
	 * @return the panel with the buttons, in a form layout
	 */
	public UIPanel getFooterPanel()
	{
		return footerPanel;
	}

	/**
	 * Sets which buttons the footer shows.
	 *
	 * @param pButtonMode the mode
	 */
	public void setButtonMode(ButtonMode pButtonMode)
	{
		// Any mode other than OK, including null, hides the button.
		okButton.setVisible(pButtonMode == ButtonMode.OK);
	}

	/**
	 * Gets whether the screen closes without taking over its changes. The button OK takes them
	 * over.
	 *
	 * @return <code>false</code>
	 */
	public boolean isIgnoreChanges()
	{
		return false;
	}

	/**
	 * Reloads the open books.
	 *
	 * @throws Throwable if a book can't be reloaded
	 */
	public void reload() throws Throwable
	{
		// Every book of the screen's data source is visited, including books that other code
		// created on it.
		for (RemoteDataBook dataBook : dataSource.getDataBooks())
		{
			// Closed books are skipped, so reload never opens a book.
			if (dataBook.isOpen())
			{
				dataBook.reload();
			}
		}
	}

	/**
	 * Called when the screen is shown.
	 *
	 * @throws Throwable if showing fails
	 */
	public void onShow() throws Throwable
	{
	}

	/**
	 * Called when the screen closes.
	 */
	public void onClose()
	{
	}

	/**
	 * Called when the closed screen is released.
	 */
	public void notifyDestroyed()
	{
	}

	/**
	 * The button OK: closes the screen and the frame that holds it.
	 *
	 * @throws Throwable if closing the frame fails
	 */
	public void doOk() throws Throwable
	{
		// The hooks run before the frame closes, so an override still sees the screen inside its
		// frame.
		onClose();
		notifyDestroyed();

		// Outside an internal frame only the hooks run, and the screen stays in its container.
		if (getParent() instanceof UIInternalFrame)
		{
			((UIInternalFrame)getParent()).close();
		}
	}

	/**
	 * Shows an information.
	 *
	 * @param pOpener the component that shows it
	 * @param pMessage the message
	 */
	public void showInformation(Object pOpener, String pMessage)
	{
		// The message is delegated to the application, so it appears in the application's common
		// dialog.
		application.showInformation(pOpener, pMessage);
	}

	/**
	 * Shows an error message.
	 *
	 * @param pOpener the component that shows it
	 * @param pMessage the message
	 */
	public void showError(Object pOpener, String pMessage)
	{
		application.showError(pOpener, pMessage);
	}

	/**
	 * Logs an error.
	 *
	 * @param pThrowable the error
	 */
	public void error(Throwable pThrowable)
	{
		// The logger is looked up by runtime class, so a subclass logs under its own name.
		LoggerFactory.getInstance(getClass()).error(pThrowable);
	}

}	// VisionXWorkScreen
