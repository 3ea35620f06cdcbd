/*
 * Stand-in for the framework's ProjX application (the maker's framework cannot be had): the
 * renderer-neutral application base, see jvx.rad.genui.UIComponent for the pattern. It logs in
 * to the server of the process with the launcher parameters, else with what the user types into
 * the launcher's login dialog.
 */
package com.obnodor.apps.projx;

import com.obnodor.rad.model.remote.RemoteDataSource;
import com.obnodor.rad.server.DirectServerConnection;
import com.obnodor.util.log.LoggerFactory;
import com.obnodor.util.type.ResourceUtil;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import jvx.rad.application.IWorkScreen;
import jvx.rad.application.IWorkScreenApplication;
import jvx.rad.application.genui.RemoteApplication;
import jvx.rad.application.genui.UILauncher;
import jvx.rad.genui.UIComponent;
import jvx.rad.genui.container.UIInternalFrame;
import jvx.rad.remote.AbstractConnection;
import jvx.rad.remote.IConnection;
import jvx.rad.remote.MasterConnection;
import jvx.rad.ui.IComponent;
import jvx.rad.ui.container.IInternalFrame;
import jvx.rad.util.ExceptionHandler;
import jvx.rad.util.TranslationMap;

/**
 * An application in a launcher, with its work screens and translations. Once created, it logs
 * in to the application that the launcher parameter <code>Application.name</code> names, as
 * the user of <code>Application.userName</code> with <code>Application.password</code> or as
 * the user asked for; a failed login is shown to the user, and so are the errors that the
 * ExceptionHandler shows.
 */
public class ProjX extends RemoteApplication implements IWorkScreenApplication
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the launcher. */
	private UILauncher launcher;

	/** the open work screens with the frames that hold them. */
	private Map<IWorkScreen, IInternalFrame> mpWorkScreens = new LinkedHashMap<IWorkScreen, IInternalFrame>();

	/** the connection, <code>null</code> while logged out. */
	private AbstractConnection connection;

	/** the data source of the connection. */
	private RemoteDataSource dataSource;

	/** the menu, <code>null</code> until first used. */
	private Menu menu;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the application in a launcher: the setup and the default options.
	 *
	 * @param pLauncher the launcher
	 * @throws Throwable if the application can't start
	 */
	public ProjX(UILauncher pLauncher) throws Throwable
	{
		launcher = pLauncher;

		ExceptionHandler.setExceptionListener(this::handleException);

		initSetup();
		configureDefaults();

		// after the subclasses' constructors
		UIComponent.invokeLater(this::login);
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public UILauncher getLauncher()
	{
		return launcher;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Sets the application up, before the defaults are configured.
	 */
	protected void initSetup()
	{
	}

	/**
	 * Configures the default options of the application.
	 */
	protected void configureDefaults()
	{
	}

	/**
	 * Updates the menu after it was built.
	 *
	 * @param pMenu the menu
	 */
	protected void updateMenu(Menu pMenu)
	{
	}

	/**
	 * Creates the menu.
	 *
	 * @return the menu
	 */
	protected Menu createMenu()
	{
		return new Menu();
	}

	/**
	 * Gets the menu.
	 *
	 * @return the menu
	 */
	public Menu getMenu()
	{
		if (menu == null)
		{
			reloadMenu();
		}

		return menu;
	}

	/**
	 * Builds the menu again, e.g. after new entries were installed.
	 */
	public void reloadMenu()
	{
		menu = createMenu();

		updateMenu(menu);
	}

	/**
	 * Shows an information to the user.
	 *
	 * @param pOpener the component that shows it
	 * @param pMessage the message
	 */
	public void showInformation(Object pOpener, String pMessage)
	{
		launcher.showMessage("Information", pMessage);
	}

	/**
	 * Shows an error message to the user.
	 *
	 * @param pOpener the component that shows it
	 * @param pMessage the message
	 */
	public void showError(Object pOpener, String pMessage)
	{
		launcher.showMessage("Error", pMessage);
	}

	/**
	 * Logs in: opens a connection with the client properties and the data source on it, calls
	 * {@link #afterLogin()} and sets the menu up. Without the user name of the launcher
	 * parameters, user name and password are asked in the launcher's login dialog; nothing
	 * happens if the user cancels it. Errors are shown to the user.
	 */
	public void login()
	{
		try
		{
			String sApplicationName = launcher.getParameter("Application.name");
			String[] saLogin = {launcher.getParameter("Application.userName"), launcher.getParameter("Application.password")};

			if (saLogin[0] == null)
			{
				saLogin = launcher.showLogin(sApplicationName);

				if (saLogin == null)
				{
					return;
				}
			}

			MasterConnection conLogin = new MasterConnection(createConnection());
			conLogin.setApplicationName(sApplicationName);
			conLogin.setUserName(saLogin[0]);
			conLogin.setPassword(saLogin[1]);

			setAdditionalConnectionProperties(conLogin);

			conLogin.open();

			connection = conLogin;
			dataSource = createDataSource(conLogin);

			if (dataSource != null)
			{
				dataSource.open();
			}

			afterLogin();
			reloadMenu();
		}
		catch (Throwable th)
		{
			handleException(th);
		}
	}

	/**
	 * Logs out: closes the connection.
	 */
	public void logout()
	{
		if (connection != null)
		{
			try
			{
				connection.close();
			}
			catch (Throwable th)
			{
				debug(th);
			}

			connection = null;
			dataSource = null;
		}
	}

	/**
	 * Called after a successful login.
	 *
	 * @throws Throwable if the application can't be prepared
	 */
	protected void afterLogin() throws Throwable
	{
	}

	/**
	 * Shows an error to the user.
	 *
	 * @param pThrowable the error
	 */
	protected void handleException(Throwable pThrowable)
	{
		launcher.handleException(pThrowable);
	}

	/**
	 * Creates the way to the server: the server of the process.
	 *
	 * @return the connection to the server
	 * @throws Throwable if it can't be created
	 */
	protected IConnection createConnection() throws Throwable
	{
		return new DirectServerConnection();
	}

	/**
	 * Sets the client properties of a connection of this application.
	 *
	 * @param pConnection the connection
	 * @throws Throwable if the properties cannot be set
	 */
	protected void setAdditionalConnectionProperties(AbstractConnection pConnection) throws Throwable
	{
		setAdditionalConnectionProperties(this, pConnection);
	}

	/**
	 * Sets the client properties of a connection: the language of an application.
	 *
	 * @param pProject the application whose settings are sent
	 * @param pConnection the connection
	 * @throws Throwable if the properties cannot be set
	 */
	protected void setAdditionalConnectionProperties(ProjX pProject, AbstractConnection pConnection) throws Throwable
	{
		pConnection.setProperty("client.locale.language", pProject.getLanguage());
	}

	/**
	 * Creates the data source of the books on a connection.
	 *
	 * @param pConnection the connection
	 * @return the data source, <code>null</code> for none
	 */
	protected RemoteDataSource createDataSource(AbstractConnection pConnection)
	{
		return new RemoteDataSource(pConnection);
	}

	/**
	 * Gets the connection.
	 *
	 * @return the connection, <code>null</code> while logged out
	 */
	public AbstractConnection getConnection()
	{
		return connection;
	}

	/**
	 * Gets the data source of the connection.
	 *
	 * @return the data source, <code>null</code> while logged out
	 */
	public RemoteDataSource getDataSource()
	{
		return dataSource;
	}

	/**
	 * Gets the open work screens.
	 *
	 * @return the work screens, in the order they were opened
	 */
	public Iterable<IWorkScreen> getWorkScreens()
	{
		return mpWorkScreens.keySet();
	}

	/**
	 * Opens a work screen: it is created with this application, the connection and the
	 * parameters, kept in a frame of its own with the open screens until the frame closes, and
	 * shown.
	 *
	 * @param pClass the class of the work screen
	 * @param pParameters the parameters, <code>null</code> for none
	 * @return the work screen
	 * @throws Throwable if the screen can't be created or shown
	 */
	public IWorkScreen openWorkScreen(Class<? extends IWorkScreen> pClass, Map<String, Object> pParameters) throws Throwable
	{
		IWorkScreen workScreen;

		try
		{
			workScreen = pClass.getConstructor(IWorkScreenApplication.class, AbstractConnection.class, Map.class).newInstance(this, connection, pParameters);
		}
		catch (InvocationTargetException ite)
		{
			throw ite.getCause();
		}

		UIInternalFrame frame = new UIInternalFrame();
		frame.add((IComponent)workScreen);
		frame.eventWindowClosed().addListener(pFrame -> mpWorkScreens.remove(workScreen));

		mpWorkScreens.put(workScreen, frame);

		workScreen.onShow();

		return workScreen;
	}

	/**
	 * Gets the frame that holds an open work screen.
	 *
	 * @param pWorkScreen the work screen
	 * @return the frame, <code>null</code> if the screen is not open
	 */
	public Object getContainer(IWorkScreen pWorkScreen)
	{
		return mpWorkScreens.get(pWorkScreen);
	}

	/**
	 * Gets the language of the user.
	 *
	 * @return the language code, e.g. <code>en</code>
	 */
	public String getLanguage()
	{
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Loads a translation: the XML properties resource of the language, e.g.
	 * <code>/a/translation_de.xml</code> for <code>/a/translation.xml</code>, or else the named
	 * resource itself.
	 *
	 * @param pName the resource path of the translation
	 * @param pLanguage the language, <code>null</code> for the named resource
	 * @param pParent the translation asked for texts the loaded one lacks, or <code>null</code>
	 * @return the translation, <code>null</code> if no resource is found
	 * @throws Exception if the resource can't be read
	 */
	protected TranslationMap loadTranslationMap(String pName, String pLanguage, TranslationMap pParent) throws Exception
	{
		String sBase = pName.endsWith(".xml") ? pName.substring(0, pName.length() - 4) : pName;
		String sResource = sBase + "_" + pLanguage + ".xml";

		InputStream in = pLanguage == null ? null : ResourceUtil.getResourceAsStream(sResource);

		if (in == null)
		{
			sResource = sBase + ".xml";
			in = ResourceUtil.getResourceAsStream(sResource);
		}

		if (in == null)
		{
			return null;
		}

		Properties properties = new Properties();

		try (InputStream inXml = in)
		{
			properties.loadFromXML(inXml);
		}

		TranslationMap translation = new TranslationMap();
		translation.setLanguage(pLanguage);
		translation.setAsProperties(properties);
		translation.setResourcePath(sResource);
		translation.setParent(pParent);

		return translation;
	}

	/**
	 * Logs an information.
	 *
	 * @param pInfo the parts of the message
	 */
	public void info(Object... pInfo)
	{
		LoggerFactory.getInstance(getClass()).info(pInfo);
	}

	/**
	 * Logs a debug message.
	 *
	 * @param pInfo the parts of the message, or an exception
	 */
	public void debug(Object... pInfo)
	{
		LoggerFactory.getInstance(getClass()).debug(pInfo);
	}

}	// ProjX
