/*
 * Stand-in for the framework's SessionContext (the maker's framework cannot be had):
 * the session whose call the current thread serves.
 */
package jvx.rad.server;

import com.obnodor.rad.server.config.ApplicationZone;
import com.obnodor.rad.server.config.Configuration;

/**
 * The context of a call of a session. The server creates it for the thread that serves the
 * call and releases it afterwards.
 */
public abstract class SessionContext
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the context of the current thread. */
	private static ThreadLocal<SessionContext> tlInstance = new ThreadLocal<SessionContext>();

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the context of the current thread.
	 */
	protected SessionContext()
	{
		tlInstance.set(this);
	}

	//****************************************************************
	// Abstract methods
	//****************************************************************

	/**
	 * Gets the session of this context.
	 *
	 * @return the session
	 */
	public abstract ISession getSession();

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the session of the current thread's call.
	 *
	 * @return the session or <code>null</code> outside a call
	 */
	public static ISession getCurrentSession()
	{
		SessionContext context = tlInstance.get();

		return context == null ? null : context.getSession();
	}

	/**
	 * Gets the context of the current thread's call.
	 *
	 * @return the context or <code>null</code> outside a call
	 */
	public static SessionContext getCurrentInstance()
	{
		return tlInstance.get();
	}

	/**
	 * Gets the configuration of the application of the current thread's session.
	 *
	 * @return the application zone or <code>null</code> outside a call
	 */
	public static ApplicationZone getCurrentSessionConfig()
	{
		ISession session = getCurrentSession();

		return session == null ? null : Configuration.getApplicationZone(session.getApplicationName());
	}

	/**
	 * Ends the context of the current thread.
	 */
	public void release()
	{
		tlInstance.remove();
	}

}	// SessionContext
