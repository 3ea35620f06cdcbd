/*
 * Holds one deferred action, either a Runnable or a listener object with a method name, and hands
 * it back to AbstractVisionX.executeWhenNotBlocked when the watched frame closes. The application
 * then runs the action or waits for the next frame that still blocks it. Which constructor was
 * used decides which form is set: the runnable form leaves target and methodName null, and the
 * method form leaves runnable null.
 */
package com.obnodor.visionx;

import jvx.rad.ui.container.IFrame;
import jvx.rad.ui.event.IWindowListener;

/**
 * Runs an action once the modal frame that blocked it is closed, or waits for the next one
 * that still blocks it.
 */
public class BlockedActionListener implements IWindowListener
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the application. */
	private AbstractVisionX visionX;

	/** the listener object, or <code>null</code> for a runnable. */
	private Object target;

	/** the method name of the listener object. */
	private String methodName;

	/** the runnable, or <code>null</code> for a listener object. */
	private Runnable runnable;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a listener that calls a method.
	 *
	 * @param pVisionX the application
	 * @param pTarget the listener object
	 * @param pMethodName the method name of the listener object
	 */
	public BlockedActionListener(AbstractVisionX pVisionX, Object pTarget, String pMethodName)
	{
		visionX = pVisionX;
		target = pTarget;
		methodName = pMethodName;
	}

	/**
	 * Creates a listener that runs a runnable.
	 *
	 * @param pVisionX the application
	 * @param pRunnable the runnable
	 */
	public BlockedActionListener(AbstractVisionX pVisionX, Runnable pRunnable)
	{
		visionX = pVisionX;
		runnable = pRunnable;
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * Hands the action on to the application, which runs it when nothing blocks it any more.
	 *
	 * @param pFrame the closed frame
	 */
	public void windowClosed(IFrame pFrame)
	{
		// A non-null runnable always wins. The method form reaches the else branch only because
		// its constructor never sets runnable.
		if (runnable != null)
		{
			visionX.executeWhenNotBlocked(runnable);
		}
		else
		{
			// The listener object and method name are passed on as they are; this listener never
			// calls the method itself.
			visionX.executeWhenNotBlocked(target, methodName);
		}
	}

}	// BlockedActionListener
