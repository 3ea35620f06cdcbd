/*
 * Stand-in for the framework's DefaultSessionManager (the maker's framework cannot be had).
 */
package com.obnodor.rad.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.obnodor.rad.server.config.Configuration;
import com.obnodor.rad.server.security.ISecurityManager;
import com.obnodor.rad.server.security.ISecurityProtocolVerifier;
import com.obnodor.util.log.LoggerFactory;

import jvx.rad.remote.SessionExpiredException;
import jvx.rad.server.ISession;

/**
 * Creates, keeps and ends the sessions of a server. A master session of an existing application
 * gets the security manager named in its application's configuration
 * (<code>/application/securitymanager/class</code>), which authenticates it, and the life-cycle object named in property
 * <code>client.lifecyclename</code> or else in <code>/application/lifecycle/mastersession</code>.
 * A sub session gets the life-cycle object its client names, if the master session's access
 * controller allows it.
 */
public class DefaultSessionManager
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the sessions by id. */
	private Map<String, AbstractSession> mpSessions = new ConcurrentHashMap<String, AbstractSession>();

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the session manager of a server.
	 *
	 * @param pServer the server that owns the manager
	 */
	public DefaultSessionManager(Server pServer)
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Creates a master session.
	 *
	 * @param pProperties the properties the client sent
	 * @return the session id
	 * @throws Throwable if the session is refused or can't be created
	 */
	public String createMasterSession(Map<String, Object> pProperties) throws Throwable
	{
		MasterSession session = new MasterSession(pProperties);

		if (!Configuration.isApplication(session.getApplicationName()))
		{
			throw new SecurityException("Application '" + session.getApplicationName() + "' doesn't exist!");
		}

		try
		{
			// the server chooses the life-cycle object of a master session
			session.setProperty("client.lifecyclename", null);

			session.securityManager = createSecurityManager(session);
			session.securityManager.validateAuthentication(session);
			session.accessController = session.securityManager.getAccessController(session);
			session.protocol = createSecurityProtocol(session, session.securityManager);

			if (session.getProperty("client.lifecyclename") == null)
			{
				session.setProperty("client.lifecyclename", Configuration.getApplicationZone(session.getApplicationName()).getProperty("/application/lifecycle/mastersession"));
			}

			postCreateSession(session);

			return register(session, session.protocol);
		}
		catch (Throwable th)
		{
			if (session.securityManager != null)
			{
				session.securityManager.release();
			}

			sessionCreationError(th);

			throw th;
		}
	}

	/**
	 * Creates a sub session.
	 *
	 * @param pMasterId the id of the master session
	 * @param pProperties the properties the client sent, with <code>client.lifecyclename</code>
	 * @return the session id
	 * @throws Throwable if the session is refused or can't be created
	 */
	public String createSubSession(String pMasterId, Map<String, Object> pProperties) throws Throwable
	{
		try
		{
			MasterSession master = (MasterSession)getSession(pMasterId);
			SubSession session = new SubSession(master, pProperties);

			String sLifeCycleName = (String)session.getProperty("client.lifecyclename");

			if (master.accessController != null && !master.accessController.isAllowed(sLifeCycleName))
			{
				throw new SecurityException("Access to '" + sLifeCycleName + "' is denied!");
			}

			postCreateSubSession(master, session);

			return register(session, master.protocol);
		}
		catch (Throwable th)
		{
			sessionCreationError(th);

			throw th;
		}
	}

	/**
	 * Gets a session.
	 *
	 * @param pId the session id
	 * @return the session
	 * @throws SessionExpiredException if there is no such session
	 */
	public AbstractSession getSession(String pId)
	{
		AbstractSession session = pId != null ? mpSessions.get(pId) : null;

		if (session == null)
		{
			throw new SessionExpiredException("Session expired '" + pId + "'");
		}

		return session;
	}

	/**
	 * Ends a session; a master session ends with its sub sessions and logs out.
	 *
	 * @param pId the session id
	 */
	public void destroySession(String pId)
	{
		AbstractSession session = mpSessions.remove(pId);

		if (session != null)
		{
			session.end();
		}

		if (session instanceof MasterSession)
		{
			for (AbstractSession sub : mpSessions.values())
			{
				if (sub instanceof SubSession && ((SubSession)sub).getMasterSession() == session)
				{
					destroySession(sub.getId());
				}
			}

			((MasterSession)session).securityManager.logout(session);
			((MasterSession)session).securityManager.release();
		}
	}

	/**
	 * Creates the security manager of a session with the thread's context class loader, the
	 * program's.
	 *
	 * @param pSession the session
	 * @return the security manager
	 * @throws Exception if it can't be created, e.g. ClassNotFoundException
	 */
	protected ISecurityManager createSecurityManager(ISession pSession) throws Exception
	{
		return createSecurityManager(Thread.currentThread().getContextClassLoader(), pSession);
	}

	/**
	 * Creates the security manager of a session: the class named in the application's
	 * configuration, through its constructor without parameters.
	 *
	 * @param pClassLoader the class loader of the class
	 * @param pSession the session
	 * @return the security manager
	 * @throws Exception if none is named or it can't be created, e.g. ClassNotFoundException
	 */
	protected ISecurityManager createSecurityManager(ClassLoader pClassLoader, ISession pSession) throws Exception
	{
		String sClassName = Configuration.getApplicationZone(pSession.getApplicationName()).getProperty("/application/securitymanager/class");

		if (sClassName == null)
		{
			throw new SecurityException("Application '" + pSession.getApplicationName() + "' names no security manager!");
		}

		return (ISecurityManager)Class.forName(sClassName, true, pClassLoader).getConstructor().newInstance();
	}

	/**
	 * Creates the protocol that verifies each call of a master session and its sub sessions.
	 *
	 * @param pMasterSession the master session
	 * @param pSecurityManager its security manager
	 * @return the protocol of a verifying security manager, else <code>null</code>
	 */
	protected SecurityProtocol createSecurityProtocol(IMasterSession pMasterSession, ISecurityManager pSecurityManager)
	{
		return pSecurityManager instanceof ISecurityProtocolVerifier ? new SecurityProtocol((ISecurityProtocolVerifier)pSecurityManager) : null;
	}

	/**
	 * Tells that a session couldn't be created.
	 *
	 * @param pThrowable the cause
	 */
	protected void sessionCreationError(Throwable pThrowable)
	{
		LoggerFactory.getInstance(DefaultSessionManager.class).debug(pThrowable);
	}

	/**
	 * Prepares a created master session, before its life-cycle object is created.
	 *
	 * @param pSession the session
	 */
	protected void postCreateSession(ISession pSession)
	{
	}

	/**
	 * Prepares a created sub session, before its life-cycle object is created.
	 *
	 * @param pMasterSession the master session
	 * @param pSubSession the sub session
	 */
	protected void postCreateSubSession(ISession pMasterSession, ISession pSubSession)
	{
	}

	/**
	 * Starts a session and keeps it.
	 *
	 * @param pSession the session
	 * @param pProtocol the protocol that verifies its calls, or <code>null</code>
	 * @return the session id
	 * @throws Exception if the session can't start
	 */
	private String register(AbstractSession pSession, SecurityProtocol pProtocol) throws Exception
	{
		if (pProtocol != null)
		{
			pProtocol.verify(pSession);
		}

		pSession.start(pProtocol);

		mpSessions.put(pSession.getId(), pSession);

		return pSession.getId();
	}

}	// DefaultSessionManager
