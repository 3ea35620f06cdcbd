/*
 * Stand-in for the framework's MasterConnection (the maker's framework cannot be had).
 */
package jvx.rad.remote;

/**
 * A client's connection to a master session of an application.
 */
public class MasterConnection extends AbstractConnection
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a connection.
	 *
	 * @param pConnection the way to the server
	 */
	public MasterConnection(IConnection pConnection)
	{
		super(pConnection);
	}

	//****************************************************************
	// Abstract methods implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void open() throws Throwable
	{
		sSessionId = connection.open(getProperties());
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Sets the application name.
	 *
	 * @param pApplicationName the name
	 */
	public void setApplicationName(String pApplicationName)
	{
		setProperty("client.applicationname", pApplicationName);
	}

	/**
	 * Sets the user name.
	 *
	 * @param pUserName the user name
	 */
	public void setUserName(String pUserName)
	{
		setProperty("client.username", pUserName);
	}

	/**
	 * Sets the password.
	 *
	 * @param pPassword the password
	 */
	public void setPassword(String pPassword)
	{
		setProperty("client.password", pPassword);
	}

	/**
	 * Sets how often the session is kept alive. The server in the same process keeps its
	 * sessions until they are closed, so no messages are needed.
	 *
	 * @param pAliveInterval the milliseconds, -1 for never
	 */
	public void setAliveInterval(long pAliveInterval)
	{
	}

	/**
	 * Creates a connection to a sub session of this connection's session.
	 *
	 * @param pLifeCycleName the class name of the sub session's life-cycle object
	 * @return the connection, not yet open
	 */
	public AbstractConnection createSubConnection(String pLifeCycleName)
	{
		AbstractConnection conSub = new AbstractConnection(connection)
		{
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void open() throws Throwable
			{
				sSessionId = connection.openSub(MasterConnection.this.sSessionId, getProperties());
			}
		};

		conSub.setProperty("client.lifecyclename", pLifeCycleName);

		return conSub;
	}

}	// MasterConnection
