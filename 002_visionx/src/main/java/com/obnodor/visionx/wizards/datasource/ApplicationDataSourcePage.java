/*
 * Collects an application's database connection in a five-column data row edited through generated
 * fields, lets the user pick how the connection is made with grouped radio options, and tests it
 * over JDBC. updateDataSource and setSelectedDataSource fill the row and pick an option.
 * doTestConnection reads both, keeps the connection in conTest, records bConnected and
 * sConnectionMessage, and fires eventConnectionChanged. getErrorMessage turns that state into the
 * page's error. Subclasses extend the test through checkUser and the error through
 * getAdditionalErrorMessage, and release must be called to close the last test connection.
 */
package com.obnodor.visionx.wizards.datasource;

import java.sql.Connection;
import java.sql.DriverManager;

import com.obnodor.apps.components.ActionGroup;
import com.obnodor.rad.model.mem.DataRow;
import com.obnodor.util.type.CommonUtil;
import com.obnodor.visionx.util.SharedUtil;
import com.obnodor.visionx.wizard.Wizard;
import com.obnodor.visionx.wizard.WizardPage;

import jvx.rad.genui.component.UIButton;
import jvx.rad.genui.component.UILabel;
import jvx.rad.genui.component.UIRadioButton;
import jvx.rad.genui.control.UIEditor;
import jvx.rad.genui.layout.UIFormLayout;
import jvx.rad.model.ColumnDefinition;
import jvx.rad.model.IDataBook;
import jvx.rad.model.IDataRow;
import jvx.rad.model.ModelException;
import jvx.rad.model.RowDefinition;
import jvx.rad.model.condition.Equals;
import jvx.rad.ui.ILayout;
import jvx.rad.ui.event.IActionListener;
import jvx.rad.util.EventHandler;

/**
 * The database connection of an application: the options Default, Existing DB user, New DB user
 * (created with the admin user), User-defined and OpenShift (a tunnel); the URL, user,
 * password and admin fields; and the connection test, whose connection stays open until the
 * next test or the release.
 */
public class ApplicationDataSourcePage extends WizardPage
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the columns of the values. */
	private static final String[] COLUMNS = {"URL", "USERNAME", "PASSWORD", "ADMIN_USERNAME", "ADMIN_PASSWORD"};

	/** the labels of the values. */
	private static final String[] LABELS = {"URL", "User", "Password", "Admin user", "Admin password"};

	/** the options: default, existing, new, user-defined, OpenShift. */
	private UIRadioButton[] radios = {new UIRadioButton("Default"), new UIRadioButton("Existing DB user"), new UIRadioButton("New DB user"),
									  new UIRadioButton("User-defined"), new UIRadioButton("OpenShift")};

	/** the group of the options. */
	private ActionGroup radioGroup = new ActionGroup(radios);

	/** the values. */
	private DataRow drValues;

	/** the connection of the last successful test. */
	private Connection conTest;

	/** whether the last test connected. */
	private boolean bConnected;

	/** the message of the last test. */
	private String sConnectionMessage;

	/** the OpenShift profile. */
	private Object openShiftProfile;

	/** whether a tunnel was opened for the test. */
	private boolean bTemporaryTunnel;

	/** whether a running application on the same database is ignored. */
	private boolean bIgnoreIntersectingProjX;

	/** the connection event: whether the test connected. */
	private EventHandler<IConnectionListener> eventConnectionChanged = new EventHandler<IConnectionListener>(IConnectionListener.class);

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the page with the options Existing and New.
	 *
	 * @param pWizard the wizard
	 * @throws Exception if the page can't be created
	 */
	public ApplicationDataSourcePage(Wizard pWizard) throws Exception
	{
		super(pWizard);

		setName("Database");

		UIFormLayout layout = new UIFormLayout();
		setLayout(layout);

		// The row definition is built from COLUMNS, so every column an editor or setter uses must
		// be listed there. COLUMNS and LABELS are paired by index and must keep the same length
		// and order.
		RowDefinition rowDef = new RowDefinition();

		for (int i = 0; i < COLUMNS.length; i++)
		{
			rowDef.addColumnDefinition(new ColumnDefinition(COLUMNS[i]));
		}

		// drValues is where the editors write and where the getters and doTestConnection read.
		drValues = new DataRow(rowDef);

		for (int i = 0; i < radios.length; i++)
		{
			// Option i takes form row i, so the five options fill rows 0 to 4. This keeps the
			// index order 0 Default, 1 Existing, 2 New, 3 User-defined, 4 OpenShift that the
			// is...Selected checks rely on.
			add(radios[i], layout.getConstraints(0, i, -1, i));
		}

		for (int i = 0; i < COLUMNS.length; i++)
		{
			UIEditor editor = new UIEditor();
			editor.setDataRow(drValues);
			editor.setColumnName(COLUMNS[i]);

			// Fields start below the options. With five options, URL sits in row 5 and
			// ADMIN_PASSWORD in row 9, each with its label in column 0 and its editor in column 1.
			add(new UILabel(LABELS[i]), layout.getConstraints(0, radios.length + i));
			add(editor, layout.getConstraints(1, radios.length + i));
		}

		UIButton button = new UIButton("Test connection");
		// The listener is bound by the method's name, so renaming doTestConnection detaches the
		// button.
		button.eventAction().addListener(this, "doTestConnection");
		add(button, layout.getConstraints(1, -1));

		// Of the five options, only Existing DB user and New DB user stay visible until a caller
		// shows the others.
		setDefaultVisible(false);
		setEditVisible(false);
		setOpenShiftVisible(false);
	}

	//****************************************************************
	// Overwritten methods
	//****************************************************************

	/**
	 * {@inheritDoc}
	 * A new user needs a name; else the test must have connected; then the additional error
	 * counts.
	 */
	@Override
	public String getErrorMessage() throws Throwable
	{
		String sMessage = super.getErrorMessage();

		// An error from the superclass wins. Otherwise New DB user only needs a user name, because
		// its test runs with the admin user and its connection result is not required here.
		if (sMessage == null && isNewSelected() && getUserName() == null)
		{
			sMessage = "The user name is required!";
		}
		else if (sMessage == null && !isNewSelected() && !bConnected)
		{
			// For every other option, the last test's message blocks the page. If no test has run,
			// that message is still null, and the check falls through to
			// getAdditionalErrorMessage.
			sMessage = sConnectionMessage;
		}

		// The subclass check is reached only when no earlier rule produced a message.
		return sMessage != null ? sMessage : getAdditionalErrorMessage();
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Proposes a data source and selects the option Existing DB user.
	 *
	 * @throws Throwable if it can't be proposed
	 */
	public void initDataSource() throws Throwable
	{
		initDataSource(false);
	}

	/**
	 * Proposes a data source and selects an option.
	 *
	 * @param pNewSelected <code>true</code> for New DB user, else Existing DB user
	 * @throws Throwable if it can't be proposed
	 */
	public void initDataSource(boolean pNewSelected) throws Throwable
	{
		// Values are set first, the option second. The option chosen here replaces the New DB user
		// that updateDataSource picks for FORCE_NEW_DBUSER, so initDataSource(false) ends on
		// Existing DB user even then.
		updateDataSource();
		setSelectedIndex(pNewSelected ? 2 : 1);
	}

	/**
	 * Proposes a user of the application's name (APPLICATION_NAME, else IMPORT_DATASOURCE_NAME)
	 * on VisionX's database server, the admin data source VISIONX = Y; a forced new user
	 * (FORCE_NEW_DBUSER) selects the option New DB user.
	 *
	 * @throws ModelException if the values can't be set
	 */
	public void updateDataSource() throws ModelException
	{
		// This is a reference comparison with Boolean.TRUE, so null or any other value leaves the
		// option as it is.
		if (Boolean.TRUE == getWizardData("FORCE_NEW_DBUSER"))
		{
			setSelectedIndex(2);
		}

		IDataBook admin = getDataBook("adminDataSources");
		// Without the adminDataSources book, or without a row with VISIONX = Y, the index is -1
		// and the admin values become three nulls.
		int iRow = admin != null ? admin.searchNext(new Equals("VISIONX", "Y")) : -1;
		// The values come in the order URL, USERNAME, PASSWORD and are spread below into URL,
		// ADMIN_USERNAME and ADMIN_PASSWORD.
		Object[] oaAdmin = iRow >= 0 ? admin.getDataRow(iRow).getValues(new String[] {"URL", "USERNAME", "PASSWORD"}) : new Object[3];

		// PASSWORD is not written. The user is the application name, or IMPORT_DATASOURCE_NAME
		// when APPLICATION_NAME is null. Example: APPLICATION_NAME null and IMPORT_DATASOURCE_NAME
		// "shop" give USERNAME "shop".
		drValues.setValues(new String[] {"URL", "USERNAME", "ADMIN_USERNAME", "ADMIN_PASSWORD"},
						   new Object[] {oaAdmin[0], CommonUtil.nvl(getWizardData("APPLICATION_NAME"), getWizardData("IMPORT_DATASOURCE_NAME")), oaAdmin[1], oaAdmin[2]});
	}

	/**
	 * Shows a data source with the option Existing DB user, OpenShift with a tunnel provider, or
	 * New DB user for the security manager's data source where a new user is chosen for it
	 * (IMPORT_DATASOURCE_NEW Y).
	 *
	 * @param pUrl the URL
	 * @param pUserName the user
	 * @param pPassword the password
	 * @param pTunnelProvider the tunnel provider, <code>null</code> for none
	 * @param pTunnelProfile the OpenShift profile
	 * @param pSecurityManager whether it is the database of the security manager, which may be a new user
	 * @throws Throwable if it can't be shown
	 */
	public void setSelectedDataSource(String pUrl, String pUserName, String pPassword, String pTunnelProvider, String pTunnelProfile,
									  boolean pSecurityManager) throws Throwable
	{
		// Only URL, user and password are replaced; the admin fields keep what updateDataSource
		// put there.
		drValues.setValues(new String[] {"URL", "USERNAME", "PASSWORD"}, new Object[] {pUrl, pUserName, pPassword});

		// Kept for getOpenShiftProfile whether or not the OpenShift option ends up chosen.
		openShiftProfile = pTunnelProfile;

		// New DB user can be picked only for the security manager's database.
		setNewEnabled(pSecurityManager);
		// A tunnel provider wins over everything. Otherwise New DB user needs both
		// pSecurityManager and IMPORT_DATASOURCE_NEW "Y". Example: no provider, security manager
		// true and "N" give 1, Existing DB user.
		setSelectedIndex(pTunnelProvider != null ? 4 : pSecurityManager && "Y".equals(getWizardData("IMPORT_DATASOURCE_NEW")) ? 2 : 1);
	}

	/**
	 * Tests the connection: a new user's with the admin user, else the user's, which the hook
	 * {@link #checkUser(String, String, String)} checks then; OpenShift through a temporary
	 * tunnel. Fires the connection event.
	 *
	 * @throws Throwable if a listener fails
	 */
	public void doTestConnection() throws Throwable
	{
		// Closes the previous test connection and resets bConnected first, so a failing test never
		// keeps the result of an earlier one.
		release();

		// The message is cleared as well, so after a success getConnectionMessage is null.
		sConnectionMessage = null;

		try
		{
			if (isOpenShiftSelected())
			{
				// The tunnel is opened for IMPORT_DATASOURCE_NAME before connecting. The flag is
				// set only after this call returns, so closeTemporaryTunnel calls the server only
				// after a successful open.
				getWizardManager().getVisionX().getConnection().call("resourceAccess", "openTunnel", getWizardData("IMPORT_DATASOURCE_NAME"));

				bTemporaryTunnel = true;
			}

			// New DB user connects with the admin user and password; every other option connects
			// with the user's own.
			conTest = DriverManager.getConnection(getUrl(), isNewSelected() ? getAdminUserName() : getUserName(),
												  isNewSelected() ? getAdminPassword() : getPassword());

			if (!isNewSelected())
			{
				// The hook runs only when the user's own values were used to connect. If it
				// throws, conTest is already open and stays open until the next release, while
				// bConnected remains false.
				checkUser(getUrl(), getUserName(), getPassword());
			}

			// Reached only when both the connection and the check succeeded.
			bConnected = true;
		}
		catch (Exception e)
		{
			// Only Exceptions become the page's message. A Throwable that is not an Exception
			// leaves the method before the event fires.
			sConnectionMessage = SharedUtil.getLastNotEmptyMessage(e);
		}

		// Fired after every test, successful or not; the same value is kept in bConnected.
		eventConnectionChanged.dispatchEvent(Boolean.valueOf(bConnected));
	}

	/**
	 * Checks the user after a successful connection test.
	 *
	 * @param pUrl the URL
	 * @param pUserName the user
	 * @param pPassword the password
	 * @throws Throwable if the user isn't usable
	 */
	public void checkUser(String pUrl, String pUserName, String pPassword) throws Throwable
	{
	}

	/**
	 * Gets an error of the subclass.
	 *
	 * @return the error, <code>null</code> if none
	 */
	public String getAdditionalErrorMessage()
	{
		// The default hook adds no error, so getErrorMessage decides from the superclass, the user
		// name and the test alone.
		return null;
	}

	/**
	 * Releases the connection of the test.
	 */
	public void release()
	{
		// A successful test leaves its connection open until this point, so callers must call
		// release when they are done with the page.
		CommonUtil.close(conTest);

		conTest = null;
		// Resetting bConnected makes getErrorMessage block the non-new options until the next
		// successful test, though the old message is kept.
		bConnected = false;
	}

	/**
	 * Closes the tunnel that the test opened; an error is reported.
	 */
	public void closeTemporaryTunnel()
	{
		try
		{
			if (bTemporaryTunnel)
			{
				// Without a tunnel opened by doTestConnection, no server call is made.
				getWizardManager().getVisionX().getConnection().call("resourceAccess", "closeTunnels");
			}
		}
		catch (Throwable th)
		{
			// A failure is passed to error instead of being thrown, so the flag below is always
			// cleared.
			error(th);
		}

		bTemporaryTunnel = false;
	}

	/**
	 * Gets the connection event: whether the test connected.
	 *
	 * @return the event
	 */
	public EventHandler<IConnectionListener> eventConnectionChanged()
	{
		return eventConnectionChanged;
	}

	/**
	 * Gets the event of an option the user selected.
	 *
	 * @return the event
	 */
	public EventHandler<IActionListener> eventSelectionChanged()
	{
		// This is the group's own action event, fired when the option changes.
		return radioGroup.eventAction();
	}

	/**
	 * Gets the index of the selected option.
	 *
	 * @return 0 Default, 1 Existing, 2 New, 3 User-defined, 4 OpenShift, -1 none
	 */
	public int getSelectedIndex()
	{
		return radioGroup.getSelectedIndex();
	}

	/**
	 * Selects an option.
	 *
	 * @param pIndex 0 Default, 1 Existing, 2 New, 3 User-defined, 4 OpenShift, -1 none
	 * @throws ModelException if it can't be selected
	 */
	public void setSelectedIndex(int pIndex) throws ModelException
	{
		try
		{
			// Any exception from the group is wrapped in a ModelException that names the index,
			// for example "Option 7 can't be selected!".
			radioGroup.setSelectedIndex(pIndex);
		}
		catch (Exception e)
		{
			throw new ModelException("Option " + pIndex + " can't be selected!", e);
		}
	}

	/**
	 * Gets whether New DB user is selected.
	 *
	 * @return <code>true</code> if selected
	 */
	public boolean isNewSelected()
	{
		// Index 2 is the third radio, New DB user; all these checks follow the order of the
		// radios.
		return getSelectedIndex() == 2;
	}

	/**
	 * Gets whether User-defined is selected.
	 *
	 * @return <code>true</code> if selected
	 */
	public boolean isUserDefinedSelected()
	{
		return getSelectedIndex() == 3;
	}

	/**
	 * Gets whether OpenShift is selected.
	 *
	 * @return <code>true</code> if selected
	 */
	public boolean isOpenShiftSelected()
	{
		return getSelectedIndex() == 4;
	}

	/**
	 * Gets the OpenShift profile.
	 *
	 * @return the profile
	 */
	public Object getOpenShiftProfile()
	{
		// Set only by setSelectedDataSource, and null before that.
		return openShiftProfile;
	}

	/**
	 * Gets the values: URL, USERNAME, PASSWORD, ADMIN_USERNAME, ADMIN_PASSWORD.
	 *
	 * @return the row
	 */
	public IDataRow getDataRow()
	{
		// Returns the very row the editors are bound to.
		return drValues;
	}

	/**
	 * Gets the URL.
	 *
	 * @return the URL
	 * @throws ModelException if it can't be read
	 */
	public String getUrl() throws ModelException
	{
		// The getters read the row at call time, so doTestConnection always uses the current
		// values.
		return drValues.getValueAsString("URL");
	}

	/**
	 * Gets the user.
	 *
	 * @return the user
	 * @throws ModelException if it can't be read
	 */
	public String getUserName() throws ModelException
	{
		return drValues.getValueAsString("USERNAME");
	}

	/**
	 * Gets the password.
	 *
	 * @return the password
	 * @throws ModelException if it can't be read
	 */
	public String getPassword() throws ModelException
	{
		return drValues.getValueAsString("PASSWORD");
	}

	/**
	 * Gets the admin user.
	 *
	 * @return the admin user
	 * @throws ModelException if it can't be read
	 */
	public String getAdminUserName() throws ModelException
	{
		return drValues.getValueAsString("ADMIN_USERNAME");
	}

	/**
	 * Gets the admin password.
	 *
	 * @return the admin password
	 * @throws ModelException if it can't be read
	 */
	public String getAdminPassword() throws ModelException
	{
		return drValues.getValueAsString("ADMIN_PASSWORD");
	}

	/**
	 * Gets whether the last test connected.
	 *
	 * @return <code>true</code> if connected
	 */
	public boolean isConnected()
	{
		return bConnected;
	}

	/**
	 * Sets whether the connection is usable.
	 *
	 * @param pConnected <code>true</code> if usable
	 */
	public void setConnected(boolean pConnected)
	{
		// Lets a caller mark the connection usable or not without a test. getErrorMessage reads
		// this flag for every option except New DB user.
		bConnected = pConnected;
	}

	/**
	 * Gets the message of the last test.
	 *
	 * @return the message, <code>null</code> if none
	 */
	public String getConnectionMessage()
	{
		return sConnectionMessage;
	}

	/**
	 * Sets the message of the connection.
	 *
	 * @param pMessage the message, <code>null</code> if none
	 */
	public void setConnectionMessage(String pMessage)
	{
		// Lets a caller supply the message that getErrorMessage shows while bConnected is false.
		sConnectionMessage = pMessage;
	}

	/**
	 * Gets the layout around the page's content: the page's layout, as nothing is drawn around it.
	 *
	 * @return the layout
	 */
	public ILayout getRootLayout()
	{
		return getLayout();
	}

	/**
	 * Sets whether a running application on the same database is ignored.
	 *
	 * @param pIgnore <code>true</code> to ignore it
	 */
	public void setIgnoreIntersectingProjX(boolean pIgnore)
	{
		bIgnoreIntersectingProjX = pIgnore;
	}

	/**
	 * Shows or hides the option Default.
	 *
	 * @param pVisible <code>true</code> to show it
	 */
	public void setDefaultVisible(boolean pVisible)
	{
		radios[0].setVisible(pVisible);
	}

	/**
	 * Sets the text of the option Existing DB user.
	 *
	 * @param pText the text
	 */
	public void setExistingDatabaseText(String pText)
	{
		// Only the text changes; the option keeps index 1.
		radios[1].setText(pText);
	}

	/**
	 * Gets the name of the data source: its user's.
	 *
	 * @return the name
	 * @throws ModelException if it can't be read
	 */
	public String getDataSourceName() throws ModelException
	{
		// The data source is named after its user, so changing USERNAME also changes this name.
		return getUserName();
	}

	/**
	 * Shows or hides the option New DB user.
	 *
	 * @param pVisible <code>true</code> to show it
	 */
	public void setNewVisible(boolean pVisible)
	{
		radios[2].setVisible(pVisible);
	}

	/**
	 * Enables or disables the option New DB user.
	 *
	 * @param pEnabled <code>true</code> to enable it
	 */
	public void setNewEnabled(boolean pEnabled)
	{
		// setSelectedDataSource switches this option on or off for each data source it shows.
		radios[2].setEnabled(pEnabled);
	}

	/**
	 * Shows or hides the option User-defined.
	 *
	 * @param pVisible <code>true</code> to show it
	 */
	public void setEditVisible(boolean pVisible)
	{
		radios[3].setVisible(pVisible);
	}

	/**
	 * Shows or hides the option OpenShift.
	 *
	 * @param pVisible <code>true</code> to show it
	 */
	public void setOpenShiftVisible(boolean pVisible)
	{
		radios[4].setVisible(pVisible);
	}

	//****************************************************************
	// Subclasses
	//****************************************************************

	/**
	 * The listener of a connection test.
	 */
	@FunctionalInterface
	public interface IConnectionListener
	{
		/**
		 * Called after a connection test.
		 *
		 * @param pConnected whether it connected
		 * @throws Throwable if the result can't be handled
		 */
		public void connectionChanged(boolean pConnected) throws Throwable;

	}	// IConnectionListener

}	// ApplicationDataSourcePage
