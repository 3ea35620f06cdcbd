/*
 * Stand-in for the framework's IRunnable (the maker's framework cannot be had).
 */
package jvx.rad.util;

/**
 * A piece of work that may throw, e.g. an event listener without parameters.
 */
@FunctionalInterface
public interface IRunnable
{
	/**
	 * Runs the work.
	 *
	 * @throws Throwable if the work fails
	 */
	public void run() throws Throwable;

}	// IRunnable
