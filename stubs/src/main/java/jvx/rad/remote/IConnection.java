/*
 * Stand-in for the framework's IConnection (the maker's framework cannot be had).
 */
package jvx.rad.remote;

import java.util.Map;

/**
 * The way from a client connection to the server's sessions.
 */
public interface IConnection
{
	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Opens a master session.
	 *
	 * @param pProperties the client's properties
	 * @return the session id
	 * @throws Throwable if the session is refused
	 */
	public String open(Map<String, Object> pProperties) throws Throwable;

	/**
	 * Opens a sub session.
	 *
	 * @param pMasterId the id of the master session
	 * @param pProperties the client's properties, with <code>client.lifecyclename</code>
	 * @return the session id
	 * @throws Throwable if the session is refused
	 */
	public String openSub(String pMasterId, Map<String, Object> pProperties) throws Throwable;

	/**
	 * Calls an action or a method of a server object or storage of a session.
	 *
	 * @param pSessionId the session id
	 * @param pObjectName the object name, <code>null</code> for an action
	 * @param pMethodName the method or action name
	 * @param pParams the parameters
	 * @return the result
	 * @throws Throwable if the call fails
	 */
	public Object call(String pSessionId, String pObjectName, String pMethodName, Object[] pParams) throws Throwable;

	/**
	 * Closes a session.
	 *
	 * @param pSessionId the session id
	 * @throws Throwable if closing fails
	 */
	public void close(String pSessionId) throws Throwable;

}	// IConnection
