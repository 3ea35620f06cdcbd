/*
 * Stand-in for the framework's IApplication (the maker's framework cannot be had).
 */
package jvx.rad.application;

/**
 * An application that runs in a launcher.
 */
public interface IApplication
{
	/**
	 * Gets the launcher.
	 *
	 * @return the launcher
	 */
	public ILauncher getLauncher();

}	// IApplication
