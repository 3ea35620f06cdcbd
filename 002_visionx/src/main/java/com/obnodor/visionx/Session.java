/*
 * Holds one session's server objects and storages in a map keyed by name, and hands each out
 * through a getter that creates it on the first call and returns the kept one afterwards. The
 * admin model's storages all go through getAdminStorage, which asks AdminModel to create them by
 * name. The add-on and module storages are created and opened here. Plain server objects are
 * created without opening, some of them through computeIfAbsent. All getters share the one map, so
 * each name must belong to one getter only, and the object kept under it must have the type that
 * getter casts to. Only the licence information is built afresh on every call rather than kept.
 */
package com.obnodor.visionx;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jvx.rad.persist.DataSourceException;
import jvx.rad.persist.IStorage;

import com.obnodor.visionx.beans.LicenseInfo;
import com.obnodor.visionx.persist.AddOnStorage;
import com.obnodor.visionx.persist.AdminModel;
import com.obnodor.visionx.persist.ModuleStorage;
import com.obnodor.visionx.server.object.Database;
import com.obnodor.visionx.server.object.LicenseAccess;
import com.obnodor.visionx.server.object.OpenShift;
import com.obnodor.visionx.server.object.Repository;
import com.obnodor.visionx.server.object.ResourceAccess;
import com.obnodor.visionx.server.object.Settings;

/**
 * The base of the server life-cycle objects: one instance serves one session and keeps that
 * session's objects by name, e.g. opened storages. It is the life-cycle object of VisionX's
 * own sessions (<code>/application/lifecycle/mastersession</code> of VisionX's configuration).
 * <p/>
 * The server finds a session's objects by name: the server object or storage <code>name</code>
 * is what the public method <code>getName()</code> of the life-cycle object returns, and an
 * action is a public method of the life-cycle object itself. To offer an object, add such a
 * getter that creates it on first use and keeps it with {@link #put(String, Object)}, e.g.
 * <pre>
 * public IStorage getConnectionPool() throws Exception
 * {
 *     ConnectionPoolStorage storage = (ConnectionPoolStorage)get("connectionPool");
 *
 *     if (storage == null)
 *     {
 *         storage = new ConnectionPoolStorage();
 *         storage.open();
 *         put("connectionPool", storage);
 *     }
 *
 *     return storage;
 * }
 * </pre>
 * The life-cycle objects of sub sessions, e.g. <code>screens.ApplicationSettings</code>, extend
 * this class.
 */
public class Session
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** The objects of the session. */
	private Map<String, Object> hmpObjects = new HashMap<String, Object>();

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets an object of the session.
	 *
	 * @param pName the name
	 * @return the object or <code>null</code>
	 */
	public Object get(String pName)
	{
		// Returns null both for a name never put and for a name put with a null object; the
		// getters treat either case as not created yet and build a new object.
		return hmpObjects.get(pName);
	}

	/**
	 * Puts an object into the session.
	 *
	 * @param pName the name
	 * @param pObject the object
	 * @return the object that was put before under that name, or <code>null</code>
	 */
	public Object put(String pName, Object pObject)
	{
		// Replaces without warning: putting under a name that a getter uses changes what that
		// getter hands out from then on, and a value of another type makes that getter's cast
		// throw ClassCastException.
		return hmpObjects.put(pName, pObject);
	}

	/**
	 * Gets the add-ons of VisionX: the book <code>addOns</code> and its calls
	 * <code>insertArchive</code> and <code>isRestart</code>.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws DataSourceException if opening fails
	 */
	public AddOnStorage getAddOns() throws DataSourceException
	{
		// A null result means this session has not created the add-on storage yet, or its earlier
		// open failed.
		AddOnStorage storage = (AddOnStorage)get("addOns");

		if (storage == null)
		{
			storage = new AddOnStorage();
			// Opened before it is put: if open throws, nothing is kept, and the next call starts
			// again with a new storage instead of reusing a half-opened one.
			storage.open();
			put("addOns", storage);
		}

		return storage;
	}

	/**
	 * Gets the modules of the applications: the book <code>modules</code> and its calls
	 * <code>insertArchive</code>, <code>reinstallModules</code>, <code>updateModules</code> and
	 * <code>isRestart</code>.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws DataSourceException if opening fails
	 */
	public ModuleStorage getModules() throws DataSourceException
	{
		// Same create, open, then keep order as getAddOns, under the separate key modules.
		ModuleStorage storage = (ModuleStorage)get("modules");

		if (storage == null)
		{
			storage = new ModuleStorage();
			storage.open();
			// Reached only after open succeeded, so the map never holds a module storage whose
			// open failed.
			put("modules", storage);
		}

		return storage;
	}

	/**
	 * Gets the storage <code>currentUserSettings</code> of the admin model: the settings of the session's user.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getCurrentUserSettings() throws Exception
	{
		// The name is both the admin model's storage name and the session key, so
		// get("currentUserSettings") returns this same storage once it has been created.
		return getAdminStorage("currentUserSettings");
	}

	/**
	 * Gets the storage <code>userDataSources</code> of the admin model: the data sources of the users.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getUserDataSources() throws Exception
	{
		// Kept under its own key, apart from adminDataSources, so both storages live side by side
		// in the session.
		return getAdminStorage("userDataSources");
	}

	/**
	 * Gets the storage <code>adminDataSources</code> of the admin model: the admin data sources.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getAdminDataSources() throws Exception
	{
		return getAdminStorage("adminDataSources");
	}

	/**
	 * Gets the storage <code>users</code> of the admin model: the users of the database of an admin data source.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getUsers() throws Exception
	{
		// Each call after the first returns the kept storage and never asks AdminModel again.
		return getAdminStorage("users");
	}

	/**
	 * Gets the storage <code>applications</code> of the admin model: the applications.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getApplications() throws Exception
	{
		return getAdminStorage("applications");
	}

	/**
	 * Gets the storage <code>dataSources</code> of the admin model: the data sources of the applications.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getDataSources() throws Exception
	{
		return getAdminStorage("dataSources");
	}

	/**
	 * Gets the storage <code>tables</code> of the admin model: the tables of a data source.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getTables() throws Exception
	{
		return getAdminStorage("tables");
	}

	/**
	 * Gets the storage <code>columns</code> of the admin model: the columns of a table.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getColumns() throws Exception
	{
		// Columns, keys and tables are three separate keys and so three separate storages, even
		// though they describe the same tables.
		return getAdminStorage("columns");
	}

	/**
	 * Gets the storage <code>keys</code> of the admin model: the primary keys of a table.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getKeys() throws Exception
	{
		return getAdminStorage("keys");
	}

	/**
	 * Gets the storage <code>procedures</code> of the admin model: the procedures of a data source.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getProcedures() throws Exception
	{
		return getAdminStorage("procedures");
	}

	/**
	 * Gets the storage <code>keystore</code> of the admin model: the keystores of the applications.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getKeystore() throws Exception
	{
		return getAdminStorage("keystore");
	}

	/**
	 * Gets the storage <code>errors</code> of the admin model: the errors of the applications' builds.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getErrors() throws Exception
	{
		return getAdminStorage("errors");
	}

	/**
	 * Gets the storage <code>workScreens</code> of the admin model: the work screens.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getWorkScreens() throws Exception
	{
		return getAdminStorage("workScreens");
	}

	/**
	 * Gets the storage <code>workScreenMembers</code> of the admin model: the members of the work screens.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getWorkScreenMembers() throws Exception
	{
		// workScreenMembers, workScreenMemberProperties and workScreenMemberEvents are distinct
		// keys; names that share a prefix never share a storage.
		return getAdminStorage("workScreenMembers");
	}

	/**
	 * Gets the storage <code>workScreenMemberProperties</code> of the admin model: the properties of the work screens' members.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getWorkScreenMemberProperties() throws Exception
	{
		return getAdminStorage("workScreenMemberProperties");
	}

	/**
	 * Gets the storage <code>workScreenMemberEvents</code> of the admin model: the events of the work screens' members.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getWorkScreenMemberEvents() throws Exception
	{
		return getAdminStorage("workScreenMemberEvents");
	}

	/**
	 * Gets the storage <code>workScreenActions</code> of the admin model: the actions of the work screens.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getWorkScreenActions() throws Exception
	{
		return getAdminStorage("workScreenActions");
	}

	/**
	 * Gets the storage <code>workScreenImports</code> of the admin model: the imports of the work screens.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getWorkScreenImports() throws Exception
	{
		return getAdminStorage("workScreenImports");
	}

	/**
	 * Gets the storage <code>lifeCycleObjects</code> of the admin model: the life-cycle objects.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getLifeCycleObjects() throws Exception
	{
		return getAdminStorage("lifeCycleObjects");
	}

	/**
	 * Gets the storage <code>lifeCycleObjectActions</code> of the admin model: the actions of the life-cycle objects.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getLifeCycleObjectActions() throws Exception
	{
		return getAdminStorage("lifeCycleObjectActions");
	}

	/**
	 * Gets the storage <code>lifeCycleObjectImports</code> of the admin model: the imports of the life-cycle objects.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getLifeCycleObjectImports() throws Exception
	{
		return getAdminStorage("lifeCycleObjectImports");
	}

	/**
	 * Gets the storage <code>serverObjects</code> of the admin model: the server objects of the life-cycle objects.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getServerObjects() throws Exception
	{
		// serverObjects and serverObjectProperties are separate entries; a key that differs only
		// by a suffix is a different storage.
		return getAdminStorage("serverObjects");
	}

	/**
	 * Gets the storage <code>serverObjectProperties</code> of the admin model: the properties of the server objects.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getServerObjectProperties() throws Exception
	{
		return getAdminStorage("serverObjectProperties");
	}

	/**
	 * Gets the storage <code>dBWorkScreens</code> of the admin model: the work screens of an application's security tables.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getDBWorkScreens() throws Exception
	{
		// HashMap keys are case-sensitive, so dBWorkScreens and workScreens are two entries
		// holding two different storages.
		return getAdminStorage("dBWorkScreens");
	}

	/**
	 * Gets the storage <code>dBRoleWorkScreens</code> of the admin model: the work screens of the roles of an application's security tables.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getDBRoleWorkScreens() throws Exception
	{
		return getAdminStorage("dBRoleWorkScreens");
	}

	/**
	 * Gets the storage <code>dBRoles</code> of the admin model: the roles of an application's security tables.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getDBRoles() throws Exception
	{
		return getAdminStorage("dBRoles");
	}

	/**
	 * Gets the storage <code>dBUsers</code> of the admin model: the users of an application's security tables.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getDBUsers() throws Exception
	{
		// dBUsers is a key separate from users: the security-table users and the admin data
		// source's users are kept apart.
		return getAdminStorage("dBUsers");
	}

	/**
	 * Gets the storage <code>dBUserRoles</code> of the admin model: the roles of the users of an application's security tables.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getDBUserRoles() throws Exception
	{
		return getAdminStorage("dBUserRoles");
	}

	/**
	 * Gets the storage <code>dataTypes</code> of the admin model: the data types of the data models.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getDataTypes() throws Exception
	{
		return getAdminStorage("dataTypes");
	}

	/**
	 * Gets the storage <code>dictionary</code> of the admin model: the dictionary of names.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getDictionary() throws Exception
	{
		return getAdminStorage("dictionary");
	}

	/**
	 * Gets the storage <code>keyWords</code> of the admin model: the SQL keywords.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getKeyWords() throws Exception
	{
		return getAdminStorage("keyWords");
	}

	/**
	 * Gets the storage <code>tomcats</code> of the admin model: the Tomcat servers to deploy to.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getTomcats() throws Exception
	{
		return getAdminStorage("tomcats");
	}

	/**
	 * Gets the storage <code>jBoss</code> of the admin model: the JBoss servers to deploy to.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getJBoss() throws Exception
	{
		return getAdminStorage("jBoss");
	}

	/**
	 * Gets the storage <code>glassfish</code> of the admin model: the GlassFish servers to deploy to.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getGlassfish() throws Exception
	{
		return getAdminStorage("glassfish");
	}

	/**
	 * Gets the storage <code>help</code> of the admin model: the help files of the applications.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getHelp() throws Exception
	{
		return getAdminStorage("help");
	}

	/**
	 * Gets the storage <code>images</code> of the admin model: the images of the applications.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getImages() throws Exception
	{
		return getAdminStorage("images");
	}

	/**
	 * Gets the storage <code>externalImages</code> of the admin model: the images of VisionX.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getExternalImages() throws Exception
	{
		return getAdminStorage("externalImages");
	}

	/**
	 * Gets the storage <code>openShiftProfiles</code> of the admin model: the OpenShift profiles.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getOpenShiftProfiles() throws Exception
	{
		return getAdminStorage("openShiftProfiles");
	}

	/**
	 * Gets the storage <code>applicationTemplates</code> of the admin model: the application templates.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getApplicationTemplates() throws Exception
	{
		return getAdminStorage("applicationTemplates");
	}

	/**
	 * Gets the storage <code>workScreenTemplates</code> of the admin model: the work screens of the application templates.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getWorkScreenTemplates() throws Exception
	{
		return getAdminStorage("workScreenTemplates");
	}

	/**
	 * Gets the storage <code>backgroundImages</code> of the admin model: the background images of VisionX.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getBackgroundImages() throws Exception
	{
		return getAdminStorage("backgroundImages");
	}

	/**
	 * Gets the storage <code>visionXSettings</code> of the admin model: the VisionX settings of the applications.
	 *
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 */
	public IStorage getVisionXSettings() throws Exception
	{
		// visionXSettings differs from the key settings used by getSettings, so this storage and
		// the Settings server object never meet under one name.
		return getAdminStorage("visionXSettings");
	}

	/**
	 * Gets the licence information: the features the licence grants.
	 *
	 * @return the information
	 */
	public LicenseInfo getLicenseInformation()
	{
		// Asks the licence singleton once per feature on every call. The result isn't kept in the
		// session, so a change in what the licence grants shows on the next call.
		LicenseAccess access = LicenseAccess.getInstance();

		// Starts empty, so a licence that grants nothing still yields a LicenseInfo with an empty
		// set rather than null.
		Set<ProductFeature> setFeatures = EnumSet.noneOf(ProductFeature.class);

		// Walks the features in declaration order; e.g. a licence granting only Html5 and Debug
		// ends with the set {Html5, Debug}, and the other three are left out.
		for (ProductFeature feature : ProductFeature.values())
		{
			if (access.hasFeature(feature))
			{
				setFeatures.add(feature);
			}
		}

		return new LicenseInfo(setFeatures);
	}

	/**
	 * Gets the server object <code>resourceAccess</code>: the resources, builds and locks of
	 * the applications.
	 *
	 * @return the server object
	 */
	public ResourceAccess getResourceAccess()
	{
		// Same get, create, put path as the storages, but with only the constructor and no open
		// call.
		ResourceAccess access = (ResourceAccess)get("resourceAccess");

		if (access == null)
		{
			access = new ResourceAccess();
			put("resourceAccess", access);
		}

		return access;
	}

	/**
	 * Gets the server object <code>repository</code>: the import of application archives.
	 *
	 * @return the server object
	 */
	public Repository getRepository()
	{
		// computeIfAbsent does in one step the get, create and put that the other getters spell
		// out; among these objects only the Repository receives this session as a constructor
		// argument.
		return (Repository)hmpObjects.computeIfAbsent("repository", sName -> new Repository(this));
	}

	/**
	 * Gets the server object <code>database</code>: the databases of the applications.
	 *
	 * @return the server object
	 */
	public Database getDatabase()
	{
		// The lambda runs only while no object is kept under database; its parameter, the key, is
		// not used.
		return (Database)hmpObjects.computeIfAbsent("database", sName -> new Database());
	}

	/**
	 * Gets the server object <code>openShift</code>: the tunnels of applications on OpenShift.
	 *
	 * @return the server object
	 */
	public OpenShift getOpenShift()
	{
		return (OpenShift)hmpObjects.computeIfAbsent("openShift", sName -> new OpenShift());
	}

	/**
	 * Gets the server object <code>settings</code>: the toPDF configuration of VisionX and its
	 * applications.
	 *
	 * @return the server object
	 */
	public Settings getSettings()
	{
		// A value of another type kept under settings would make this cast throw
		// ClassCastException.
		return (Settings)hmpObjects.computeIfAbsent("settings", sName -> new Settings());
	}

	/**
	 * Gets a storage of the admin model, created and opened on first use.
	 *
	 * @param pName the name
	 * @return the opened storage, the same for the whole session
	 * @throws Exception if its source can't be opened
	 * @see AdminModel#createStorage(String)
	 */
	private IStorage getAdminStorage(String pName) throws Exception
	{
		// The cast expects whatever is kept under pName to be a storage; any other object put
		// under an admin storage name makes this throw ClassCastException.
		IStorage storage = (IStorage)get(pName);

		if (storage == null)
		{
			// Unlike getAddOns, no open is called here: the storage is kept exactly as
			// AdminModel.createStorage returns it. If that call throws, nothing is put and the
			// next call tries again.
			storage = AdminModel.createStorage(pName);
			put(pName, storage);
		}

		return storage;
	}

}	// Session
