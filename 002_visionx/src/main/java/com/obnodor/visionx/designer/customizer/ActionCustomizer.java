/*
 * Abstract customizer type that adds nothing but a protected constructor passing the wizard
 * manager on; its use comes from subclasses and from lookups by class through the frame.
 */
package com.obnodor.visionx.designer.customizer;

import com.obnodor.visionx.wizard.WizardManager;

/**
 * The customizer of the action of the selected component.
 * The frame shows none: the other customizers only refer to it.
 */
public abstract class ActionCustomizer extends AbstractCustomizer
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the customizer.
	 *
	 * @param pWizardManager the wizard manager
	 */
	protected ActionCustomizer(WizardManager pWizardManager)
	{
		super(pWizardManager);
	}

}	// ActionCustomizer
