package com.obnodor.visionx.designer.customizer;

import com.obnodor.apps.components.web.StyledGroupPanel;
import com.obnodor.visionx.wizard.WizardManager;

import jvx.rad.genui.component.UICheckBox;
import jvx.rad.genui.layout.UIFormLayout;
import jvx.rad.ui.IComponent;

/**
 * The {@link StyledGroupPanelCustomizer} customizer which allows the modification
 * of the collapsible flag.
 */
public class StyledGroupPanelCustomizer extends AbstractCustomizer
{

	/** The checkbox for the collapsible property. */
	private UICheckBox collapsibleCheckBox = new UICheckBox("Collapsible");
	
	/** The original collapsible property. */
	private boolean originalCollapsible;

	/**
	 * Creates a new <code>StyledGroupPanelCustomizer</code> instance.
	 * 
	 * @param pWizardManager the <code>WizardManager</code>
	 */    
	public StyledGroupPanelCustomizer(WizardManager pWizardManager)
	{
		super(pWizardManager);

		collapsibleCheckBox.eventAction().addListener(this, "doSetCollapsible");

		UIFormLayout formLayout = new UIFormLayout();
	  formLayout.setMargins(0, 0, 0, 0);
	  setLayout(formLayout);
	  setBackground(null);
		add(collapsibleCheckBox, formLayout.getConstraints(0, 0, -1, 0));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void restoreComponent()
	{
		((StyledGroupPanel)getComponent()).setCollapsible(originalCollapsible);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void updateCustomizer(boolean initial)
	{
		IComponent component = getComponent();
		if (component instanceof StyledGroupPanel)
		{
			StyledGroupPanel panel = (StyledGroupPanel)component;

			if (initial)
			{
				// Recorded only on the initial update, so restoreComponent returns to the state
				// before customizing.
				originalCollapsible = panel.isCollapsible();
			}

			collapsibleCheckBox.setSelected(panel.isCollapsible());
		}
		else
		{
			// Any other component type is rejected.
			throw new IllegalArgumentException("Only StyledGroupPanel is supported!");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void finishCustomizing()
	{
		// A panel that is not collapsible is always left expanded when customizing finishes.
		if (!collapsibleCheckBox.isSelected())
		{
			((StyledGroupPanel)getComponent()).setCollapsed(false);
			notifyComponentChanged();
		}
		super.finishCustomizing();
	}

	/**
	 * Modifies the collapsible property on the panel.
	 */
	public void doSetCollapsible()
	{
		((StyledGroupPanel)getComponent()).setCollapsible(collapsibleCheckBox.isSelected());
		// The change is applied to the panel at once rather than on finish.
		notifyComponentChanged();
	}
	
}

// END OF CLASS StyledGroupPanelCustomizer
