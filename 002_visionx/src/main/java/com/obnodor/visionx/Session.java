package com.obnodor.visionx;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jvx.rad.persist.DataSourceException;

import com.obnodor.visionx.beans.LicenseInfo;
import com.obnodor.visionx.persist.AddOnStorage;
import com.obnodor.visionx.persist.ModuleStorage;
import com.obnodor.visionx.server.object.LicenseAccess;
import com.obnodor.visionx.server.object.ResourceAccess;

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
		AddOnStorage storage = (AddOnStorage)get("addOns");

		if (storage == null)
		{
			storage = new AddOnStorage();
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
		ModuleStorage storage = (ModuleStorage)get("modules");

		if (storage == null)
		{
			storage = new ModuleStorage();
			storage.open();
			put("modules", storage);
		}

		return storage;
	}

	/**
	 * Gets the licence information: the features the licence grants.
	 *
	 * @return the information
	 */
	public LicenseInfo getLicenseInformation()
	{
		LicenseAccess access = LicenseAccess.getInstance();

		Set<ProductFeature> setFeatures = EnumSet.noneOf(ProductFeature.class);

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
		ResourceAccess access = (ResourceAccess)get("resourceAccess");

		if (access == null)
		{
			access = new ResourceAccess();
			put("resourceAccess", access);
		}

		return access;
	}

}	// Session
