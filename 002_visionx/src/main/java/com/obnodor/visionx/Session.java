package com.obnodor.visionx;

import java.util.HashMap;
import java.util.Map;

/**
 * The base of the server life-cycle objects: one instance serves one session and keeps that
 * session's objects by name, e.g. opened storages.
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

}	// Session
