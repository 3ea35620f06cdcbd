/*
 * Stand-in for the framework's ActionGroup (the maker's framework cannot be had): a
 * renderer-neutral group of toggle components, see UIComponent for the pattern.
 */
package com.obnodor.apps.components;

import java.util.Arrays;

import jvx.rad.ui.component.IToggleActionComponent;
import jvx.rad.ui.event.IActionListener;
import jvx.rad.ui.event.UIActionEvent;
import jvx.rad.util.EventHandler;

/**
 * Toggle components of which one at most is selected; the group fires its action when one is
 * selected.
 */
public class ActionGroup
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the components. */
	private IToggleActionComponent[] components = new IToggleActionComponent[0];

	/** the selected component, <code>null</code> for none. */
	private IToggleActionComponent selected;

	/** whether a selection from the code fires the action too. */
	private boolean bAutoDispatch;

	/** the action event. */
	private EventHandler<IActionListener> eventAction = new EventHandler<IActionListener>(IActionListener.class);

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a group: a component the user selects becomes the group's selection.
	 *
	 * @param pComponents the components
	 */
	public ActionGroup(IToggleActionComponent[] pComponents)
	{
		for (IToggleActionComponent component : pComponents)
		{
			addButton(component);
		}
	}

	/**
	 * Creates a group without components.
	 */
	public ActionGroup()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Sets whether a selection from the code fires the action too, as a click does.
	 *
	 * @param pAutoDispatch <code>true</code> to fire
	 */
	public void setAutoDispatchActionEventOnSetSelect(boolean pAutoDispatch)
	{
		bAutoDispatch = pAutoDispatch;
	}

	/**
	 * Gets the action event.
	 *
	 * @return the event
	 */
	public EventHandler<IActionListener> eventAction()
	{
		return eventAction;
	}

	/**
	 * Adds a component: one the user selects becomes the group's selection.
	 *
	 * @param pComponent the component
	 */
	public void addButton(IToggleActionComponent pComponent)
	{
		components = Arrays.copyOf(components, components.length + 1);
		components[components.length - 1] = pComponent;

		pComponent.eventAction().addListener(pEvent -> select(pComponent, pEvent, true));
	}

	/**
	 * Selects a component by index.
	 *
	 * @param pIndex the index, -1 for none
	 * @throws IllegalStateException if a listener fails
	 */
	public void setSelectedIndex(int pIndex)
	{
		try
		{
			setSelectedButton(pIndex < 0 ? null : components[pIndex]);
		}
		catch (RuntimeException re)
		{
			throw re;
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Gets the index of the selected component.
	 *
	 * @return the index, -1 for none
	 */
	public int getSelectedIndex()
	{
		return Arrays.asList(components).indexOf(selected);
	}

	/**
	 * Gets the selected component.
	 *
	 * @return the component, <code>null</code> for none
	 */
	public IToggleActionComponent getSelectedButton()
	{
		return selected;
	}

	/**
	 * Selects a component.
	 *
	 * @param pComponent the component, <code>null</code> for none
	 * @throws Exception if a listener fails
	 */
	public void setSelectedButton(IToggleActionComponent pComponent) throws Exception
	{
		select(pComponent, new UIActionEvent(null), bAutoDispatch);
	}

	/**
	 * Selects a component and deselects the others.
	 *
	 * @param pComponent the component, <code>null</code> for none
	 * @param pEvent the event to fire
	 * @param pDispatch whether to fire the action
	 * @throws Exception if a listener fails
	 */
	private void select(IToggleActionComponent pComponent, UIActionEvent pEvent, boolean pDispatch) throws Exception
	{
		selected = pComponent;

		for (IToggleActionComponent component : components)
		{
			component.setSelected(component == pComponent);
		}

		try
		{
			if (pDispatch)
			{
				eventAction.dispatchEvent(pEvent);
			}
		}
		catch (Exception | Error e)
		{
			throw e;
		}
		catch (Throwable th)
		{
			throw new Exception(th);
		}
	}

}	// ActionGroup
