/*
 * Stand-in for the framework's ILauncher (the maker's framework cannot be had): the launcher
 * in which an application runs.
 */
package jvx.rad.application;

/**
 * The launcher of an application: the host window or page with its parameters.
 */
public interface ILauncher
{
	/**
	 * Gets a launcher parameter.
	 *
	 * @param pName the parameter name
	 * @return the value, or <code>null</code> if not set
	 */
	public String getParameter(String pName);

	/**
	 * Gets whether the launcher runs in a desktop environment.
	 *
	 * @return <code>true</code> for a desktop launcher
	 */
	public boolean isDesktopEnvironment();

}	// ILauncher
