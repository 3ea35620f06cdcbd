/*
 * Panel holding a fixed column of customizers, each created once in the constructor and hidden.
 * setComponent offers the component to every customizer and shows only those that don't throw;
 * visibility then decides which ones finishing, cancelling and refreshing touch. Customizers
 * report changes into bChanged, which decides whether finishCustomizing saves through the
 * designer, while bRestoring stops a setComponent made during a restore from rebinding them. The
 * expected cycle is setComponent, then any number of changes and updateCustomizers calls, then
 * finishCustomizing or cancelCustomizing.
 */
package com.obnodor.visionx.designer.customizer;

import com.obnodor.visionx.designer.ICustomizer;
import com.obnodor.visionx.wizard.WizardManager;

import java.util.ArrayList;
import java.util.List;

import jvx.rad.genui.UIColor;
import jvx.rad.genui.container.UIPanel;
import jvx.rad.genui.layout.UIFormLayout;
import jvx.rad.ui.IColor;
import jvx.rad.ui.IComponent;
import jvx.rad.util.SilentAbortException;

/**
 * The frame of the designer beside the selected component: it shows every customizer that
 * accepts the component. Accepting writes the changes through the designer, cancelling restores
 * the component.
 */
public class CustomizerFrame extends UIPanel implements ICustomizer
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the background of the customizers' content. */
	public static final IColor CONTENT_BACKGROUND = new UIColor(0xf4, 0xf4, 0xf4);

	/** the wizard manager. */
	private WizardManager wizardManager;

	/** the customized component. */
	private IComponent component;

	/** whether a customizer changed the component. */
	private boolean bChanged;

	/** whether the customizers restore the component. */
	private boolean bRestoring;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the frame with all customizers.
	 *
	 * @param pWizardManager the wizard manager
	 */
	public CustomizerFrame(WizardManager pWizardManager)
	{
		wizardManager = pWizardManager;

		UIFormLayout layout = new UIFormLayout();

		setLayout(layout);
		setBackground(CONTENT_BACKGROUND);

		// The array order fixes the row order, which is the order finishing runs and getCustomizer
		// searches; cancelling runs it reversed.
		for (AbstractCustomizer customizer : new AbstractCustomizer[] {new CustomizerTitleCustomizer(pWizardManager), new EditorCustomizer(pWizardManager),
																	   new GapsCustomizer(pWizardManager), new AdvancedFormLayoutCustomizer(pWizardManager),
																	   new GroupPanelCustomizer(pWizardManager), new StyledGroupPanelCustomizer(pWizardManager)})
		{
			// Registered before any component is set, so notifications and sibling lookups work
			// from the first setComponent on.
			customizer.setCustomizerListener(this);
			// Hidden until a component is accepted; otherwise getShownCustomizers would include
			// customizers that have no component.
			customizer.setVisible(false);

			// Column 0 and a row equal to the current count, so the six customizers fill rows 0 to
			// 5 in array order.
			add(customizer, layout.getConstraints(0, getComponentCount()));
		}
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 * Each customizer that rejects the component is hidden.
	 */
	public void setComponent(IComponent pComponent)
	{
		// Stored even while restoring, so if a restore sets another component, cancelCustomizing
		// finds it here and detects the swap by identity.
		component = pComponent;

		// A nested setComponent during a restore must not rebind, because updateCustomizer(true)
		// would take the half-restored state as the originals.
		if (!bRestoring)
		{
			for (int i = 0; i < getComponentCount(); i++)
			{
				AbstractCustomizer customizer = (AbstractCustomizer)getComponent(i);

				try
				{
					// Each customizer is tried on its own, so one rejection doesn't stop the later
					// ones; a null component is passed on the same way.
					customizer.setComponent(pComponent);
					customizer.setVisible(true);
				}
				catch (RuntimeException re)
				{
					// Only RuntimeException is caught; an Error propagates and leaves the later
					// customizers with their previous component and visibility.
					customizer.setVisible(false);
				}
			}
		}
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the customized component.
	 *
	 * @return the component, <code>null</code> if none
	 */
	public IComponent getComponent()
	{
		return component;
	}

	/**
	 * Gets the customizer of a class.
	 *
	 * @param pClass the class
	 * @return the customizer, <code>null</code> if the frame has none
	 */
	AbstractCustomizer getCustomizer(Class<?> pClass)
	{
		for (int i = 0; i < getComponentCount(); i++)
		{
			// isInstance matches subclasses too; the first match in row order wins, and hidden
			// customizers are searched as well.
			if (pClass.isInstance(getComponent(i)))
			{
				return (AbstractCustomizer)getComponent(i);
			}
		}

		return null;
	}

	/**
	 * Notes that a customizer changed the component.
	 */
	void notifyComponentChanged()
	{
		// Only set here; finishCustomizing and cancelCustomizing clear it.
		bChanged = true;
	}

	/**
	 * Accepts the changes: the shown customizers finish and the designer writes a changed
	 * component into the screen's source. The customizers then show it again as original.
	 *
	 * @throws Exception if the changes can't be written
	 */
	public void finishCustomizing() throws Exception
	{
		try
		{
			// The customizers finish before the flag is tested, so pending values they take over
			// can still call notifyComponentChanged and cause the save.
			for (AbstractCustomizer customizer : getShownCustomizers())
			{
				customizer.finishCustomizing();
			}

			if (bChanged)
			{
				// An unchanged component is not written.
				wizardManager.getDesigner().saveComponentChangesWithoutBackup(component);
			}
		}
		catch (SilentAbortException sae)
		{
			// the customizer restored the component already
		}
		finally
		{
			// Cleared on every exit; any exception other than SilentAbortException still
			// propagates and skips the rebind below.
			bChanged = false;
		}

		// Rebinding makes the saved state the new originals, so a later cancel goes back to it and
		// not to the state before this finish; this also runs after a silent abort.
		setComponent(component);
	}

	/**
	 * Cancels the changes: the shown customizers restore the component, the last shown first,
	 * and show it restored.
	 */
	public void cancelCustomizing()
	{
		List<AbstractCustomizer> liShown = getShownCustomizers();
		// Kept to tell whether a restore replaced the component.
		IComponent compCustomized = component;

		bRestoring = true;

		try
		{
			// Reverse order undoes the later customizers' changes first, e.g. shown [title,
			// editor, gaps] restore as gaps, editor, title.
			for (int i = liShown.size() - 1; i >= 0; i--)
			{
				liShown.get(i).restoreComponent();
			}
		}
		finally
		{
			// Reset even if a restore throws; the exception then propagates and the refresh below
			// is skipped.
			bRestoring = false;
			bChanged = false;
		}

		// a restored panel type selects the original panel, else the customizers show the restored values
		if (component != compCustomized)
		{
			setComponent(component);
		}
		else
		{
			// false keeps the originals captured at setComponent, so the customizers show the
			// restored values without treating them as new originals.
			updateCustomizers();
		}
	}

	/**
	 * Shows the component's current state in the shown customizers, which keep its originals.
	 */
	public void updateCustomizers()
	{
		for (AbstractCustomizer customizer : getShownCustomizers())
		{
			customizer.updateCustomizer(false);
		}
	}

	/**
	 * Gets the shown customizers.
	 *
	 * @return the customizers that accept the component
	 */
	private List<AbstractCustomizer> getShownCustomizers()
	{
		List<AbstractCustomizer> liShown = new ArrayList<AbstractCustomizer>();

		for (int i = 0; i < getComponentCount(); i++)
		{
			// Visibility is the only record of acceptance, so showing or hiding a customizer from
			// elsewhere changes what finish, cancel and refresh touch.
			if (getComponent(i).isVisible())
			{
				liShown.add((AbstractCustomizer)getComponent(i));
			}
		}

		return liShown;
	}

}	// CustomizerFrame
