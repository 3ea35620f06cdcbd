package com.obnodor.visionx.designer;

import jvx.rad.ui.IComponent;

/**
 * A customizer of the designer: it edits the properties of the selected component.
 */
public interface ICustomizer
{
	/**
	 * Sets the component to customize; the customizer shows its properties.
	 *
	 * @param pComponent the component
	 */
	public void setComponent(IComponent pComponent);

}	// ICustomizer
