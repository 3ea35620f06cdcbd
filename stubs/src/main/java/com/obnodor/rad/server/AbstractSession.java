/*
 * Stand-in for the framework's server session (the maker's framework cannot be had).
 */
package com.obnodor.rad.server;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jvx.rad.server.ISession;
import jvx.rad.server.SessionContext;

/**
 * A session on the server. Its life-cycle object, an instance of the class in property
 * <code>client.lifecyclename</code>, serves the session's calls: an action is a public method
 * of the life-cycle object, a server object or storage named <code>name</code> is what its
 * public method <code>getName()</code> returns, or else its <code>get("name")</code>, and the
 * call runs that object's public method.
 */
public abstract class AbstractSession implements ISession
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the session id. */
	private String sId = UUID.randomUUID().toString();

	/** the properties. */
	private Map<String, Object> hmpProperties = new HashMap<String, Object>();

	/** the life-cycle object. */
	private Object oLifeCycleObject;

	/** the protocol that verifies each call, or <code>null</code>. */
	private SecurityProtocol protocol;

	/** whether the session ended. */
	private volatile boolean bEnded;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a session.
	 *
	 * @param pProperties the properties the client sent
	 */
	protected AbstractSession(Map<String, Object> pProperties)
	{
		hmpProperties.putAll(pProperties);
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public String getApplicationName()
	{
		return (String)getProperty("client.applicationname");
	}

	/**
	 * {@inheritDoc}
	 * The property may hold another object than a String: its text is the user name.
	 */
	public String getUserName()
	{
		Object oUserName = getProperty("client.username");

		return oUserName != null ? oUserName.toString() : null;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getPassword()
	{
		return (String)getProperty("client.password");
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized Object getProperty(String pName)
	{
		return hmpProperties.get(pName);
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized void setProperty(String pName, Object pValue)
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

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the session id.
	 *
	 * @return the id
	 */
	public String getId()
	{
		return sId;
	}

	/**
	 * Gets whether the session is alive: it didn't end.
	 *
	 * @return <code>false</code> once the session ended
	 */
	public boolean isAlive()
	{
		return !bEnded;
	}

	/**
	 * Marks the session as ended.
	 */
	void end()
	{
		bEnded = true;
	}

	/**
	 * Starts the session: creates the life-cycle object named in property
	 * <code>client.lifecyclename</code> with the thread's context class loader.
	 *
	 * @param pProtocol the protocol that verifies each call, or <code>null</code>
	 * @throws Exception if the life-cycle object can't be created
	 */
	void start(SecurityProtocol pProtocol) throws Exception
	{
		protocol = pProtocol;

		String sLifeCycleName = (String)getProperty("client.lifecyclename");

		if (sLifeCycleName != null)
		{
			SessionContext context = createContext();

			try
			{
				oLifeCycleObject = Class.forName(sLifeCycleName, true, Thread.currentThread().getContextClassLoader()).getConstructor().newInstance();
			}
			finally
			{
				context.release();
			}
		}
	}

	/**
	 * Calls an action of the life-cycle object or a method of one of its objects, in the
	 * session's context.
	 *
	 * @param pObjectName the object name, <code>null</code> for an action
	 * @param pMethodName the method or action name
	 * @param pParams the parameters
	 * @return the result
	 * @throws Throwable if the call isn't allowed, the method doesn't exist or fails
	 */
	public Object call(String pObjectName, String pMethodName, Object[] pParams) throws Throwable
	{
		if (protocol != null)
		{
			protocol.verify(this);
		}

		if (oLifeCycleObject == null)
		{
			throw new IllegalStateException("Session of '" + getApplicationName() + "' has no life-cycle object!");
		}

		SessionContext context = createContext();

		try
		{
			Object oTarget = oLifeCycleObject;

			if (pObjectName != null)
			{
				String sGetter = "get" + Character.toUpperCase(pObjectName.charAt(0)) + pObjectName.substring(1);

				// an object without getter may have been put into the life-cycle object by name
				oTarget = Arrays.stream(oLifeCycleObject.getClass().getMethods()).anyMatch(m -> m.getName().equals(sGetter) && m.getParameterCount() == 0)
						  ? invoke(oLifeCycleObject, sGetter, new Object[0]) : invoke(oLifeCycleObject, "get", new Object[] {pObjectName});

				if (oTarget == null)
				{
					throw new IllegalArgumentException("Object '" + pObjectName + "' doesn't exist!");
				}
			}

			return invoke(oTarget, pMethodName, pParams != null ? pParams : new Object[0]);
		}
		finally
		{
			context.release();
		}
	}

	/**
	 * Creates the context of this session for the current thread.
	 *
	 * @return the context
	 */
	private SessionContext createContext()
	{
		return new SessionContext()
		{
			/**
			 * {@inheritDoc}
			 */
			@Override
			public ISession getSession()
			{
				return AbstractSession.this;
			}
		};
	}

	/**
	 * Runs the public method of an object that takes the parameters.
	 *
	 * @param pTarget the object
	 * @param pMethodName the method name
	 * @param pParams the parameters
	 * @return the result
	 * @throws Throwable if there is no such method or it fails
	 */
	private static Object invoke(Object pTarget, String pMethodName, Object[] pParams) throws Throwable
	{
		for (Method method : pTarget.getClass().getMethods())
		{
			Class<?>[] clParams = method.getParameterTypes();
			boolean bFits = method.getName().equals(pMethodName) && clParams.length == pParams.length;

			for (int i = 0; bFits && i < clParams.length; i++)
			{
				bFits = pParams[i] == null ? !clParams[i].isPrimitive() : MethodType.methodType(clParams[i]).wrap().returnType().isInstance(pParams[i]);
			}

			if (bFits)
			{
				try
				{
					return method.invoke(pTarget, pParams);
				}
				catch (InvocationTargetException ite)
				{
					throw ite.getCause();
				}
			}
		}

		throw new NoSuchMethodException(pTarget.getClass().getName() + "." + pMethodName + " with " + pParams.length + " parameters");
	}

}	// AbstractSession
