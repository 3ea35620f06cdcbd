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
	private IToggleActionComponent[] components;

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
		components = pComponents;

		for (IToggleActionComponent component : pComponents)
		{
			component.eventAction().addListener(pEvent -> select(component, pEvent, true));
		}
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
	 * Selects a component by index.
	 *
	 * @param pIndex the index, -1 for none
	 * @throws Exception if a listener fails
	 */
	public void setSelectedIndex(int pIndex) throws Exception
	{
		setSelectedButton(pIndex < 0 ? null : components[pIndex]);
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
