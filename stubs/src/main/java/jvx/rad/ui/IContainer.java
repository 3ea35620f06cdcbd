/*
 * Stand-in for the framework's IContainer (the maker's framework cannot be had): the
 * renderer-neutral container.
 */
package jvx.rad.ui;

/**
 * A component that holds other components, each with the constraints of its layout.
 */
public interface IContainer extends IComponent
{
	/**
	 * Sets the layout.
	 *
	 * @param pLayout the layout, <code>null</code> for none
	 */
	public void setLayout(ILayout pLayout);

	/**
	 * Gets the layout.
	 *
	 * @return the layout, <code>null</code> if none
	 */
	public ILayout getLayout();

	/**
	 * Adds a component at the end, without constraints.
	 *
	 * @param pComponent the component
	 */
	public void add(IComponent pComponent);

	/**
	 * Adds a component at the end.
	 *
	 * @param pComponent the component
	 * @param pConstraints the constraints of the layout
	 */
	public void add(IComponent pComponent, Object pConstraints);

	/**
	 * Adds a component; one held by a container is moved.
	 *
	 * @param pComponent the component
	 * @param pConstraints the constraints of the layout
	 * @param pIndex the index, -1 for the end
	 */
	public void add(IComponent pComponent, Object pConstraints, int pIndex);

	/**
	 * Removes a component.
	 *
	 * @param pComponent the component
	 */
	public void remove(IComponent pComponent);

	/**
	 * Removes all components.
	 */
	public void removeAll();

	/**
	 * Gets the number of components.
	 *
	 * @return the number
	 */
	public int getComponentCount();

	/**
	 * Gets a component.
	 *
	 * @param pIndex the index
	 * @return the component
	 */
	public IComponent getComponent(int pIndex);

	/**
	 * Gets the index of a component.
	 *
	 * @param pComponent the component
	 * @return the index, -1 if it isn't held
	 */
	public int indexOf(IComponent pComponent);

}	// IContainer
