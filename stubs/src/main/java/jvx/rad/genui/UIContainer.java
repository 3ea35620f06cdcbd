/*
 * Stand-in for the framework's UIContainer (the maker's framework cannot be had): a
 * renderer-neutral container, see UIComponent for the pattern.
 */
package jvx.rad.genui;

import java.util.ArrayList;
import java.util.List;

import jvx.rad.ui.IComponent;
import jvx.rad.ui.ILayout;

/**
 * A component that holds other components, each with the constraints of its layout.
 */
public class UIContainer extends UIComponent
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the layout. */
	private ILayout layout;

	/** the children. */
	private List<IComponent> liComponents = new ArrayList<IComponent>();

	/** the constraints of the children, by index. */
	private List<Object> liConstraints = new ArrayList<Object>();

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Sets the layout.
	 *
	 * @param pLayout the layout
	 */
	public void setLayout(ILayout pLayout)
	{
		layout = pLayout;
	}

	/**
	 * Gets the layout.
	 *
	 * @return the layout
	 */
	public ILayout getLayout()
	{
		return layout;
	}

	/**
	 * Adds a component with constraints of the layout.
	 *
	 * @param pComponent the component
	 * @param pConstraints the constraints
	 */
	public void add(IComponent pComponent, Object pConstraints)
	{
		liComponents.add(pComponent);
		liConstraints.add(pConstraints);

		if (layout != null)
		{
			layout.addLayoutComponent(pComponent, pConstraints);
		}
	}

	/**
	 * Gets a child.
	 *
	 * @param pIndex the index
	 * @return the child
	 */
	public IComponent getComponent(int pIndex)
	{
		return liComponents.get(pIndex);
	}

}	// UIContainer
