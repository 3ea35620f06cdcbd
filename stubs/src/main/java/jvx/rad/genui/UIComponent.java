/*
 * Stand-in for the framework's UIComponent (the maker's framework cannot be had): the base of
 * the renderer-neutral UI layer.
 *
 * The pattern of this layer, for all genui stand-ins:
 * - Nothing is drawn. Each component keeps its state in plain fields: this base the common
 *   state (visible, enabled, colours), subclasses their own (text, children with their
 *   constraints, value, bound data row and column). getUIResource() is the component itself.
 * - Each event is a jvx.rad.util.EventHandler, created by its eventXxx() method on first use.
 *   Listeners are added as objects of the handler's listener type (lambdas, method references)
 *   or as (target, "publicMethodName"). A change made through the API dispatches its event
 *   synchronously, in the caller's thread, before the setter returns.
 * - invokeLater queues work on the AWT event queue, the desktop application's UI thread.
 */
package jvx.rad.genui;

import java.awt.EventQueue;

import jvx.rad.ui.IColor;
import jvx.rad.ui.IComponent;

/**
 * The base of all UI components.
 */
public class UIComponent implements IComponent
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** whether the component is visible. */
	private boolean bVisible = true;

	/** whether the component is enabled. */
	private boolean bEnabled = true;

	/** the background colour, <code>null</code> for the default. */
	private IColor background;

	/** the foreground colour, <code>null</code> for the default. */
	private IColor foreground;

	/** the preferred, minimum and maximum size, <code>null</code> for the default. */
	private UIDimension[] daSizes = new UIDimension[3];

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public void setVisible(boolean pVisible)
	{
		bVisible = pVisible;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isVisible()
	{
		return bVisible;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setEnabled(boolean pEnabled)
	{
		bEnabled = pEnabled;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isEnabled()
	{
		return bEnabled;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Sets the background colour.
	 *
	 * @param pColor the colour, <code>null</code> for the default
	 */
	public void setBackground(IColor pColor)
	{
		background = pColor;
	}

	/**
	 * Sets the foreground colour.
	 *
	 * @param pColor the colour, <code>null</code> for the default
	 */
	public void setForeground(IColor pColor)
	{
		foreground = pColor;
	}

	/**
	 * Sets the preferred size.
	 *
	 * @param pWidth the width
	 * @param pHeight the height
	 */
	public void setPreferredSize(int pWidth, int pHeight)
	{
		daSizes[0] = new UIDimension(pWidth, pHeight);
	}

	/**
	 * Sets the minimum size.
	 *
	 * @param pSize the size
	 */
	public void setMinimumSize(UIDimension pSize)
	{
		daSizes[1] = pSize;
	}

	/**
	 * Sets the maximum size.
	 *
	 * @param pWidth the width
	 * @param pHeight the height
	 */
	public void setMaximumSize(int pWidth, int pHeight)
	{
		daSizes[2] = new UIDimension(pWidth, pHeight);
	}

	/**
	 * Gets the resource of the component: nothing is drawn, so it is the component.
	 *
	 * @return this component
	 */
	public Object getResource()
	{
		return this;
	}

	/**
	 * Gets the platform resource of the component: nothing is drawn, so it is the component.
	 *
	 * @return this component
	 */
	public Object getUIResource()
	{
		return this;
	}

	/**
	 * Runs work later on the UI thread.
	 *
	 * @param pRunnable the work
	 */
	public static void invokeLater(Runnable pRunnable)
	{
		EventQueue.invokeLater(pRunnable);
	}

	/**
	 * Calls a public method without parameters later on the UI thread.
	 *
	 * @param pTarget the target
	 * @param pMethodName the method name
	 */
	public static void invokeLater(Object pTarget, String pMethodName)
	{
		invokeLater(() ->
		{
			try
			{
				pTarget.getClass().getMethod(pMethodName).invoke(pTarget);
			}
			catch (Exception e)
			{
				throw new IllegalStateException(pMethodName + " failed", e);
			}
		});
	}

}	// UIComponent
