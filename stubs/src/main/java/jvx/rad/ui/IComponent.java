/*
 * Stand-in for the framework's IComponent (the maker's framework cannot be had): the
 * renderer-neutral component.
 */
package jvx.rad.ui;

/**
 * A UI component.
 */
public interface IComponent
{
	/**
	 * Sets whether the component is visible.
	 *
	 * @param pVisible <code>true</code> to show it
	 */
	public void setVisible(boolean pVisible);

	/**
	 * Gets whether the component is visible.
	 *
	 * @return <code>true</code> if it is shown
	 */
	public boolean isVisible();

	/**
	 * Sets whether the component is enabled.
	 *
	 * @param pEnabled <code>true</code> to enable it
	 */
	public void setEnabled(boolean pEnabled);

	/**
	 * Gets whether the component is enabled.
	 *
	 * @return <code>true</code> if it is enabled
	 */
	public boolean isEnabled();

	/**
	 * Gets the container that holds the component.
	 *
	 * @return the parent, <code>null</code> if none
	 */
	public IContainer getParent();

	/**
	 * Gets the platform resource of the component.
	 *
	 * @return the resource
	 */
	public Object getResource();

}	// IComponent
