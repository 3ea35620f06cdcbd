/*
 * Abstract customizer base that adds only a package-visible ignoreUpdate flag to
 * AbstractCustomizer; subclasses in this package read and set that flag directly, and construction
 * just forwards the wizard manager.
 */
package com.obnodor.visionx.designer.customizer;

import com.obnodor.visionx.wizard.WizardManager;

/**
 * The customizer of the form layout of the selected panel.
 * The frame shows none: the other customizers only refer to it.
 */
public abstract class FormLayoutCustomizer extends AbstractCustomizer
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** while <code>true</code>, updates show nothing. */
	boolean ignoreUpdate;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the customizer.
	 *
	 * @param pWizardManager the wizard manager
	 */
	protected FormLayoutCustomizer(WizardManager pWizardManager)
	{
		// The wizard manager goes unchanged to AbstractCustomizer; there is no other state to set
		// up.
		super(pWizardManager);
	}

}	// FormLayoutCustomizer
