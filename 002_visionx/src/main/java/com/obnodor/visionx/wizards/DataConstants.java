package com.obnodor.visionx.wizards;

/**
 * All constants used in all wizards.
 */
public interface DataConstants
{
	
	/** name of the databook in case of a databook wizard */
	public static final String DATABOOK = "DATABOOK";
	
	/** name of the datasource */
	public static final String DATASOURCE = "DATASOURCE";
	
	/** column name */
	public static final String COLUMNNAME = "COLUMNNAME";
	
	/** event type */
	public static final String EVENT_TYPE = "EVENT_TYPE";

	/** name of the popupmenu in case of a popupmenu wizard */
	public static final String POPUPMENU = "POPUPMENU";
	
	/** the image of the image choose wizard */
	public static final String IMAGECHOOSER_IMAGE = "IMAGECHOOSER_IMAGE";

	/** the image name of the image choose wizard */
	public static final String IMAGECHOOSER_IMAGE_NAME = "IMAGECHOOSER_IMAGE_NAME";

	/** the file types of the image file choose dialog */
	public static final String IMAGECHOOSER_FILETYPES = "IMAGECHOOSER_FILETYPES";

	/** the don't save switch of the image file choose dialog */
	public static final String IMAGECHOOSER_DONTSAVE = "IMAGECHOOSER_DONTSAVE";

	/** the color of the color choose wizard */
	public static final String COLORCHOOSER_COLOR = "COLORCHOOSER_COLOR";
	
	/** the id of the application */
	public static final String APPLICATION_ID = "APPLICATION_ID";
	
	/** the name of the application */
	public static final String APPLICATION_NAME = "APPLICATION_NAME";

	/** the title of the application */
	public static final String APPLICATION_TITLE = "APPLICATION_TITLE";

	/** the description of the application */
	public static final String APPLICATION_DESCRIPTION = "APPLICATION_DESCRIPTION";
	
	/** the name of the template in case of an application wizard with templates */
	public static final String APPLICATION_TEMPLATE = "APPLICATION_TEMPLATE";	

	/** the datarow of the applications in case of an application wizard */
	public static final String APPLICATION_DATAROW = "APPLICATION_DATAROW";

	/** name of the databook in case of a datasource wizard */
	public static final String DATASOURCE_DATABOOK = "DATASOURCE_DATABOOK";
	
	/** the name of the datasource */
	public static final String DATASOURCE_NAME = "DATASOURCE_NAME";
	
	/** the url of the datasource */
	public static final String DATASOURCE_URL = "DATASOURCE_URL";
	
	/** the username of the datasource */
	public static final String DATASOURCE_USERNAME = "DATASOURCE_USERNAME";
	
	/** the password of the datasource */
	public static final String DATASOURCE_PASSWORD = "DATASOURCE_PASSWORD";
	
	/** the spreadsheet data */
	public static final String SPREADSHEET_DATA = "SPREADSHEET_DATA";
	
	/** the old spreadsheet data */
	public static final String SPREADSHEET_DATA_OLD = "SPREADSHEET_DATA_OLD";

	/** the xml data */
	public static final String XML_DATA = "XML_DATA";
	
	/** the old xml data */
	public static final String XML_DATA_OLD = "XML_DATA_OLD";

	/** the file name of the data to import */
	public static final String IMPORT_DATAFILE = "IMPORT_DATAFILE";
	
	/** the name or data of the data source to import */
	public static final String IMPORT_DATASOURCE = "IMPORT_DATASOURCE";
	
	/** the name of a new data source id */
	public static final String IMPORT_DATASOURCE_NAME = "IMPORT_DATASOURCE_NAME";
	
	/** possible other IMPORT_DATASOURCE data */
	public static final String IMPORT_DATASOURCE_NEW = "IMPORT_DATASOURCE_NEW";
	
	/** flag if the database should be imported or not */
	public static final String IMPORT_DATABASE = "IMPORT_DATABASE";
	
	/** the selected database type: IMPORT_TYPE_NEW or IMPORT_TYPE_EXISTING */
	public static final String IMPORT_SELECTED_TYPE = "IMPORT_SELECTED_TYPE";
	
	/** type for a new database */ 
	public static final String IMPORT_TYPE_NEW = "IMPORT_TYPE_NEW";
	
	/** type for an existing database */
	public static final String IMPORT_TYPE_EXISTING = "IMPORT_TYPE_EXISTING";
	
	/** Set to Y, if the XML does not contain a export folder structure. It's only one database folder. */
	public static final String IMPORT_DB_ONLY = "IMPORT_DB_ONLY";
	
	/** the XML info of the database import */
	public static final String IMPORT_DATABASE_XML = "IMPORT_DATABASE_XML";

	/** the DBD info of the import */
	public static final String IMPORT_DATABASE_DBD = "IMPORT_DATABASE_DBD";

	/** has DBD file in XML */
	public static final String IMPORT_HAS_MODULE = "IMPORT_HAS_MODULE";

	/** use DBD file in XML */
	public static final String IMPORT_SELECT_DBD = "IMPORT_SELECT_DBD";

	/** the name of the screen */
	public static final String SCREEN_NAME = "SCREEN_NAME";
	
	/** the title of the screen */
	public static final String SCREEN_TITLE = "SCREEN_TITLE";
	
	/** the description of the screen */
	public static final String SCREEN_DESCRIPTION = "SCREEN_DESCRIPTION";
	
	/** the generator which is used to generate the screen */
	public static final String SCREEN_GENERATOR = "SCREEN_GENERATOR";
	
	/** the class name of the generator which is used to generate the screen */
	public static final String SCREEN_GENERATOR_CLASS = "SCREEN_GENERATOR_CLASS";
	
	/** the name of the wizard which is used to configure the screen data */
	public static final String SCREEN_DATAWIZARD = "SCREEN_DATAWIZARD";
	
	/** the name of the wizard which is used to configure the screen tables */
	public static final String SCREEN_TABLECONFIGURATION = "SCREEN_TABLECONFIGURATION";
	
	/** the current table name of the rapid-app generator */
	public static final String SCREEN_TABLENAME = "SCREEN_TABLENAME";
	
	/** the name of the databook */
	public static final String SCREENDATA_DATABOOK = "SCREENDATA_DATABOOK";
	
	/** the schema of the master table */
	public static final String SCREENDATA_MASTER_TABLE_SCHEMA = "SCREENDATA_MASTER_TABLE_SCHEMA";

	/** the name of the master table */
	public static final String SCREENDATA_MASTER_TABLE = "SCREENDATA_MASTER_TABLE";

	/** the label of the master table */
	public static final String SCREENDATA_MASTER_TABLE_LABEL = "SCREENDATA_MASTER_TABLE_LABEL";

	/** the name of the master server object */
	public static final String SCREENDATA_MASTER_SERVER_OBJECT_NAME = "SCREENDATA_MASTER_SERVER_OBJECT_NAME";
	
	/** the properties of the various ui controls */
	public static final String SCREENDATA_UI_PROPERTIES = "SCREENDATA_UI_PROPERTIES";
	
	/** the selected users */
	public static final String SETUP_USERLIST = "SETUP_USERLIST";

	/** the admin database url */
	public static final String SETUP_ADMIN_URL = "SETUP_ADMIN_URL";

	/** the admin database username */
	public static final String SETUP_ADMIN_USERNAME = "SETUP_ADMIN_USERNAME";

	/** the admin database password */
	public static final String SETUP_ADMIN_PASSWORD = "SETUP_ADMIN_PASSWORD";
	
	/** the databooks names of the report */
	public static final String REPORT_DATABOOKS = "REPORT_DATABOOKS";		
	
	/** the detail databooks names of the report */
	public static final String REPORT_DETAILDATABOOKS = "REPORT_DETAILDATABOOKS";	
	
	/** the name of the template of the report */
	public static final String REPORT_TEMPLATE = "REPORT_TEMPLATE";		
	
	/** the name of the data of the report */
	public static final String REPORT_DATA = "REPORT_DATA";		
	
	/** the name of the generator which should be used to generate editors */
	public static final String EDITORS_GENERATOR = "EDITORS_GENERATOR";
	
	/** true, if an export/import should use the external filehandler, otherwise false */
	public static final String EXTERNAL_FILEHANDLE = "EXTERNAL_FILEHANDLE";
	
	/** the 'force new database user' data */
	public static final String FORCE_NEW_DBUSER = "FORCE_NEW_DBUSER";

	/** the welcome module data */
	public static final String WELCOME = "WELCOME";
	
	/** the pdf settings */
	public static final String SETTINGS_PDF = "SETTINGS_PDF";
	
	/** feature that has to be deployed */
	public static final String DEPLOY_FEATURE = "DEPLOY_FEATURE";
	
	/** was the user authenticated */
	public static final String AUTHENTICATED = "AUTHENTICATED";
	
	/** username of the user */
	public static final String AUTH_USERNAME = "AUTH_USERNAME";
	
	/** password of the user */
	public static final String AUTH_PASSWORD = "AUTH_PASSWORD";
	
	/** if true the wizard should show a modal error page, when license is missing */
	public static final String LICENSE_SHOWERROR = "LICENSE_SHOWERROR";
	
	/** if true the wizard should show the install error event */
	public static final String LICENSE_INSTALLERROR = "LICENSE_INSTALLERROR";
	
	/** run mode for designer when starting/test application */
	public static final String PREVIEW_MODE = "PREVIEW_MODE";
	
	/** should apps be hidden in the preview */
	public static final String PREVIEW_HIDE_APPS = "PREVIEW_HIDE_APPS";
	
	/** the desired web technology for the preview */
	public static final String PREVIEW_WEB_TECHNOLOGY = "PREVIEW_WEB_TECHNOLOGY";
	
	/** the desired mobile web technology for the preview */
	public static final String PREVIEW_MOBILE_DISPLAY = "PREVIEW_MOBILE_DISPLAY";
	
	/** the 'ignore menu update' data */
	public static final String IGNORE_MENU_UPDATE = "IGNORE_MENU_UPDATE";
	
	/** the 'delete force' data */
	public static final String DELETE_FORCE = "DELETE_FORCE";
	
}   // DataConstants
