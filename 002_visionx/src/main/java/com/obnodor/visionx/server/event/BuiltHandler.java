/*
 * Dispatches built events to the registered IBuiltListener objects through the generic
 * EventHandler, passing the class and the compiled flag as the two arguments of built.
 * dispatchEvent narrows the Throwable that the base class may throw. Runtime exceptions and errors
 * pass through unchanged, and any checked exception is wrapped in an IllegalStateException, so
 * callers need no throws clause.
 */
package com.obnodor.visionx.server.event;

import com.obnodor.visionx.server.compiler.jdt.CompiledClass;

import jvx.rad.util.EventHandler;

/**
 * The {@link BuiltHandler} calls the {@link IBuiltListener}s of an application.
 */
public class BuiltHandler extends EventHandler<IBuiltListener>
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the handler.
	 */
	public BuiltHandler()
	{
		super(IBuiltListener.class);
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Tells the listeners that a class was built.
	 *
	 * @param pClass the class
	 * @param pCompiled <code>true</code> if a build compiled it, <code>false</code> if it is only to be reloaded
	 */
	public void dispatchEvent(CompiledClass pClass, Boolean pCompiled)
	{
		try
		{
			super.dispatchEvent(pClass, pCompiled);
		}
		catch (RuntimeException | Error e)
		{
			throw e;
		}
		catch (Throwable th)
		{
			throw new IllegalStateException(th);
		}
	}

}	// BuiltHandler
