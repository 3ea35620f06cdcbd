/*
 * Stand-in for the framework's ThreadHandler (the maker's framework cannot be had): starts
 * the background work of the project.
 */
package com.obnodor.util;

/**
 * Starts background threads.
 */
public final class ThreadHandler
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static helpers.
	 */
	private ThreadHandler()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Runs work in a new daemon thread.
	 *
	 * @param pRunnable the work
	 * @return the started thread
	 */
	public static Thread start(Runnable pRunnable)
	{
		Thread thread = new Thread(pRunnable);
		thread.setDaemon(true);
		thread.start();

		return thread;
	}

}	// ThreadHandler
