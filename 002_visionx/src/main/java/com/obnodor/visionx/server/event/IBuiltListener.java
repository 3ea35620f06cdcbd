package com.obnodor.visionx.server.event;

import com.obnodor.visionx.server.compiler.jdt.CompiledClass;

/**
 * The {@link IBuiltListener} is told when a class of an application was built.
 */
public interface IBuiltListener
{
	/**
	 * Tells that a class was built.
	 *
	 * @param pClass the class
	 * @param pCompiled <code>true</code> if a build compiled it, <code>false</code> if it is only to be reloaded
	 */
	public void built(CompiledClass pClass, Boolean pCompiled);

}	// IBuiltListener
