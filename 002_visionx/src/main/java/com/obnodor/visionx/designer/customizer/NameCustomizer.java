/*
 * Abstract customizer base that adds nothing to AbstractCustomizer except its own type and a
 * protected constructor.
 */
package com.obnodor.visionx.designer.customizer;

import com.obnodor.visionx.wizard.WizardManager;

/**
 * The customizer of the name of the selected component.
 * The frame shows none: the other customizers only refer to it.
 */
public abstract class NameCustomizer extends AbstractCustomizer
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the customizer.
	 *
	 * @param pWizardManager the wizard manager
	 */
	protected NameCustomizer(WizardManager pWizardManager)
	{
		// Hands the wizard manager straight to AbstractCustomizer; this class has no state of its
		// own.
		super(pWizardManager);
	}

}	// NameCustomizer
