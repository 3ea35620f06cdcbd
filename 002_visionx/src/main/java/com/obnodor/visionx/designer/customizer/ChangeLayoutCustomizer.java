/*
 * Abstract customizer type for a panel's layout that adds only a package-visible ignoreUpdate
 * flag, which code in this package can read and set; nothing in this class itself reads it.
 */
package com.obnodor.visionx.designer.customizer;

import com.obnodor.visionx.wizard.WizardManager;

/**
 * The customizer of the layout of the selected panel.
 * The frame shows none: the other customizers only refer to it.
 */
public abstract class ChangeLayoutCustomizer extends AbstractCustomizer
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
	protected ChangeLayoutCustomizer(WizardManager pWizardManager)
	{
		super(pWizardManager);
	}

}	// ChangeLayoutCustomizer
