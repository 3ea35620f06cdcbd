/*
 * Base application class that connects to the server, opens the full set of remote data books
 * behind the designer screens and hands them to a WizardManager. Connection setup runs through the
 * setAdditionalConnectionProperties hooks, which tag each connection with client properties and
 * colour mappings. initializeModel builds the books in dependency order, because a detail book can
 * only reference a master that already exists; the applications book is the root for most of them.
 * Value and insert listeners on a few books keep single-choice flags consistent. Licence
 * information is fetched from the server lazily and cached in a field until cleared.
 */
package com.obnodor.visionx;

import com.obnodor.apps.projx.ApplicationFrame;
import com.obnodor.apps.projx.Menu;
import com.obnodor.apps.projx.ProjX;
import com.obnodor.apps.projx.ProjXUtil;
import com.obnodor.rad.model.remote.RemoteDataBook;
import com.obnodor.rad.model.remote.RemoteDataSource;
import com.obnodor.rad.ui.LauncherUtil;
import com.obnodor.util.xml.XmlNode;
import com.obnodor.visionx.beans.LicenseInfo;
import com.obnodor.visionx.util.SharedUtil;
import com.obnodor.visionx.wizard.WizardManager;

import java.math.BigDecimal;
import java.util.Hashtable;

import jvx.rad.application.IApplication;
import jvx.rad.application.IWorkScreen;
import jvx.rad.application.genui.UILauncher;
import jvx.rad.genui.UIImage;
import jvx.rad.genui.celleditor.UIChoiceCellEditor;
import jvx.rad.genui.celleditor.UILinkedCellEditor;
import jvx.rad.model.ColumnDefinition;
import jvx.rad.model.ColumnView;
import jvx.rad.model.IDataBook;
import jvx.rad.model.IRowDefinition;
import jvx.rad.model.ModelException;
import jvx.rad.model.SortDefinition;
import jvx.rad.model.condition.Equals;
import jvx.rad.model.datatype.BigDecimalDataType;
import jvx.rad.model.datatype.ObjectDataType;
import jvx.rad.model.event.DataBookEvent;
import jvx.rad.model.event.DataBookEvent.ChangedType;
import jvx.rad.model.event.DataRowEvent;
import jvx.rad.model.reference.ReferenceDefinition;
import jvx.rad.model.ui.ITableControl;
import jvx.rad.model.ui.ITreeControl;
import jvx.rad.remote.AbstractConnection;
import jvx.rad.remote.IConnection;
import jvx.rad.remote.MasterConnection;
import jvx.rad.ui.container.IFrame;
import jvx.rad.ui.container.IInternalFrame;
import jvx.rad.ui.control.IEditor;
import jvx.rad.util.TranslationMap;

/**
 * <code>AbstractVisionX</code> is the abstract application class for VisionX.
 *
 * @see #getCurrentApplication()
 */
public abstract class AbstractVisionX extends ProjX
{
	
	
	/**
	 * Each BOOK_ constant is passed to setName on a RemoteDataBook, so it must match the name of a
	 * server-side object. The same string also identifies the book to anything that looks books up
	 * by name.
	 */
	public static final String BOOK_CURRENT_USER_SETTINGS   = "currentUserSettings";
	public static final String BOOK_ADMIN_DATASOURCES       = "adminDataSources";
	public static final String BOOK_USER_DATASOURCES        = "userDataSources";
	public static final String BOOK_USERS                   = "users";
	public static final String BOOK_APPLICATIONS            = "applications";
	public static final String BOOK_DATASOURCES             = "dataSources";
	public static final String BOOK_TABLES                  = "tables";
	public static final String BOOK_COLUMNS                 = "columns";
	public static final String BOOK_KEYS                    = "keys";
	public static final String BOOK_PROCEDURES              = "procedures";
	public static final String BOOK_KEYSTORE                = "keystore";
	public static final String BOOK_ERRORS                  = "errors";
	public static final String BOOK_WORKSCREENS             = "workScreens";
	public static final String BOOK_WORKSCREEN_MEMBERS      = "workScreenMembers";
	public static final String BOOK_WORKSCREEN_MEMBER_PROPERTIES = "workScreenMemberProperties";
	public static final String BOOK_WORKSCREEN_MEMBER_EVENTS = "workScreenMemberEvents";
	public static final String BOOK_WORKSCREEN_ACTIONS      = "workScreenActions";
	public static final String BOOK_WORKSCREEN_IMPORTS      = "workScreenImports";
	public static final String BOOK_LIFECYCLEOBJECTS        = "lifeCycleObjects";
	public static final String BOOK_LIFECYCLEOBJECT_ACTIONS = "lifeCycleObjectActions";
	public static final String BOOK_LIFECYCLEOBJECT_IMPORTS = "lifeCycleObjectImports";
	public static final String BOOK_SERVEROBJECTS           = "serverObjects";
	public static final String BOOK_SERVEROBJECT_PROPERTIES = "serverObjectProperties";
	public static final String BOOK_DB_WORKSCREENS          = "dBWorkScreens";
	public static final String BOOK_DB_ROLE_WORKSCREENS     = "dBRoleWorkScreens";
	public static final String BOOK_DB_ROLES                = "dBRoles";
	public static final String BOOK_DB_USERS                = "dBUsers";
	public static final String BOOK_DB_USER_ROLES           = "dBUserRoles";
	public static final String BOOK_DATATYPES               = "dataTypes";
	public static final String BOOK_DICTIONARY              = "dictionary";
	public static final String BOOK_KEYWORDS                = "keyWords";
	public static final String BOOK_TOMCATS                 = "tomcats";
	public static final String BOOK_JBOSS                   = "jBoss";
	public static final String BOOK_GLASSFISH               = "glassfish";
	public static final String BOOK_HELP                    = "help";
	public static final String BOOK_IMAGES                  = "images";
	public static final String BOOK_EXTERNAL_IMAGES         = "externalImages";
	/** Network interfaces book name */
	public static final String BOOK_NETWORK                 = "networkinterfaces";
	public final static String BOOK_OPENSHIFT_PROFILES      = "openShiftProfiles"; 
	public final static String BOOK_APPLICATIONTEMPLATES    = "applicationTemplates"; 
	public final static String BOOK_WORKSCREENTEMPLATES     = "workScreenTemplates"; 
	public final static String BOOK_BACKGROUND_IMAGES       = "backgroundImages";
	public final static String BOOK_VISIONX_SETTINGS        = "visionXSettings";
	
	/**
	 * Cache filled lazily by getLicenseInformation; null means not loaded yet or cleared, and the
	 * next read asks the server again.
	 */
	private LicenseInfo licenseInformation = null;
	
	/** Determines that applications are run presumably in a desktop environment. */
	private boolean desktopEnvironment;
	
	/** manager for creating wizards */
	protected WizardManager wizardManager = null;
	
	/** current selected application */
	protected RemoteDataBook rdbApplications = null;
	
	/** the admin data sources databook */
	private RemoteDataBook adminDataSourcesBook = null;
    
	
	/**
	 * Create a new AbstractVisionX
	 * 
	 * @param pLauncher the UI enhanced application launcher
	 * @throws Throwable in case of initialization errors
	 */
	public AbstractVisionX(UILauncher pLauncher) throws Throwable
	{
		// All further setup runs through the base constructor, which calls back into initSetup and
		// configureDefaults below.
		super(pLauncher);
	}
	
	/**
	 * Gets the current EmbeddedApplication
	 *
	 * @return the EmbeddedApplication
	 */
	public abstract EmbeddedApplication getCurrentApplication();
	
	/**
	 * Get the id of the last started application.
	 * 
	 * @return current last application id
	 */
	public abstract Object getLastStartedAppId();

	/**
	 * Gets the current search value for applications.
	 * 
	 * @return the application search value
	 */
	public abstract String getApplicationSearchValue();

	//****************************************************************
	// Subclass definition
	//****************************************************************
	
	@Override
	protected void initSetup()
	{
		// The launcher flag is copied before super.initSetup runs, so the field already holds its
		// value during the base setup and for every later call to isDesktopEnvironment.
		desktopEnvironment = getLauncher().isDesktopEnvironment();
		
		super.initSetup();
	}
	
	/**
	 * Configures default options for the application.
	 */
	@Override
	protected void configureDefaults()
	{
		super.configureDefaults();
		
		// use the flat shadow image for the flat look and feel
		if (VisionXUtil.isFlatLaF())
		{
			// Only replaces the shadow image mapping under the flat look and feel; other look and
			// feels keep the mapping the base class set up.
			UIImage.setImageMapping("IMAGE_STYLEDSCREEN_ICON_SHADOW", 
					"/com/obnodor/visionx/components/images/screen_shadow_flat.png");
		}
		
		// Registering these editors as defaults lets columns whose allowed values match one of
		// them get that editor without being configured one by one.
		UIChoiceCellEditor.addDefaultChoiceCellEditor(VisionXUtil.YESSPECIALNO_EDITOR);
		UIChoiceCellEditor.addDefaultChoiceCellEditor(VisionXUtil.YESX_EDITOR);
		UIChoiceCellEditor.addDefaultChoiceCellEditor(VisionXUtil.YESNOSPECIAL_EDITOR);
	}

    @Override
    protected void updateMenu(Menu menu)
    {
        super.updateMenu(menu);
    }
	
	/**
	 * Set the administration specific properties for the connection.
	 * 
	 * @param pConnection the connection
	 * @throws Throwable if the properties cannot be set
	 */
    public void setAdditionalDefaultConnectionProperties(AbstractConnection pConnection) throws Throwable
	{
	    // The properties come from the embedded application when one is running and is a ProjX,
	    // and from this instance in every other case, including when no embedded application is
	    // present. Each branch calls the super version directly, so this class's override, which
	    // adds the client.* entries, is bypassed on this path.
	    EmbeddedApplication currentApplication = getCurrentApplication();
	    
        if (currentApplication != null)
	    {
	        IApplication currentApp = currentApplication.getApplication();
	        
	        if (currentApp instanceof ProjX)
	        {
	            super.setAdditionalConnectionProperties((ProjX)currentApp, pConnection);
	        }
	        else
	        {
	            super.setAdditionalConnectionProperties(this, pConnection);
	        }
	    }
	    else
        {
	        super.setAdditionalConnectionProperties(this, pConnection);
        }
	}
	
	/**
	 * Hook to provide additional connection properties.
	 * @param pProject the laucherd project.
	 * @param pConnection the connection to set the properties.
	 * 
	 * @throws Throwable if any properties cannot be set
	 */
	@Override
	protected void setAdditionalConnectionProperties(ProjX pProject, AbstractConnection pConnection) throws Throwable
	{
	    // Base properties are set first and the client.* entries below are added on top of them.
	    super.setAdditionalConnectionProperties(pProject, pConnection);
        
        pConnection.setProperty("client.visionx.type", "Desktop");
        pConnection.setProperty("client.visionx.buildType", "trial");
        pConnection.setProperty("client.VisionX.version", "6.6.601");
        // The launch mode is sent as its toString value, so the server sees the enum constant's
        // text.
        pConnection.setProperty("client.VisionX.launchMode", VisionXUtil.getLaunchMode(this).toString());
        
        // The value stored under the "#imagemapping#" key is forwarded unchanged, even when it is
        // null.
        String sImageMapping = UIImage.getImageMapping("#imagemapping#");
        
        pConnection.setProperty("client.Visionx.imageMappingName", sImageMapping);

        String[] sMappingNames = UIImage.getImageMappingNames();
        
        if (sMappingNames != null)
        {
            for (String sName : sMappingNames)
            {
                // Only mappings whose name starts with COLOR_ are forwarded, and the full name is
                // kept after the prefix; for example COLOR_BACKGROUND is sent as
                // client.imageMapping.color.COLOR_BACKGROUND. A null names array sends nothing.
                if (sName.startsWith("COLOR_"))
                {
                    pConnection.setProperty("client.imageMapping.color." + sName, UIImage.getImageMapping(sName));
                }
            }
        }
	}
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected RemoteDataSource createDataSource(AbstractConnection pConnection)
	{
        // The base class may return null, and that null is passed through without the isolation
        // level being set.
        RemoteDataSource dataSource = super.createDataSource(pConnection);
	    
	    if (dataSource != null)
	    {
	        // With DATASOURCE isolation the framework writes back changes to all books sharing
	        // this data source together, not book by book, which matters because the master/detail
	        // books built in initializeModel all share one data source.
	        dataSource.setWritebackIsolationLevel(IDataBook.WriteBackIsolationLevel.DATASOURCE);
	    }
	    
	    return dataSource;
	}
    
    /**
     * Checks if the given listener is used for internal purposes.
     *  
     * @param pListener the testing listener.
     * @return <code>true</code> if the listener is used for internal purposes.
     */
    public boolean isInternalListener(Object pListener)
    {
        // True only for this application object or the wizard manager's designer; a null listener,
        // or any object while the wizard manager is not yet created, gives false.
        if (pListener != null && 
            (pListener.equals(this) || (wizardManager != null && pListener.equals(wizardManager.getDesigner()))))
        {
            return true;
        }
        
        return false;
    }
    
	/**
	 * Determines whether the environment is a desktop environment or not.
	 * 
	 * @return <code>true</code> if the launcher reports a desktop environment.
	 */
	protected final boolean isDesktopEnvironment()
	{
		return desktopEnvironment;
	}
	
	/**
	 * Creates the applications databook.
	 * @throws Exception in case of errors.
	 */
	protected void createApplicationsDataBook() throws Exception
	{
		// The book is rebuilt only when it is missing or closed, so repeated calls keep an open
		// book and the listeners attached to it.
		if (rdbApplications == null || !rdbApplications.isOpen())
		{
			RemoteDataSource dataSource = getDataSource();
			
			// A closed book is replaced by a new instance, so callers must read the field again
			// instead of holding on to an old reference.
			rdbApplications = new RemoteDataBook();
			rdbApplications.setDataSource(dataSource);
			rdbApplications.setName(BOOK_APPLICATIONS);
			// CONNECTION, UIIMAGE and LANGUAGE_TRANSLATED are client-side columns added before
			// open; they travel with each row but are not part of the server's columns.
			rdbApplications.getRowDefinition().addColumnDefinition(new ColumnDefinition("CONNECTION", new ObjectDataType()));
			rdbApplications.getRowDefinition().addColumnDefinition(new ColumnDefinition("UIIMAGE", new ObjectDataType()));
			rdbApplications.getRowDefinition().addColumnDefinition(new ColumnDefinition("LANGUAGE_TRANSLATED", new ObjectDataType()));
			// CURRENT_ROW keeps the current row selected across reloads, so detail books keyed on
			// ID keep their master row.
			rdbApplications.setSelectionMode(IDataBook.SelectionMode.CURRENT_ROW);
			rdbApplications.getRowDefinition().getColumnDefinition("UIIMAGE").setWritable(false);
			rdbApplications.getRowDefinition().getColumnDefinition("LANGUAGE_TRANSLATED").setWritable(false);
			// Sorting is done in memory: LOCKED descending first, then TITLE ascending within each
			// LOCKED value.
			rdbApplications.setMemSort(true);
			rdbApplications.setSort(new SortDefinition(new String[] {"LOCKED", "TITLE"}, new boolean[] {false, true}));
			
			rdbApplications.open();
			
			// DESCRIPTION and AUTOLOGIN_PASSWORD are not added on the client, so they only exist
			// after open has loaded the server metadata; configuring them before open would find
			// no column.
			rdbApplications.getRowDefinition().getColumnDefinition("DESCRIPTION").getDataType().setCellEditor(VisionXUtil.MULTILINE_EDITOR);
			rdbApplications.getRowDefinition().getColumnDefinition("AUTOLOGIN_PASSWORD").getDataType().setCellEditor(VisionXUtil.PASSWORD_EDITOR);
			rdbApplications.getRowDefinition().setColumnView(null, new ColumnView(new String[] {"TITLE"}));
		}
	}
	
	/**
	 * Open all typical administration books.
	 * 
	 * @throws Exception in case of errors
	 */
	protected void initializeModel() throws Exception
	{
		// Every book below uses this single data source, so they share one connection and, through
		// createDataSource, one write-back scope.
		RemoteDataSource dataSource = getDataSource();

		//table_currentUserSettings
		RemoteDataBook currentUserDataBook = new RemoteDataBook();
		currentUserDataBook.setDataSource(dataSource);
		currentUserDataBook.setName(BOOK_CURRENT_USER_SETTINGS);

		currentUserDataBook.open();

		//table_userDataSources
		RemoteDataBook userDataSourcesBook = new RemoteDataBook();
		userDataSourcesBook.setDataSource(dataSource);
		userDataSourcesBook.setName(BOOK_USER_DATASOURCES);
		
		userDataSourcesBook.open();

		// Passing null as the control class sets the default column view used by any control
		// without its own view.
		userDataSourcesBook.getRowDefinition().setColumnView(null, new ColumnView(new String[] {"NAME", "URL", "USERNAME"}));
		
		//table_adminDataSources
		adminDataSourcesBook = new RemoteDataBook();
		adminDataSourcesBook.setDataSource(dataSource);
		adminDataSourcesBook.setName(BOOK_ADMIN_DATASOURCES);
	
		adminDataSourcesBook.open();
		
		adminDataSourcesBook.getRowDefinition().setColumnView(null, new ColumnView(new String[] {"NAME", "URL", "USERNAME"}));
		
		// VISIONX gets the yes/no editor for both editing and rendering;
		// doValueChangedAdminDataSources keeps exactly one row at "Y".
		adminDataSourcesBook.getRowDefinition().getColumnDefinition("VISIONX").getDataType().setCellEditor(ProjXUtil.YESNO_EDITOR);
		adminDataSourcesBook.getRowDefinition().getColumnDefinition("VISIONX").getDataType().setCellRenderer(ProjXUtil.YESNO_EDITOR);
		
		// The handler is looked up by method name, so renaming doValueChangedAdminDataSources
		// breaks this registration without a compile error.
		adminDataSourcesBook.eventValuesChanged().addListener(this, "doValueChangedAdminDataSources");
		
		//table_users
		RemoteDataBook userBook = new RemoteDataBook();
		userBook.setDataSource(dataSource);
		userBook.setName(BOOK_USERS);
		// The user list follows the selected admin data source: its URL, USERNAME and PASSWORD
		// feed this book's URL, ADMIN_USERNAME and ADMIN_PASSWORD.
		userBook.setMasterReference(new ReferenceDefinition(new String[] {"URL", "ADMIN_USERNAME", "ADMIN_PASSWORD"},
															adminDataSourcesBook, new String[] {"URL", "USERNAME", "PASSWORD"}));
		userBook.setMemFilter(true);
		
		userBook.open();
		
		userBook.getRowDefinition().getColumnView(null).setColumnNames(new String[] {"USERNAME"});
        
		//table_datatypes
		RemoteDataBook dataTypesBook = new RemoteDataBook();
		dataTypesBook.setDataSource(dataSource);
		dataTypesBook.setName(BOOK_DATATYPES);

		dataTypesBook.open();

		//table_dictionary
		RemoteDataBook dictionaryBook = new RemoteDataBook();
		dictionaryBook.setDataSource(dataSource);
		dictionaryBook.setName(BOOK_DICTIONARY);
		// SORT is a client-only column that doSortDictionary fills with the length of NAME.
		dictionaryBook.getRowDefinition().addColumnDefinition(new ColumnDefinition("SORT", new BigDecimalDataType()));
		dictionaryBook.setMemSort(true);
		
		dictionaryBook.open();
		
		// Called directly with a synthetic AFTER_RELOAD event to sort the first load; the call
		// also registers doSortDictionary for later reloads, because that method re-adds itself as
		// a listener at its end.
		doSortDictionary(new DataBookEvent(dictionaryBook, ChangedType.AFTER_RELOAD));
		
		//table_keywords
		RemoteDataBook keyWordsBook = new RemoteDataBook();
		keyWordsBook.setDataSource(dataSource);
		keyWordsBook.setName(BOOK_KEYWORDS);

		keyWordsBook.open();

		// All rows are fetched first, because getRowCount only counts rows already loaded.
		keyWordsBook.fetchAll();
		
		// The table maps each keyword to itself and is used as a set, so duplicate names collapse
		// to one entry. Each row needs a non-null NAME, because Hashtable rejects null keys.
		Hashtable<String, String> keyWord = new Hashtable<String, String>();
		int rc = keyWordsBook.getRowCount();
		for (int i = 0; i < rc; i++)
		{
			keyWordsBook.setSelectedRow(i);
			String sName = keyWordsBook.getValueAsString("NAME");
			keyWord.put(sName, sName);
		}
		
		VisionXUtil.setSQLKeyWords(keyWord);
		
		// Closed right after reading, since the keywords now live in the table handed to
		// VisionXUtil and the book is not registered with the wizard manager.
		keyWordsBook.close();

		//table_tomcats
		RemoteDataBook tomcatBook = new RemoteDataBook();
		tomcatBook.setDataSource(dataSource);
		tomcatBook.setName(BOOK_TOMCATS);
		// DESELECTED leaves no row selected after loading, so nothing is preselected until the
		// user picks a server entry.
		tomcatBook.setSelectionMode(IDataBook.SelectionMode.DESELECTED);
		tomcatBook.setMemFilter(true);

		tomcatBook.open();

		tomcatBook.getRowDefinition().getColumnView(null).setColumnNames(new String[] {"NAME"});
		
		//table_jboss
		RemoteDataBook jbossBook = new RemoteDataBook();
		jbossBook.setDataSource(dataSource);
		jbossBook.setName(BOOK_JBOSS);
		jbossBook.setSelectionMode(IDataBook.SelectionMode.DESELECTED);
		jbossBook.setMemFilter(true);

		jbossBook.open();

		jbossBook.getRowDefinition().getColumnView(null).setColumnNames(new String[] {"NAME"});
		
		//table_glassfish
		RemoteDataBook glassfishBook = new RemoteDataBook();
		glassfishBook.setDataSource(dataSource);
		glassfishBook.setName(BOOK_GLASSFISH);
		glassfishBook.setSelectionMode(IDataBook.SelectionMode.DESELECTED);
		glassfishBook.setMemFilter(true);

		glassfishBook.open();

		glassfishBook.getRowDefinition().getColumnView(null).setColumnNames(new String[] {"NAME"});
		
		//table_openshiftprofiles
		RemoteDataBook openShiftProfiles = new RemoteDataBook();
		openShiftProfiles.setDataSource(dataSource);
		openShiftProfiles.setName(BOOK_OPENSHIFT_PROFILES);
		openShiftProfiles.setSelectionMode(IDataBook.SelectionMode.DESELECTED);
		openShiftProfiles.setMemFilter(true);
		// Inserts are disabled here, and the loop below makes every column but PASSWORD read-only,
		// so the user can only enter a password.
		openShiftProfiles.setInsertEnabled(false);
		
		openShiftProfiles.open();
		
		{
    		IRowDefinition rowDefinitionOpenShiftProfiles = openShiftProfiles.getRowDefinition();
    		
    		rowDefinitionOpenShiftProfiles.setColumnView(null, new ColumnView(new String[] {"NAME"}));
    		// Editors get their own column view, separate from the single NAME column shown by
    		// other controls.
    		rowDefinitionOpenShiftProfiles.setColumnView(IEditor.class,
    		        new ColumnView(new String[] {"USERNAME", "PASSWORD", "DOMAIN", "APPLICATION", "KEYNAME", "PUBLICKEY"}));
    		
    		rowDefinitionOpenShiftProfiles.getColumnDefinition("PUBLICKEY").getDataType().setCellEditor(ProjXUtil.MULTILINE_EDITOR);
    		rowDefinitionOpenShiftProfiles.getColumnDefinition("PASSWORD").getDataType().setCellEditor(ProjXUtil.PASSWORD_EDITOR);
    		
    		int iCount = rowDefinitionOpenShiftProfiles.getColumnCount();
    		
    		for (int i = 0; i < iCount; i++)
    		{
                ColumnDefinition columnDefinition = rowDefinitionOpenShiftProfiles.getColumnDefinition(i);
                
                // Compared by exact name; any other column, including ones the server adds later,
                // becomes read-only.
                if (!"PASSWORD".equals(columnDefinition.getName()))
                {
                    columnDefinition.setReadOnly(true);
                }
    		}
		}
		
		//table_applications
		createApplicationsDataBook();
		
		// Runs after createApplicationsDataBook so the field is set; subclasses can override
		// configureApplicationsDataBook to change or replace the default value listener.
		configureApplicationsDataBook(rdbApplications);

		//table_dataSources
		RemoteDataBook dataSourcesBook = new RemoteDataBook();
		dataSourcesBook.setDataSource(dataSource);
		dataSourcesBook.setName(BOOK_DATASOURCES);
		// Data sources are details of the selected application, joined on APPL_ID = ID.
		dataSourcesBook.setMasterReference(new ReferenceDefinition(new String[] {"APPL_ID"}, rdbApplications, new String[] {"ID"}));
		dataSourcesBook.setSelectionMode(IDataBook.SelectionMode.DESELECTED);

		dataSourcesBook.open();

		dataSourcesBook.getRowDefinition().setColumnView(null, new ColumnView(new String[] {"NAME"}));
		
		// The linked editor lets the NAME of a data source be chosen from the admin data sources,
		// copying both NAME and URL into the row.
		ReferenceDefinition refAdminDataSources = new ReferenceDefinition(new String[] {"NAME", "URL"},
                                                                          adminDataSourcesBook, new String[] {"NAME", "URL"});
		UILinkedCellEditor linkedCellEditor = new UILinkedCellEditor(refAdminDataSources);
		dataSourcesBook.getRowDefinition().getColumnDefinition("NAME").getDataType().setCellEditor(linkedCellEditor);
		
		//table_tables
		RemoteDataBook tablesBook = new RemoteDataBook();
		tablesBook.setDataSource(dataSource);
		tablesBook.setName(BOOK_TABLES);
		tablesBook.setMemFilter(true);
		// A table's CONN_ID is matched to the data source NAME, so renaming a data source detaches
		// its tables.
		tablesBook.setMasterReference(new ReferenceDefinition(new String[] {"APPL_ID", "CONN_ID"}, dataSourcesBook, 
	                                                        new String[] {"APPL_ID", "NAME"}));
		tablesBook.setSelectionMode(IDataBook.SelectionMode.DESELECTED);

		tablesBook.open();

		// The NAME-only view is registered for tree controls; other controls keep the book's
		// default view.
		tablesBook.getRowDefinition().setColumnView(ITreeControl.class, new ColumnView(new String[] {"NAME"}));
		
		tablesBook.getRowDefinition().getColumnDefinition("COMMENT").getDataType().setCellEditor(VisionXUtil.MULTILINE_EDITOR);

		//table_columns		
		RemoteDataBook columnsBook = new RemoteDataBook();
		columnsBook.setDataSource(dataSource);
		columnsBook.setName(BOOK_COLUMNS);
		// Columns and keys hang off the selected table through a four-part key, where the table's
		// SCHEMA and NAME map to TABLE_SCHEMA and TABLE_NAME.
		columnsBook.setMasterReference(new ReferenceDefinition(new String[] {"APPL_ID", "CONN_ID", "TABLE_SCHEMA", "TABLE_NAME"}, tablesBook, 
									new String[] {"APPL_ID", "CONN_ID", "SCHEMA", "NAME"}));
		columnsBook.setSelectionMode(IDataBook.SelectionMode.DESELECTED);

		columnsBook.open();

		columnsBook.getRowDefinition().setColumnView(ITreeControl.class, new ColumnView(new String[] {"NAME"}));
		
		columnsBook.getRowDefinition().getColumnDefinition("COMMENT").getDataType().setCellEditor(VisionXUtil.MULTILINE_EDITOR);

		//table_keys
		RemoteDataBook keysBook = new RemoteDataBook();
		keysBook.setDataSource(dataSource);
		keysBook.setName(BOOK_KEYS);
		keysBook.setSelectionMode(IDataBook.SelectionMode.DESELECTED);
		keysBook.setMasterReference(new ReferenceDefinition(new String[] {"APPL_ID", "CONN_ID", "TABLE_SCHEMA", "TABLE_NAME"}, tablesBook, 
	                                                        new String[] {"APPL_ID", "CONN_ID", "SCHEMA", "NAME"}));

		keysBook.open();

		//table_procedures		
		RemoteDataBook proceduresBook = new RemoteDataBook();
		proceduresBook.setDataSource(dataSource);
		proceduresBook.setName(BOOK_PROCEDURES);
		proceduresBook.setMasterReference(new ReferenceDefinition(new String[] {"APPL_ID", "CONN_ID"}, dataSourcesBook, 
	                                                        new String[] {"APPL_ID", "NAME"}));
		proceduresBook.setSelectionMode(IDataBook.SelectionMode.DESELECTED);

		proceduresBook.open();

		//table_errors
		RemoteDataBook errorsBook = new RemoteDataBook();
		errorsBook.setDataSource(dataSource);
		errorsBook.setName(BOOK_ERRORS);
		errorsBook.setMasterReference(new ReferenceDefinition(new String[] {"APPL_ID"}, rdbApplications, new String[] {"ID"}));
		// Errors are only displayed, so the book is read-only.
		errorsBook.setReadOnly(true);
		
		errorsBook.open();

		//table_help
		RemoteDataBook helpBook = new RemoteDataBook();
		helpBook.setSelectionMode(IDataBook.SelectionMode.DESELECTED);
		helpBook.setDataSource(dataSource);
		helpBook.setName(BOOK_HELP);
		helpBook.setMasterReference(new ReferenceDefinition(new String[] {"APPL_ID"}, rdbApplications, new String[] {"ID"}));
		
		helpBook.open();
		
		//table_images
		RemoteDataBook imagesBook = new RemoteDataBook();
		// TEMP_THUMBNAIL is a client-only object column, added before open like the other added
		// columns.
		imagesBook.getRowDefinition().addColumnDefinition(new ColumnDefinition("TEMP_THUMBNAIL", new ObjectDataType()));
		imagesBook.setSelectionMode(IDataBook.SelectionMode.DESELECTED);
		imagesBook.setDataSource(dataSource);
		imagesBook.setName(BOOK_IMAGES);
		imagesBook.setMemFilter(true);
		imagesBook.setMemSort(true);
		imagesBook.setMasterReference(new ReferenceDefinition(new String[] {"APPL_ID"}, rdbApplications, new String[] {"ID"}));
		
		imagesBook.open();
		
		//table_external_images
		RemoteDataBook externalImagesBook = new RemoteDataBook();
		externalImagesBook.setSelectionMode(IDataBook.SelectionMode.DESELECTED);
		externalImagesBook.setDataSource(dataSource);
		externalImagesBook.setName(BOOK_EXTERNAL_IMAGES);
		externalImagesBook.setMemFilter(true);
		externalImagesBook.setMemSort(true);
		
		externalImagesBook.open();

		//table_keystore
		RemoteDataBook keystoreBook = new RemoteDataBook();
		keystoreBook.setDataSource(dataSource);
		keystoreBook.setName(BOOK_KEYSTORE);
		keystoreBook.setSelectionMode(IDataBook.SelectionMode.DESELECTED);
		keystoreBook.setMemFilter(true);
		keystoreBook.setMemSort(true);
		keystoreBook.setMasterReference(new ReferenceDefinition(new String[] {"APPL_ID"}, rdbApplications, new String[] {"ID"}));
		// OLD_DEFAULT_ID and OLD_DEFAULT_NAME are client-only columns that doRestoreKeystore reads
		// from the original row to re-mark the former default.
		keystoreBook.getRowDefinition().addColumnDefinition(new ColumnDefinition("OLD_DEFAULT_ID"));
		keystoreBook.getRowDefinition().addColumnDefinition(new ColumnDefinition("OLD_DEFAULT_NAME"));

		keystoreBook.open();

		keystoreBook.getRowDefinition().getColumnView(null).setColumnNames(new String[] {"NAME"});
		
		// Several handlers are bound by name: DEFAULT changes go to doValueChangedKeystore,
		// inserts to doCancelInsertKeystore then doInsertKeystore (in registration order), and
		// restores to doRestoreKeystore.
		keystoreBook.eventValuesChanged().addListener(this, "doValueChangedKeystore");
		keystoreBook.eventAfterInserting().addListener(this, "doCancelInsertKeystore");
		keystoreBook.eventAfterInserting().addListener(this, "doInsertKeystore");
		keystoreBook.eventAfterRestore().addListener(this, "doRestoreKeystore");
		
		//table_backgroundimages
		RemoteDataBook backgroundImagesBook = new RemoteDataBook();
		backgroundImagesBook.setDataSource(dataSource);
		backgroundImagesBook.setName(BOOK_BACKGROUND_IMAGES);
		backgroundImagesBook.setSelectionMode(IDataBook.SelectionMode.DESELECTED);
		
		backgroundImagesBook.open();
		
		RemoteDataBook settingsBook = new RemoteDataBook();
		settingsBook.setMasterReference(new ReferenceDefinition(new String[] {"APPL_ID"}, rdbApplications, new String[] {"ID"}));
		settingsBook.setDataSource(dataSource);
		settingsBook.setName(BOOK_VISIONX_SETTINGS);
		// FIRST_ROW selects the first settings row whenever the selected application changes.
		settingsBook.setSelectionMode(IDataBook.SelectionMode.FIRST_ROW);
		settingsBook.open();
		
		//table_workScreens
		RemoteDataBook workScreensBook = new RemoteDataBook();
		workScreensBook.setDataSource(dataSource);
		workScreensBook.setName(BOOK_WORKSCREENS);
		workScreensBook.setMemSort(true);
		workScreensBook.setMemFilter(true);
		workScreensBook.setSelectionMode(IDataBook.SelectionMode.DESELECTED);
		workScreensBook.setMasterReference(new ReferenceDefinition(new String[] {"APPL_ID"}, rdbApplications, new String[] {"ID"}));
		// CONNECTION, INSTANCES, LOCK and TEXT are client-side columns; they exist only in this
		// client's rows.
		workScreensBook.getRowDefinition().addColumnDefinition(new ColumnDefinition("CONNECTION", new ObjectDataType()));
		workScreensBook.getRowDefinition().addColumnDefinition(new ColumnDefinition("INSTANCES", new ObjectDataType()));
		workScreensBook.getRowDefinition().addColumnDefinition(new ColumnDefinition("LOCK", new ObjectDataType()));
		workScreensBook.getRowDefinition().addColumnDefinition(new ColumnDefinition("TEXT"));

		workScreensBook.open();

		workScreensBook.getRowDefinition().setColumnView(null, new ColumnView(new String[] {"NAME"}));
		
		workScreensBook.getRowDefinition().getColumnDefinition("DESCRIPTION").getDataType().setCellEditor(VisionXUtil.MULTILINE_EDITOR);
		
		//table_workScreenMembers
		RemoteDataBook workScreenMembersBook = new RemoteDataBook();
		workScreenMembersBook.setDataSource(dataSource);
		workScreenMembersBook.setName(BOOK_WORKSCREEN_MEMBERS);
		workScreenMembersBook.setSelectionMode(IDataBook.SelectionMode.DESELECTED);
		// The book is its own master: a member's PARENT_NAME and PARENT_METHOD point at another
		// member's NAME and METHOD, which builds the member tree within one class.
		workScreenMembersBook.setMasterReference(new ReferenceDefinition(new String[] {"APPL_ID", "CLASSNAME", "PARENT_NAME", "PARENT_METHOD"}, workScreenMembersBook, 
	                                                        new String[] {"APPL_ID", "CLASSNAME", "NAME", "METHOD"}));
		// The root reference ties the top level of the tree to the selected work screen by APPL_ID
		// and CLASSNAME.
		workScreenMembersBook.setRootReference(new ReferenceDefinition(new String[] {"APPL_ID", "CLASSNAME"}, workScreensBook, new String[] {"APPL_ID", "CLASSNAME"}));
		// Block fetching by APPL_ID and CLASSNAME loads all members of one class at once, rather
		// than once per parent node.
		workScreenMembersBook.setBlockFetchColumnNames(new String[]{"APPL_ID", "CLASSNAME"});
		workScreenMembersBook.setMemSort(true);
		// Members are ordered in memory by SORT and then PARSE_SORT.
		workScreenMembersBook.setSort(new SortDefinition(new String[] {"SORT", "PARSE_SORT"}));

		workScreenMembersBook.open();

		workScreenMembersBook.getRowDefinition().setColumnView(ITreeControl.class, new ColumnView(new String[] {"NAME"}));
		workScreenMembersBook.getRowDefinition().setColumnView(null, new ColumnView(new String[] {"NAME", "TYPE", "FIELD_TYPE", "DESCRIPTION", "CONSTRAINTS", "PARENT_NAME", "CONSTRUCTOR", "INITIALIZER"}));
		
		//table_workScreenMemberProperties
		RemoteDataBook workScreenMemberPropertiesBook = new RemoteDataBook();
		workScreenMemberPropertiesBook.setDataSource(dataSource);
		workScreenMemberPropertiesBook.setName(BOOK_WORKSCREEN_MEMBER_PROPERTIES);
		// Properties belong to the selected member through APPL_ID, CLASSNAME, METHOD and NAME;
		// block fetch again loads a whole class at once.
		workScreenMemberPropertiesBook.setMasterReference(new ReferenceDefinition(new String[] {"APPL_ID", "CLASSNAME", "METHOD", "NAME"}, workScreenMembersBook, 
													new String[] {"APPL_ID", "CLASSNAME", "METHOD", "NAME"}));
		workScreenMemberPropertiesBook.setBlockFetchColumnNames(new String[]{"APPL_ID", "CLASSNAME"});

		workScreenMemberPropertiesBook.open();

		workScreenMemberPropertiesBook.getRowDefinition().setColumnView(null, new ColumnView(new String[] {"PROPERTY_NAME", "PROPERTY_VALUE1"}));
		// The labels are fixed English text that replace the column names.
		workScreenMemberPropertiesBook.getRowDefinition().getColumnDefinition("PROPERTY_NAME").setLabel("Property");
		workScreenMemberPropertiesBook.getRowDefinition().getColumnDefinition("PROPERTY_VALUE1").setLabel("Value");

		//table_workScreenMemberEvents
		RemoteDataBook workScreenMemberEventsBook = new RemoteDataBook();
		workScreenMemberEventsBook.setDataSource(dataSource);
		workScreenMemberEventsBook.setName(BOOK_WORKSCREEN_MEMBER_EVENTS);
		workScreenMemberEventsBook.setMasterReference(new ReferenceDefinition(new String[] {"APPL_ID", "CLASSNAME", "METHOD", "NAME"}, workScreenMembersBook, 
													new String[] {"APPL_ID", "CLASSNAME", "METHOD", "NAME"}));
		workScreenMemberEventsBook.setBlockFetchColumnNames(new String[]{"APPL_ID", "CLASSNAME"});

		workScreenMemberEventsBook.open();

		workScreenMemberEventsBook.getRowDefinition().setColumnView(null, new ColumnView(new String[] {"EVENT", "ACTION"}));
		
		//table_workScreenActions
		RemoteDataBook workScreenActionsBook = new RemoteDataBook();
		workScreenActionsBook.setDataSource(dataSource);
		workScreenActionsBook.setName(BOOK_WORKSCREEN_ACTIONS);
		// Actions and imports below hang directly off the selected work screen, not off a member.
		workScreenActionsBook.setMasterReference(new ReferenceDefinition(new String[] {"APPL_ID", "CLASSNAME"}, workScreensBook, 
												new String[] {"APPL_ID", "CLASSNAME"}));
		workScreenActionsBook.setMemFilter(true);
		workScreenActionsBook.setMemSort(true);

		workScreenActionsBook.open();

		workScreenActionsBook.getRowDefinition().setColumnView(null, new ColumnView(new String[] {"NAME", "PARAMETERS"}));
		
		//table_workScreenImports
		RemoteDataBook workScreenImportsBook = new RemoteDataBook();
		workScreenImportsBook.setDataSource(dataSource);
		workScreenImportsBook.setName(BOOK_WORKSCREEN_IMPORTS);
		workScreenImportsBook.setMasterReference(new ReferenceDefinition(new String[] {"APPL_ID", "CLASSNAME"}, workScreensBook, 
												new String[] {"APPL_ID", "CLASSNAME"}));

		workScreenImportsBook.open();

		workScreenImportsBook.getRowDefinition().setColumnView(null, new ColumnView(new String[] {"IMPORT"}));

		//table_lifeCycleObjects
		RemoteDataBook lifeCycleObjectsBook = new RemoteDataBook();
		lifeCycleObjectsBook.setDataSource(dataSource);
		lifeCycleObjectsBook.setName(BOOK_LIFECYCLEOBJECTS);
		lifeCycleObjectsBook.setSelectionMode(IDataBook.SelectionMode.DESELECTED);
		lifeCycleObjectsBook.setMasterReference(new ReferenceDefinition(new String[] {"APPL_ID"}, rdbApplications, new String[] {"ID"}));

		lifeCycleObjectsBook.open();

		lifeCycleObjectsBook.getRowDefinition().setColumnView(null, new ColumnView(new String[] {"NAME"}));
		
		//table_lifeCycleObjectActions
		RemoteDataBook lifeCycleObjectActionsBook = new RemoteDataBook();
		lifeCycleObjectActionsBook.setDataSource(dataSource);
		lifeCycleObjectActionsBook.setName(BOOK_LIFECYCLEOBJECT_ACTIONS);
		// Life-cycle actions, imports and server objects are details of the selected life-cycle
		// object, joined on APPL_ID and CLASSNAME.
		lifeCycleObjectActionsBook.setMasterReference(new ReferenceDefinition(new String[] {"APPL_ID", "CLASSNAME"}, lifeCycleObjectsBook, 
											new String[] {"APPL_ID", "CLASSNAME"}));

		lifeCycleObjectActionsBook.open();

		lifeCycleObjectActionsBook.getRowDefinition().setColumnView(null, new ColumnView(new String[] {"NAME", "SOURCE", "PARAMETERS", "DESCRIPTION"}));
		
		//table_lifeCycleObjectImports
		RemoteDataBook lifeCycleObjectImportsBook = new RemoteDataBook();
		lifeCycleObjectImportsBook.setDataSource(dataSource);
		lifeCycleObjectImportsBook.setName(BOOK_LIFECYCLEOBJECT_IMPORTS);
		lifeCycleObjectImportsBook.setMasterReference(new ReferenceDefinition(new String[] {"APPL_ID", "CLASSNAME"}, lifeCycleObjectsBook, 
												new String[] {"APPL_ID", "CLASSNAME"}));

		lifeCycleObjectImportsBook.open();

		lifeCycleObjectImportsBook.getRowDefinition().setColumnView(null, new ColumnView(new String[] {"IMPORT"}));

		//table_serverObjects
		RemoteDataBook serverObjectsBook = new RemoteDataBook();
		serverObjectsBook.setDataSource(dataSource);
		serverObjectsBook.setName(BOOK_SERVEROBJECTS);
		serverObjectsBook.setSelectionMode(IDataBook.SelectionMode.DESELECTED);
		serverObjectsBook.setMasterReference(new ReferenceDefinition(new String[] {"APPL_ID", "CLASSNAME"}, lifeCycleObjectsBook, 
												new String[] {"APPL_ID", "CLASSNAME"}));

		serverObjectsBook.open();

		serverObjectsBook.getRowDefinition().setColumnView(null, new ColumnView(new String[] {"NAME", "TYPE", "FIELD_TYPE", "DESCRIPTION"}));
		
		//table_serverObjectProperties
		RemoteDataBook serverObjectPropertiesBook = new RemoteDataBook();
		serverObjectPropertiesBook.setDataSource(dataSource);
		serverObjectPropertiesBook.setName(BOOK_SERVEROBJECT_PROPERTIES);
		// Server object properties use the same four-part key and block fetch as the work screen
		// member properties.
		serverObjectPropertiesBook.setMasterReference(new ReferenceDefinition(new String[] {"APPL_ID", "CLASSNAME", "METHOD", "NAME"}, serverObjectsBook, 
													new String[] {"APPL_ID", "CLASSNAME", "METHOD", "NAME"}));
		serverObjectPropertiesBook.setBlockFetchColumnNames(new String[]{"APPL_ID", "CLASSNAME"});

		serverObjectPropertiesBook.open();

		serverObjectPropertiesBook.getRowDefinition().setColumnView(null, new ColumnView(new String[] {"PROPERTY_NAME", "PROPERTY_VALUE1"}));
		
		//table_dBWorkScreens
		RemoteDataBook dBWorkScreensBook = new RemoteDataBook();
		dBWorkScreensBook.setDataSource(dataSource);
		dBWorkScreensBook.setName(BOOK_DB_WORKSCREENS);
		// These database security books are details of the selected data source, joined like the
		// tables book with CONN_ID = NAME.
		dBWorkScreensBook.setMasterReference(new ReferenceDefinition(new String[] {"APPL_ID", "CONN_ID"}, dataSourcesBook, 
	                                                        new String[] {"APPL_ID", "NAME"}));

		dBWorkScreensBook.open();
		
		//table_dbroles
		RemoteDataBook dbRolesBook = new RemoteDataBook();
		dbRolesBook.setDataSource(dataSource);
		dbRolesBook.setName(BOOK_DB_ROLES);
		dbRolesBook.setMasterReference(new ReferenceDefinition(new String[] {"APPL_ID", "CONN_ID"}, dataSourcesBook, 
	                                                        new String[] {"APPL_ID", "NAME"}));

		dbRolesBook.open();
		
		// INTERNAL gets the yes/no editor only; unlike VISIONX above, no matching renderer is set.
		dbRolesBook.getRowDefinition().getColumnDefinition("INTERNAL").getDataType().setCellEditor(ProjXUtil.YESNO_EDITOR);
		
		// Only the table-control view is narrowed to NAME here.
		dbRolesBook.getRowDefinition().getColumnView(ITableControl.class).setColumnNames(new String[] {"NAME"});
		
		//table_dBUsers
		RemoteDataBook dBUsersBook = new RemoteDataBook();
		dBUsersBook.setDataSource(dataSource);
		dBUsersBook.setName(BOOK_DB_USERS);
		dBUsersBook.setMasterReference(new ReferenceDefinition(new String[] {"APPL_ID", "CONN_ID"}, dataSourcesBook, 
	                                                        new String[] {"APPL_ID", "NAME"}));

		dBUsersBook.open();
		
		dBUsersBook.getRowDefinition().getColumnView(null).setColumnNames(new String[] {"USERNAME"});
		
		//table_dBRoleWorkScreens
		RemoteDataBook dBRoleWorkScreensBook = new RemoteDataBook();
		dBRoleWorkScreensBook.setDataSource(dataSource);
		dBRoleWorkScreensBook.setName(BOOK_DB_ROLE_WORKSCREENS);
		dBRoleWorkScreensBook.setMasterReference(new ReferenceDefinition(new String[] {"APPL_ID", "CONN_ID"}, dataSourcesBook, 
	                                                        new String[] {"APPL_ID", "NAME"}));

		dBRoleWorkScreensBook.open();

		//table_dBUserRoles
		RemoteDataBook dBUserRolesBook = new RemoteDataBook();
		dBUserRolesBook.setDataSource(dataSource);
		dBUserRolesBook.setName(BOOK_DB_USER_ROLES);
		dBUserRolesBook.setMasterReference(new ReferenceDefinition(new String[] {"APPL_ID", "CONN_ID"}, dataSourcesBook, 
	                                                        new String[] {"APPL_ID", "NAME"}));

		dBUserRolesBook.open();
		
		//table_applicationTemplates
		RemoteDataBook applicationTemplatesBook = new RemoteDataBook();
		applicationTemplatesBook.setDataSource(dataSource);
		applicationTemplatesBook.setName(BOOK_APPLICATIONTEMPLATES);
		// DISPLAYNAME_TRANSLATED is a client-only column, shown under the fixed label "Name".
		applicationTemplatesBook.getRowDefinition().addColumnDefinition(new ColumnDefinition("DISPLAYNAME_TRANSLATED"));
		applicationTemplatesBook.setMemFilter(true);
		applicationTemplatesBook.setMemSort(true);
		
		applicationTemplatesBook.open();
		
		applicationTemplatesBook.getRowDefinition().setColumnView(ITableControl.class, new ColumnView(new String[] {"DISPLAYNAME_TRANSLATED"}));
		applicationTemplatesBook.getRowDefinition().getColumnDefinition("DISPLAYNAME_TRANSLATED").setLabel("Name");
		
		//table_workScreenTemplates
		RemoteDataBook workScreenTemplatesBook = new RemoteDataBook();
		workScreenTemplatesBook.setDataSource(dataSource);
		workScreenTemplatesBook.setName(BOOK_WORKSCREENTEMPLATES);
		// Work screen templates follow the selected application's TEMPLATE value through their
		// TEMPLATE_MASTER column instead of an ID.
		workScreenTemplatesBook.setMasterReference(new ReferenceDefinition(new String[] {"TEMPLATE_MASTER"}, rdbApplications, 
                new String[] {"TEMPLATE"})); 
		workScreenTemplatesBook.getRowDefinition().addColumnDefinition(new ColumnDefinition("NAME_TRANSLATED"));
		workScreenTemplatesBook.setMemFilter(true);
		workScreenTemplatesBook.setMemSort(true);
		
		workScreenTemplatesBook.open();
		
		workScreenTemplatesBook.getRowDefinition().setColumnView(ITableControl.class, new ColumnView(new String[] {"NAME_TRANSLATED"}));
		workScreenTemplatesBook.getRowDefinition().getColumnDefinition("NAME_TRANSLATED").setLabel("Name");
		
		//manual bound records		
		wizardManager = new WizardManager(this);
		
		// The hook runs before any books are added, so a subclass sees the manager while it is
		// still empty.
		configureWizardManager(wizardManager);

		// Registration makes the books reachable through the manager. The keywords book is not
		// added because it was closed above.
		wizardManager.addDataBook(currentUserDataBook);
		wizardManager.addDataBook(userDataSourcesBook);
		wizardManager.addDataBook(adminDataSourcesBook);
		wizardManager.addDataBook(tomcatBook);
		wizardManager.addDataBook(jbossBook);
		wizardManager.addDataBook(glassfishBook);
		wizardManager.addDataBook(userBook);
		wizardManager.addDataBook(rdbApplications);
		wizardManager.addDataBook(dataSourcesBook);
		wizardManager.addDataBook(tablesBook);
		wizardManager.addDataBook(columnsBook);
		wizardManager.addDataBook(keysBook);
		wizardManager.addDataBook(proceduresBook);
		wizardManager.addDataBook(workScreensBook);
		wizardManager.addDataBook(workScreenMembersBook);
		wizardManager.addDataBook(workScreenMemberPropertiesBook);
		wizardManager.addDataBook(workScreenMemberEventsBook);
		wizardManager.addDataBook(workScreenActionsBook);
		wizardManager.addDataBook(workScreenImportsBook);
		wizardManager.addDataBook(lifeCycleObjectsBook);
		wizardManager.addDataBook(lifeCycleObjectActionsBook);
		wizardManager.addDataBook(lifeCycleObjectImportsBook);
		wizardManager.addDataBook(serverObjectsBook);
		wizardManager.addDataBook(serverObjectPropertiesBook);
		wizardManager.addDataBook(dBWorkScreensBook);
		wizardManager.addDataBook(dbRolesBook);
		wizardManager.addDataBook(dBUsersBook);
		wizardManager.addDataBook(dBRoleWorkScreensBook);
		wizardManager.addDataBook(dBUserRolesBook);
		wizardManager.addDataBook(dataTypesBook);
		wizardManager.addDataBook(dictionaryBook);
		wizardManager.addDataBook(helpBook);
		wizardManager.addDataBook(imagesBook);
		wizardManager.addDataBook(keystoreBook);
		wizardManager.addDataBook(applicationTemplatesBook);
		wizardManager.addDataBook(workScreenTemplatesBook);
		wizardManager.addDataBook(errorsBook);
		wizardManager.addDataBook(backgroundImagesBook);
		wizardManager.addDataBook(openShiftProfiles);
		wizardManager.addDataBook(externalImagesBook);
		wizardManager.addDataBook(settingsBook);
	}
	
	/**
	 * Configures the application's applications databook.
	 * @param pApplicationsDataBook the databook.
	 */
	protected void configureApplicationsDataBook(RemoteDataBook pApplicationsDataBook)
	{
	    // Handler bound by name; it clears the cached UIIMAGE when the image data changes.
	    pApplicationsDataBook.eventValuesChanged().addListener(this, "doValueChangedApplications");
	}

	/**
	 * Configures the specified wizard manager.
	 * @param pWizardManager the wizard manager to configure.
	 */
	protected void configureWizardManager(WizardManager pWizardManager)
	{
	}

	/**
	 * Gets the wizard manager.
	 * @return the wizard manager.
	 */
	public WizardManager getWizardManager()
	{
		return wizardManager;
	}

	/**
	 * Gets the license information.
	 * @return the license information.
	 */
	public final LicenseInfo getLicenseInformation()
	{
		// Loads on first use or after clearLicenseInformation; a failed load throws instead of
		// leaving null.
		if (licenseInformation == null)
		{
			resetLicenseInformation();
		}
		
		return licenseInformation;
	}
	
	/**
	 * Clears the license information.
	 */
	public final void clearLicenseInformation()
	{
		// Only drops the cache; the server is asked again on the next getLicenseInformation call.
		licenseInformation = null;
	}
	
	/**
	 * Resets the license information.
	 */
	public final void resetLicenseInformation()
	{
		try
		{
			// The result of the server action is cast to LicenseInfo, so an object of another type
			// fails here and takes the same path as any other failure.
			licenseInformation = (LicenseInfo)getConnection().callAction("getLicenseInformation");
		}
		catch (Throwable ex)
		{
			// The stack trace is printed only in IDE mode; otherwise the original exception is not
			// kept, because the new SecurityException carries no cause.
			if (SharedUtil.isIDEMode())
			{
				ex.printStackTrace();
			}
			
			throw new SecurityException("License information are not available!");
		}
	}
	
	/**
	 * Handles the possible violation of the license.
	 * @param pThrowable the throwable that happened.
	 */
	void handleLicenseViolation(Throwable pThrowable)
	{
	    Throwable throwable = pThrowable;
	    
	    // Walks the whole cause chain, so a matching SecurityException wrapped in other exceptions
	    // still triggers logout, and each match in the chain triggers it once.
	    while (throwable != null)
	    {
	        if (throwable instanceof SecurityException)
	        {
	            // The message must match this text exactly, including case and the exclamation
	            // mark.
	            if ("License violated!".equals(throwable.getMessage()))
	            {
	                // this session is no longer valid
	                logout();
	            }
	        }
	        
	        throwable = throwable.getCause();
	    }
	}
	
	/**
	 * Determines whether it is a trial build or not.
	 * @return <code>true</code> if it is a trial build, <code>false</code> otherwise.
	 */
	public final boolean isTrialBuild()
	{
	    return "trial".equalsIgnoreCase("trial");
	}
	
	/**
	 * Determines if the debug feature is available or not.
	 * @return <code>true</code> if the debug feature is available, <code>false</code> otherwise.
	 */
	boolean hasDebugFeature()
	{
		try
		{
			// Short-circuits, so the licence is not loaded outside a desktop environment. The
			// SecurityException from a failed licence load is a RuntimeException, so it is caught
			// below and the result is false.
			return isDesktopEnvironment() && getLicenseInformation().hasFeature(ProductFeature.Debug);
		}
		catch(Exception e)
		{
			return false;
		}
    }
	
   /**
     * Execute an action when the first modal window is closed.
     * 
     * @param pTarget the listener object
     * @param pMethodName the method name of the listener object
     */
    public void executeWhenNotBlocked(Object pTarget, String pMethodName)
    {
        // If a modal frame is open, the action waits for that frame to close; otherwise it is
        // handed to the wizard manager, so getWizardManager must not be null at that point.
        IFrame iFrame = getFirstModalFrame(); 

        if (iFrame != null)
        {
            iFrame.eventWindowClosed().addListener(new BlockedActionListener(this, pTarget, pMethodName));
        }
        else
        {
            getWizardManager().executeWhenWizardClosed(pTarget, pMethodName);
        }
    }

    /**
     * Execute an action when the first modal window is closed.
     * 
     * @param pRunnable {@link Runnable} that will be executed
     */
    public void executeWhenNotBlocked(Runnable pRunnable)
    {
        // Same routing as the overload above, with a Runnable in place of a target object and
        // method name.
        IFrame iFrame = getFirstModalFrame(); 

        if (iFrame != null)
        {
            iFrame.eventWindowClosed().addListener(new BlockedActionListener(this, pRunnable));
        }
        else
        {
            getWizardManager().executeWhenWizardClosed(pRunnable);
        }
    }
    
    /**
     * Get the first modal frame if we have one
     * 
     * @return the first window if found, otherwise null
     */
    protected IFrame getFirstModalFrame()
    {
        // Work screens are checked in the order getWorkScreens returns them, and the first screen
        // that is modal or whose frame is modal wins.
        for (IWorkScreen workScreen : getWorkScreens())
        {
            // Each work screen's container is cast to IInternalFrame, so a screen held in another
            // kind of container fails this cast.
            IInternalFrame iFrame = (IInternalFrame)getContainer(workScreen);

            if (workScreen.isModal() || iFrame.isModal())
            {
                return iFrame;
            }
        }

        return null;
    }
    
    /**
	 * Loads an external translation from given application for the current language.
	 * @param pApplication the application's name whose translations shall be loaded
	 * @return the loaded external translation, or <code>null</code> if the application is no
	 *         external application.
	 */
	public TranslationMap loadExternalTranslation(String pApplication)
	{
		// Uses the current application language; see the two-argument overload for the lookup.
		return loadExternalTranslation(pApplication, getLanguage());
	}
	
	/**
	 * Loads an external translation from given application for the given language.
	 * @param pApplication the application's name whose translations shall be loaded
	 * @param pLanguage the language of the translations
	 * @return the loaded external translation, or <code>null</code> if the application is no
	 *         external application.
	 */
	public TranslationMap loadExternalTranslation(String pApplication, String pLanguage)
	{
		TranslationMap transMap = null;
		
		if (pApplication != null)
		{
			String packageName = ApplicationFrame.getRootPackage(pApplication);
			// Packages under /com/obnodor/visionx are the designer's own, so they get no external
			// translation and null is returned, as it is for a null name or a null root package.
			if (packageName != null && !packageName.startsWith("/com/obnodor/visionx"))
			{
				try
				{
					// With root package "/sample/app" the descriptor is
					// "/sample/app/application.xml", and the translation name is read from its
					// Application.translation node.
					String fileName = packageName + "/application.xml";
					XmlNode node = LauncherUtil.getConfig(fileName);
					if (node != null)
					{
						info("Found external translation: ", fileName);
						
						String transName = node.getNodeValue("/application/Application.translation");
						info("Load translation : ", transName);
				        transMap = super.loadTranslationMap(transName, pLanguage, null);
					}
					else
					{
						// Without a descriptor the fallback is the package's translation.xml, for
						// example "/sample/app/translation.xml".
						String transName = packageName + "/translation.xml";
						info("Load translation : ", transName);
						
						transMap = super.loadTranslationMap(transName, pLanguage, null);
					}
				}
				catch (Exception ex)
				{
					// Any failure is only logged at debug level and leaves transMap null, so
					// callers cannot tell a load error from a missing translation.
					debug(ex);
				}
			}
		}
		
		return transMap;
	}
	
    /**
     * Copy the existing connection via a new connection with the same application name,
     * user name and password.
     * 
     * @return the new copy connection
     * @throws Throwable thrown if the connection cannot be copied
     */
    public MasterConnection copyConnection() throws Throwable
    {
        //create copy connection
        AbstractConnection connection = getConnection();
        
        // The copy is a new connection carrying the application name and credentials of the
        // current one; the current connection itself is left as it is.
        IConnection iCopyConnection = createConnection();
        MasterConnection masterConnection = new MasterConnection(iCopyConnection);
        masterConnection.setApplicationName(connection.getApplicationName());
        masterConnection.setUserName(connection.getUserName());
        masterConnection.setPassword(connection.getPassword());
        masterConnection.setAliveInterval(-1);
        
        // This is the single-argument hook inherited from the base class, not the two-argument
        // override in this class.
        setAdditionalConnectionProperties(masterConnection);
        
        return masterConnection;
    }
    
	/**
	 * UIIMAGE caches an image built from IMAGEDATA or THUMBNAIL, so it is cleared when either
	 * changes. A change that sets UIIMAGE in the same event is kept.
	 */
	public void doValueChangedApplications(DataRowEvent pDataRowEvent) throws ModelException
	{
		if (pDataRowEvent.isChangedColumnName("IMAGEDATA") || pDataRowEvent.isChangedColumnName("THUMBNAIL"))
		{

			if (!pDataRowEvent.isChangedColumnName("UIIMAGE"))
			{
				pDataRowEvent.getChangedDataRow().setValue("UIIMAGE", null);
			}
		}
	}
	
	public void doValueChangedAdminDataSources(DataRowEvent pDRE) throws ModelException
	{
		// Acts like a radio button: only one admin data source can be marked for the designer.
		if (pDRE.isChangedColumnName("VISIONX"))
		{
			if ("Y".equals(adminDataSourcesBook.getValue("VISIONX")))
			{
				// The ID is saved before fetchAll and the loop move the selection, so the row can
				// be found and selected again afterwards.
				BigDecimal bdSelectedId = (BigDecimal)adminDataSourcesBook.getValue("ID");
				adminDataSourcesBook.fetchAll();
				
				// Value events are muted, so the values set below don't run this handler again.
				adminDataSourcesBook.eventValuesChanged().setDispatchEventsEnabled(false);
				try
				{
					int rc = adminDataSourcesBook.getRowCount();
					for (int i = 0; i < rc; i++)
					{
						adminDataSourcesBook.setSelectedRow(i);
						adminDataSourcesBook.setValue("VISIONX", "N");
					}
					// searchNext finds the saved row again after the loop, and that row alone gets
					// "Y".
					int iRow = adminDataSourcesBook.searchNext(new Equals("ID", bdSelectedId));
					adminDataSourcesBook.setSelectedRow(iRow);
					adminDataSourcesBook.setValue("VISIONX", "Y");
				}
				finally
				{
					adminDataSourcesBook.eventValuesChanged().setDispatchEventsEnabled(true);
				}
			}
			else
			{
				// Setting VISIONX to anything but "Y" is reversed here, so the flag can only be
				// moved by marking another row. This setValue runs while events are still enabled.
				adminDataSourcesBook.setValue("VISIONX", "Y");
			}
		}
	}
	
	public void doRestoreKeystore(DataBookEvent pDataBookEvent) throws ModelException
	{
		IDataBook dataBook = pDataBookEvent.getChangedDataBook();
		
		// The values come from the original row of the restore event, i.e. the values the row had
		// before the restore.
		Object oldDefID = pDataBookEvent.getOriginalDataRow().getValue("OLD_DEFAULT_ID");
		Object oldDefName = pDataBookEvent.getOriginalDataRow().getValue("OLD_DEFAULT_NAME");

		if (oldDefID != null || oldDefName != null)
		{
			int actRow;
			
			// ID is tried first; NAME is only used when OLD_DEFAULT_ID is null.
			if (oldDefID != null)
			{
				actRow = dataBook.searchNext(new Equals("ID", oldDefID));
			}
			else
			{
				actRow = dataBook.searchNext(new Equals("NAME", oldDefName));
			}
			
			// A negative result means the former default was not found, and nothing is changed.
			if (actRow >= 0)
			{
				int origRow = dataBook.getSelectedRow();
				
				try 
				{
					// Events are muted so setting DEFAULT here does not run
					// doValueChangedKeystore, which would clear every other row.
					dataBook.eventValuesChanged().setDispatchEventsEnabled(false);
					dataBook.setSelectedRow(actRow);
					dataBook.setValue("DEFAULT", "Y");
				}
				finally
				{
					dataBook.eventValuesChanged().setDispatchEventsEnabled(true);
					// The selection goes back to the row that was current before the restore, even
					// when setValue fails.
					dataBook.setSelectedRow(origRow);
				}
			}
		}
	}
	
	public void doValueChangedKeystore(DataRowEvent e) throws ModelException
	{
		if (e.isChangedColumnName("DEFAULT"))
		{
			// The changed data row is cast to the book itself, so this handler relies on value
			// events on the book passing the book as their data row.
			IDataBook dataBook = (IDataBook)e.getChangedDataRow();
			if ("Y".equals(dataBook.getValue("DEFAULT")))
			{
				// Every row, the current one included, is set to "N", and then the original row is
				// set back to "Y"; for three rows with the second current, only the second ends as
				// "Y".
				int origRow = dataBook.getSelectedRow();
				try 
				{
					// Value events are muted, so the values set below don't run this handler again.
					dataBook.eventValuesChanged().setDispatchEventsEnabled(false);
					int rc = dataBook.getRowCount();
					for (int i=0; i<rc; i++)
					{
						dataBook.setSelectedRow(i);
						dataBook.setValue("DEFAULT", "N");
					}
					
					dataBook.setSelectedRow(origRow);
					dataBook.setValue("DEFAULT", "Y");
				}
				catch (ModelException ex)
				{
					// Re-selects the original row before rethrowing, so the user stays on the row
					// they edited.
					dataBook.setSelectedRow(origRow);
					
					throw ex;
				}
				finally
				{
					dataBook.eventValuesChanged().setDispatchEventsEnabled(true);
				}
			}
		}
	}
	
	public void doCancelInsertKeystore(DataBookEvent event) throws ModelException
	{
		// Runs on every insert of a keystore row and takes back the new row at once. The keystore
		// is then added through the file handle opened by doInsertKeystore.
		event.getChangedDataBook().restoreSelectedRow();
	}
	
	public void doInsertKeystore(DataBookEvent e) throws Throwable
	{
		// The file choice is handed to KeystoreFileHandle together with this application and the
		// insert event.
		getLauncher().getFileHandle(new KeystoreFileHandle(this, e));
	}
	
	public void doSortDictionary(DataBookEvent pDBE) throws ModelException
	{
		IDataBook dataBook = pDBE.getChangedDataBook();
		
		// The listener is removed while this method fetches and writes rows, and added again at
		// the end so later reloads are re-sorted. If an exception occurs before the end, the
		// listener stays removed.
		dataBook.eventAfterReload().removeListener(this);
		
		dataBook.fetchAll();
		int rc = dataBook.getRowCount();
		String sName;
		for (int i=0; i<rc; i++)
		{
			dataBook.setSelectedRow(i);
			sName = (String)dataBook.getValue("NAME");
			// SORT holds the length of NAME, for example 8 for "ORDER BY" and 5 for "ORDER". Each
			// NAME must be non-null.
			dataBook.setValue("SORT", BigDecimal.valueOf(sName.length()));
		}
		// With false as the ascending flag, longer names come first, so "ORDER BY" is placed
		// before "ORDER".
		dataBook.setSort(new SortDefinition(false, new String[] {"SORT"}));
		
		dataBook.eventAfterReload().addListener(this, "doSortDictionary");
	}

}
