/*
 * Base panel for the frame's customizers, holding the wizard manager, the frame that registered it
 * and the customized component. setComponent stores the component and then calls
 * updateCustomizer(true), which is where a subclass captures the originals or throws a
 * RuntimeException to be hidden by the frame. notifyComponentChanged sets the frame's flag that
 * decides whether finishing writes the source. Lookups of sibling customizers go by class through
 * the frame, so they give null while no frame is registered.
 */
package com.obnodor.visionx.designer.customizer;

import com.obnodor.util.log.LoggerFactory;
import com.obnodor.visionx.designer.ICustomizer;
import com.obnodor.visionx.wizard.WizardManager;

import jvx.rad.genui.container.UIPanel;
import jvx.rad.ui.IComponent;

/**
 * The base of the customizers that a {@link CustomizerFrame} shows for the selected component.
 * A customizer rejects a component it can't customize with a runtime exception from
 * {@link #updateCustomizer(boolean)}; it tells its frame about each change of the component.
 */
public abstract class AbstractCustomizer extends UIPanel implements ICustomizer
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the wizard manager. */
	private WizardManager wizardManager;

	/** the frame that shows the customizer. */
	private CustomizerFrame customizerListener;

	/** the customized component. */
	private IComponent component;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a customizer.
	 *
	 * @param pWizardManager the wizard manager
	 */
	public AbstractCustomizer(WizardManager pWizardManager)
	{
		wizardManager = pWizardManager;
	}

	//****************************************************************
	// Abstract methods
	//****************************************************************

	/**
	 * Puts the values that the component had when it was set back into the component.
	 */
	protected abstract void restoreComponent();

	/**
	 * Shows the values of the component.
	 *
	 * @param pIsFirstShown <code>true</code> if the component was set: its values are the
	 *                      originals
	 */
	protected abstract void updateCustomizer(boolean pIsFirstShown);

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public void setComponent(IComponent pComponent)
	{
		// Assigned before the update so that updateCustomizer can read it through getComponent();
		// if the update rejects it, the field still holds the rejected component.
		component = pComponent;

		// true marks the current values as the originals that restoreComponent later puts back.
		updateCustomizer(true);
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Ends the customizing of the component: pending values are taken over.
	 */
	public void finishCustomizing()
	{
	}

	/**
	 * Gets the customized component.
	 *
	 * @return the component
	 */
	public IComponent getComponent()
	{
		return component;
	}

	/**
	 * Gets the wizard manager.
	 *
	 * @return the wizard manager
	 */
	public WizardManager getWizardManager()
	{
		return wizardManager;
	}

	/**
	 * Sets the frame that shows the customizer.
	 *
	 * @param pListener the frame
	 */
	void setCustomizerListener(CustomizerFrame pListener)
	{
		// Package-visible and set by the frame's constructor, before any component is ever set.
		customizerListener = pListener;
	}

	/**
	 * Gets the frame that shows the customizer.
	 *
	 * @return the frame, <code>null</code> if none
	 */
	public CustomizerFrame getCustomizerListener()
	{
		return customizerListener;
	}

	/**
	 * Tells the frame that the component was changed.
	 */
	protected void notifyComponentChanged()
	{
		// With no frame registered, the change is recorded nowhere and a finish will not save it.
		if (customizerListener != null)
		{
			customizerListener.notifyComponentChanged();
		}
	}

	/**
	 * Gets the customizer of a class that the same frame shows.
	 *
	 * @param pClass the class
	 * @return the customizer, <code>null</code> if none
	 */
	protected AbstractCustomizer getCustomizer(Class<?> pClass)
	{
		// Gives the first customizer in the frame's order that is an instance of the class,
		// subclasses included, which may be the caller itself.
		return customizerListener != null ? customizerListener.getCustomizer(pClass) : null;
	}

	/**
	 * Shows the values of the component in the customizer of a class that the same frame shows.
	 *
	 * @param pClass the class
	 * @param pIsFirstShown <code>true</code> if the values are the originals
	 */
	protected void updateCustomizer(Class<?> pClass, boolean pIsFirstShown)
	{
		AbstractCustomizer customizer = getCustomizer(pClass);

		if (customizer != null)
		{
			// Visibility is not checked, so a hidden customizer that rejected the component is
			// updated too, and its RuntimeException reaches the caller.
			customizer.updateCustomizer(pIsFirstShown);
		}
	}

	/**
	 * Translates a text. VisionX's own texts are English: the text is shown as it is.
	 *
	 * @param pText the text
	 * @return the translation
	 */
	protected String translate(String pText)
	{
		return pText;
	}

	/**
	 * Logs an error.
	 *
	 * @param pThrowable the error
	 */
	protected void error(Throwable pThrowable)
	{
		// The logger is taken for the runtime class, so errors log under the concrete subclass's
		// name.
		LoggerFactory.getInstance(getClass()).error(pThrowable);
	}

}	// AbstractCustomizer
