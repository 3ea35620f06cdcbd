/*
 * Stand-in for the framework's UIContainer (the maker's framework cannot be had): a
 * renderer-neutral container, see UIComponent for the pattern.
 */
package jvx.rad.genui;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import jvx.rad.ui.IComponent;
import jvx.rad.ui.IContainer;
import jvx.rad.ui.ILayout;

/**
 * A component that holds other components, each with the constraints of its layout.
 */
public class UIContainer extends UIComponent implements IContainer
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

	/** the AWT container that lays the children out, created on first use. */
	private Container resource;

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 * The layout gets the components added before.
	 */
	public void setLayout(ILayout pLayout)
	{
		layout = pLayout;

		for (int i = 0; layout != null && i < liComponents.size(); i++)
		{
			layout.addLayoutComponent(liComponents.get(i), liConstraints.get(i));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public ILayout getLayout()
	{
		return layout;
	}

	/**
	 * {@inheritDoc}
	 */
	public void add(IComponent pComponent)
	{
		add(pComponent, null, -1);
	}

	/**
	 * {@inheritDoc}
	 */
	public void add(IComponent pComponent, Object pConstraints)
	{
		add(pComponent, pConstraints, -1);
	}

	/**
	 * {@inheritDoc}
	 */
	public void add(IComponent pComponent, Object pConstraints, int pIndex)
	{
		if (pComponent.getParent() != null)
		{
			pComponent.getParent().remove(pComponent);
		}

		int iIndex = pIndex < 0 ? liComponents.size() : Math.min(pIndex, liComponents.size());

		liComponents.add(iIndex, pComponent);
		liConstraints.add(iIndex, pConstraints);

		((UIComponent)pComponent).parent = this;

		if (layout != null)
		{
			layout.addLayoutComponent(pComponent, pConstraints);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void remove(IComponent pComponent)
	{
		int iIndex = indexOf(pComponent);

		if (iIndex >= 0)
		{
			liComponents.remove(iIndex);
			liConstraints.remove(iIndex);

			((UIComponent)pComponent).parent = null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeAll()
	{
		while (!liComponents.isEmpty())
		{
			remove(liComponents.get(0));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public int getComponentCount()
	{
		return liComponents.size();
	}

	/**
	 * {@inheritDoc}
	 */
	public IComponent getComponent(int pIndex)
	{
		return liComponents.get(pIndex);
	}

	/**
	 * {@inheritDoc}
	 */
	public int indexOf(IComponent pComponent)
	{
		return liComponents.indexOf(pComponent);
	}

	/**
	 * {@inheritDoc}
	 * It is an AWT container, which the Swing designer validates.
	 */
	@Override
	public Object getResource()
	{
		if (resource == null)
		{
			resource = new Container();
		}

		return resource;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the constraints with which a child was added.
	 *
	 * @param pComponent the child
	 * @return the constraints, <code>null</code> if none or not a child
	 */
	public Object getConstraints(IComponent pComponent)
	{
		int iIndex = indexOf(pComponent);

		return iIndex < 0 ? null : liConstraints.get(iIndex);
	}

}	// UIContainer
