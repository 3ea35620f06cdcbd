/*
 * Stand-in for the framework's event handler (the maker's framework cannot be had): the
 * listener list behind each event of the UI stand-ins.
 */
package jvx.rad.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The listeners of one event, called synchronously in the order they were added. A listener is
 * either an object of the listener type, an interface with one method, or a target object with
 * the name of one of its public methods. Each listener method gets as many of the event's
 * parameters as it declares, so a method may also take none.
 *
 * @param <L> the listener type
 */
public class EventHandler<L>
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the method of the listener type. */
	private Method mListener;

	/** the listeners: listener objects or {target, method name} pairs. */
	private List<Object> liListeners = new ArrayList<Object>();

	/** whether events are dispatched. */
	private boolean bDispatchEventsEnabled = true;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a handler for a listener type.
	 *
	 * @param pListenerType the listener interface, with one abstract method
	 */
	public EventHandler(Class<L> pListenerType)
	{
		for (Method method : pListenerType.getMethods())
		{
			if (Modifier.isAbstract(method.getModifiers()))
			{
				mListener = method;
			}
		}
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Adds a listener.
	 *
	 * @param pListener the listener
	 */
	public void addListener(L pListener)
	{
		liListeners.add(pListener);
	}

	/**
	 * Adds a public method of a target as listener.
	 *
	 * @param pTarget the target
	 * @param pMethodName the method name
	 * @throws IllegalArgumentException if the target has no public method of that name
	 */
	public void addListener(Object pTarget, String pMethodName)
	{
		if (Arrays.stream(pTarget.getClass().getMethods()).noneMatch(m -> m.getName().equals(pMethodName)))
		{
			throw new IllegalArgumentException("No public method " + pMethodName + " in " + pTarget.getClass().getName());
		}

		liListeners.add(new Object[] {pTarget, pMethodName});
	}

	/**
	 * Removes a listener, or all methods of a target.
	 *
	 * @param pListener the listener or target
	 */
	public void removeListener(Object pListener)
	{
		liListeners.removeIf(o -> o == pListener || (o instanceof Object[] && ((Object[])o)[0] == pListener));
	}

	/**
	 * Sets whether events are dispatched.
	 *
	 * @param pEnabled <code>false</code> to mute the listeners
	 */
	public void setDispatchEventsEnabled(boolean pEnabled)
	{
		bDispatchEventsEnabled = pEnabled;
	}

	/**
	 * Gets whether events are dispatched.
	 *
	 * @return <code>true</code> if the listeners are called
	 */
	public boolean isDispatchEventsEnabled()
	{
		return bDispatchEventsEnabled;
	}

	/**
	 * Calls the listeners, if dispatching is enabled.
	 *
	 * @param pParameters the event's parameters
	 * @throws Throwable what a listener throws
	 */
	public void dispatchEvent(Object... pParameters) throws Throwable
	{
		if (bDispatchEventsEnabled)
		{
			for (Object oListener : liListeners.toArray())
			{
				if (oListener instanceof Object[])
				{
					Object oTarget = ((Object[])oListener)[0];

					invoke(oTarget, findMethod(oTarget, (String)((Object[])oListener)[1], pParameters), pParameters);
				}
				else
				{
					invoke(oListener, mListener, pParameters);
				}
			}
		}
	}

	/**
	 * Finds the public method of a target with the given name that takes the most of the
	 * parameters.
	 *
	 * @param pTarget the target
	 * @param pMethodName the method name
	 * @param pParameters the parameters
	 * @return the method
	 * @throws NoSuchMethodException if no method takes (a part of) the parameters
	 */
	private static Method findMethod(Object pTarget, String pMethodName, Object[] pParameters) throws NoSuchMethodException
	{
		Method mFound = null;

		for (Method method : pTarget.getClass().getMethods())
		{
			if (method.getName().equals(pMethodName)
				&& method.getParameterCount() <= pParameters.length
				&& (mFound == null || method.getParameterCount() > mFound.getParameterCount())
				&& isApplicable(method.getParameterTypes(), pParameters))
			{
				mFound = method;
			}
		}

		if (mFound == null)
		{
			throw new NoSuchMethodException(pTarget.getClass().getName() + "." + pMethodName);
		}

		return mFound;
	}

	/**
	 * Checks whether parameters can be passed to the parameter types.
	 *
	 * @param pTypes the parameter types
	 * @param pParameters the parameters, at least as many as types
	 * @return <code>true</code> if each parameter fits its type
	 */
	private static boolean isApplicable(Class<?>[] pTypes, Object[] pParameters)
	{
		for (int i = 0; i < pTypes.length; i++)
		{
			if (pParameters[i] != null && !pTypes[i].isInstance(pParameters[i]) && !pTypes[i].isPrimitive())
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Calls a listener method with as many parameters as it takes.
	 *
	 * @param pTarget the listener
	 * @param pMethod the method
	 * @param pParameters the parameters
	 * @throws Throwable what the method throws
	 */
	private static void invoke(Object pTarget, Method pMethod, Object[] pParameters) throws Throwable
	{
		try
		{
			pMethod.trySetAccessible();
			pMethod.invoke(pTarget, Arrays.copyOf(pParameters, pMethod.getParameterCount()));
		}
		catch (InvocationTargetException e)
		{
			throw e.getCause();
		}
	}

}	// EventHandler
