/*
 * A deferred call that stores a label, a target object and a method name. run invokes that public,
 * parameterless method reflectively and rethrows whatever the method throws. The continue-on-error
 * flag is only stored and reported here; the caller decides whether the following tasks still run.
 */
package com.obnodor.visionx.components.task;

import java.lang.reflect.InvocationTargetException;

/**
 * A step that a wizard runs after it was finished: a public method without parameters of a
 * target.
 */
public class Task
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the label shown while the task runs. */
	private String sLabel;

	/** the target. */
	private Object target;

	/** the method name. */
	private String sMethodName;

	/** whether the following tasks run even if this one fails. */
	private boolean bContinueOnError;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a task whose failure stops the following tasks.
	 *
	 * @param pLabel the label
	 * @param pTarget the target
	 * @param pMethodName the public method without parameters
	 */
	public Task(String pLabel, Object pTarget, String pMethodName)
	{
		// This form always stops the following tasks when this one fails.
		this(pLabel, pTarget, pMethodName, false);
	}

	/**
	 * Creates a task.
	 *
	 * @param pLabel the label
	 * @param pTarget the target
	 * @param pMethodName the public method without parameters
	 * @param pContinueOnError <code>true</code> if the following tasks run even if this one fails
	 */
	public Task(String pLabel, Object pTarget, String pMethodName, boolean pContinueOnError)
	{
		sLabel = pLabel;
		target = pTarget;
		sMethodName = pMethodName;
		bContinueOnError = pContinueOnError;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Runs the task.
	 *
	 * @throws Throwable what the method throws
	 */
	public void run() throws Throwable
	{
		try
		{
			// getMethod finds only public methods, inherited ones included, by name with no
			// parameters. A missing or non-public method throws NoSuchMethodException, which
			// passes through unwrapped. Example: new Task("Saving", editor, "save") calls
			// editor.save().
			target.getClass().getMethod(sMethodName).invoke(target);
		}
		catch (InvocationTargetException e)
		{
			// Unwrapping lets the caller see the method's own exception, for example an
			// IOException, instead of the reflection wrapper.
			throw e.getCause();
		}
	}

	/**
	 * Gets the label.
	 *
	 * @return the label
	 */
	public String getLabel()
	{
		return sLabel;
	}

	/**
	 * Gets whether the following tasks run even if this one fails.
	 *
	 * @return <code>true</code> to continue
	 */
	public boolean isContinueOnError()
	{
		return bContinueOnError;
	}

}	// Task
