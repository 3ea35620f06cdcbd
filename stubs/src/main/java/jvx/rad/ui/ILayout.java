/*
 * Stand-in for the framework's ILayout (the maker's framework cannot be had): the
 * renderer-neutral layout.
 */
package jvx.rad.ui;

/**
 * A layout of a container: it creates the constraints with which components are added.
 *
 * @param <C> the constraints type
 */
public interface ILayout<C>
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

	/**
	 * Gets the gap between two columns.
	 *
	 * @return the gap
	 */
	public int getHorizontalGap();

	/**
	 * Sets the gap between two columns.
	 *
	 * @param pGap the gap, may be negative
	 */
	public void setHorizontalGap(int pGap);

	/**
	 * Gets the gap between two rows.
	 *
	 * @return the gap
	 */
	public int getVerticalGap();

	/**
	 * Sets the gap between two rows.
	 *
	 * @param pGap the gap, may be negative
	 */
	public void setVerticalGap(int pGap);

	/**
	 * Gets the constraints of a component of the container.
	 *
	 * @param pComponent the component
	 * @return the constraints, <code>null</code> if none
	 */
	public C getConstraints(IComponent pComponent);

}	// ILayout
