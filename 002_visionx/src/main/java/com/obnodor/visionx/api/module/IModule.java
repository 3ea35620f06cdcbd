package com.obnodor.visionx.api.module;

/**
 * The class of a module, named by <code>/module/class</code> of its <code>module.xml</code> and
 * held by the jars of its <code>lib</code> folder: it extends one application when the module is
 * installed and takes the extension back when it is uninstalled. It needs a public constructor
 * without parameters.
 */
public interface IModule
{
	/**
	 * Installs the module into the application, after its files were copied.
	 *
	 * @param pContext the context with the application's database
	 * @throws Exception if the installation fails
	 */
	void install(IModuleContext pContext) throws Exception;

	/**
	 * Uninstalls the module from the application, after its files were removed.
	 *
	 * @param pContext the context with the application's database
	 * @throws Exception if the uninstallation fails
	 */
	void uninstall(IModuleContext pContext) throws Exception;
}
