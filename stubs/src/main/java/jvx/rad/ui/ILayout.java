/*
 * Stand-in for the framework's ILayout (the maker's framework cannot be had): the
 * renderer-neutral layout.
 */
package jvx.rad.ui;

/**
 * A layout of a container: it creates the constraints with which components are added.
 */
public interface ILayout
{
	/**
	 * Sets the margins between the container's border and its components.
	 *
	 * @param pTop the top margin
	 * @param pLeft the left margin
	 * @param pBottom the bottom margin
	 * @param pRight the right margin
	 */
	public void setMargins(int pTop, int pLeft, int pBottom, int pRight);

	/**
	 * Tells the layout that a component was added to its container.
	 *
	 * @param pComponent the component
	 * @param pConstraints the constraints
	 */
	public default void addLayoutComponent(IComponent pComponent, Object pConstraints)
	{
	}

}	// ILayout
