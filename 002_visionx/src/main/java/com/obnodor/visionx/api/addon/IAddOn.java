package com.obnodor.visionx.api.addon;

/**
 * The class of an add-on, named by <code>/addon/class</code> of its <code>addon.xml</code>: it
 * extends VisionX itself when the add-on is installed and takes the extension back when it is
 * uninstalled. It needs a public constructor without parameters.
 */
public interface IAddOn
{
	/**
	 * Installs the add-on, after the <code>install</code> target of its build file.
	 *
	 * @param pContext the context with VisionX's database
	 * @throws Exception if the installation fails
	 */
	void install(IAddOnContext pContext) throws Exception;

	/**
	 * Uninstalls the add-on, after the <code>uninstall</code> target of its build file.
	 *
	 * @param pContext the context with VisionX's database
	 * @throws Exception if the uninstallation fails
	 */
	void uninstall(IAddOnContext pContext) throws Exception;
}
