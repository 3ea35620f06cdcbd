/*
 * Stand-in for the framework's AbstractConnection (the maker's framework cannot be had).
 */
package jvx.rad.remote;

import java.util.HashMap;
import java.util.Map;

/**
 * A client's connection to one session on the server. The properties are sent when it opens.
 */
public abstract class AbstractConnection
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the way to the server. */
	protected IConnection connection;

	/** the session id, <code>null</code> while not open. */
	protected String sSessionId;

	/** the properties. */
	private Map<String, Object> hmpProperties = new HashMap<String, Object>();

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a connection.
	 *
	 * @param pConnection the way to the server
	 */
	protected AbstractConnection(IConnection pConnection)
	{
		connection = pConnection;
	}

	//****************************************************************
	// Abstract methods
	//****************************************************************

	/**
	 * Opens the session.
	 *
	 * @throws Throwable if the server refuses it
	 */
	public abstract void open() throws Throwable;

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Sets a property.
	 *
	 * @param pName the name
	 * @param pValue the value, <code>null</code> removes it
	 */
	public void setProperty(String pName, Object pValue)
	{
		if (pValue == null)
		{
			hmpProperties.remove(pName);
		}
		else
		{
			hmpProperties.put(pName, pValue);
		}
	}

	/**
	 * Gets a property.
	 *
	 * @param pName the name
	 * @return the value or <code>null</code>
	 */
	public Object getProperty(String pName)
	{
		return hmpProperties.get(pName);
	}

	/**
	 * Gets all properties.
	 *
	 * @return a copy of the properties
	 */
	protected Map<String, Object> getProperties()
	{
		return new HashMap<String, Object>(hmpProperties);
	}

	/**
	 * Gets the application name.
	 *
	 * @return the name
	 */
	public String getApplicationName()
	{
		return (String)getProperty("client.applicationname");
	}

	/**
	 * Gets the user name.
	 *
	 * @return the user name
	 */
	public String getUserName()
	{
		return (String)getProperty("client.username");
	}

	/**
	 * Gets the password.
	 *
	 * @return the password
	 */
	public String getPassword()
	{
		return (String)getProperty("client.password");
	}

	/**
	 * Gets whether the session is open.
	 *
	 * @return <code>true</code> if open
	 */
	public boolean isOpen()
	{
		return sSessionId != null;
	}

	/**
	 * Closes the session.
	 *
	 * @throws Throwable if closing fails
	 */
	public void close() throws Throwable
	{
		if (sSessionId != null)
		{
			try
			{
				connection.close(sSessionId);
			}
			finally
			{
				sSessionId = null;
			}
		}
	}

	/**
	 * Calls a method of a server object or storage.
	 *
	 * @param pObjectName the object name
	 * @param pMethodName the method name
	 * @param pParams the parameters
	 * @return the result
	 * @throws Throwable if the call fails
	 */
	public Object call(String pObjectName, String pMethodName, Object... pParams) throws Throwable
	{
		if (sSessionId == null)
		{
			throw new IllegalStateException("Connection is not open!");
		}

		return connection.call(sSessionId, pObjectName, pMethodName, pParams);
	}

	/**
	 * Calls several methods, one after another.
	 *
	 * @param pObjectNames the object names
	 * @param pMethodNames the method names
	 * @param pParams the parameters of each call
	 * @return the results
	 * @throws Throwable if a call fails
	 */
	public Object[] call(String[] pObjectNames, String[] pMethodNames, Object[][] pParams) throws Throwable
	{
		Object[] oaResults = new Object[pObjectNames.length];

		for (int i = 0; i < oaResults.length; i++)
		{
			oaResults[i] = call(pObjectNames[i], pMethodNames[i], pParams[i]);
		}

		return oaResults;
	}

	/**
	 * Calls an action of the session's life-cycle object.
	 *
	 * @param pAction the action name
	 * @param pParams the parameters
	 * @return the result
	 * @throws Throwable if the call fails
	 */
	public Object callAction(String pAction, Object... pParams) throws Throwable
	{
		return call(null, pAction, pParams);
	}

}	// AbstractConnection
