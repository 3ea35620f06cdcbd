package com.obnodor.visionx.api.module;

import jvx.rad.type.bean.IBean;

/**
 * Interface for modules that want to handle changes to their models after they are created.
 *
 */
public interface IUpdatableModule {
	/**
	 * Called when a module's model should be updated.
	 *
	 * @param p_context the current module's context
	 * @param p_oldModel the model before the change
	 * @param p_newModel the updated model
	 *
	 * @throws Exception if something goes wrong
	 */
	void update(IModuleContext p_context, IBean p_oldModel, IBean p_newModel) throws Exception;
}
