/*
 * Stand-in for the framework's ISession (the maker's framework cannot be had):
 * a session of a client at the server.
 */
package jvx.rad.server;

/**
 * A session of a client at the server, with the properties the client sent.
 */
public interface ISession
{
	/**
	 * Gets the name of the application the session works with.
	 *
	 * @return the application name
	 */
	public String getApplicationName();

	/**
	 * Gets the name of the logged in user.
	 *
	 * @return the user name
	 */
	public String getUserName();

	/**
	 * Gets a property of the session, e.g. <code>client.locale.language</code>.
	 *
	 * @param pName the property name
	 * @return the value or <code>null</code>
	 */
	public Object getProperty(String pName);

	/**
	 * Gets the password.
	 *
	 * @return the password or <code>null</code>
	 */
	public String getPassword();

	/**
	 * Sets a property.
	 *
	 * @param pName the property name
	 * @param pValue the value, <code>null</code> removes it
	 */
	public void setProperty(String pName, Object pValue);

}	// ISession
