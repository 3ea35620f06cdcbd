/*
 * Keeps a list of drop targets, each an Object[] of the component, an EventHandler bound to a
 * listener method, and the accepted extensions. addTarget appends to the list and removeTarget
 * filters it. drop walks the list from its end, so the most recently added visible match wins, and
 * only that one target receives the file.
 */
package com.obnodor.visionx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jvx.rad.io.IFileHandle;
import jvx.rad.io.IFileHandleReceiver;
import jvx.rad.ui.IComponent;
import jvx.rad.util.EventHandler;

/**
 * Hands files that are dropped on the VisionX window to the components that accept them: the
 * latest registered visible target whose extensions match gets the file.
 */
public class DropManager
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the targets, the latest last: the component, the handler of its listener and its extensions. */
	private List<Object[]> liTargets = new ArrayList<Object[]>();

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Registers a target.
	 *
	 * @param pTarget the component
	 * @param pListener the listener object
	 * @param pMethodName the public method of the listener object that gets the file
	 * @param pExtensions the accepted file extensions, e.g. <code>zip</code>
	 */
	public void addTarget(IComponent pTarget, Object pListener, String pMethodName, String... pExtensions)
	{
		// The EventHandler routes dispatchEvent to the named public method of the listener through
		// the IFileHandleReceiver interface.
		EventHandler<IFileHandleReceiver> handler = new EventHandler<IFileHandleReceiver>(IFileHandleReceiver.class);
		handler.addListener(pListener, pMethodName);

		// The same component may be registered more than once; its later registration is tried
		// first.
		liTargets.add(new Object[] {pTarget, handler, pExtensions});
	}

	/**
	 * Removes a target.
	 *
	 * @param pTarget the component
	 */
	public void removeTarget(IComponent pTarget)
	{
		// Compares by identity and removes every registration of that component.
		liTargets.removeIf(oaTarget -> oaTarget[0] == pTarget);
	}

	/**
	 * Removes all targets.
	 */
	public void removeAllTargets()
	{
		liTargets.clear();
	}

	/**
	 * Hands a dropped file to the latest registered visible target that accepts its extension.
	 *
	 * @param pFileHandle the file
	 * @return <code>true</code> if a target got the file
	 * @throws Throwable if the target fails
	 */
	public boolean drop(IFileHandle pFileHandle) throws Throwable
	{
		// Lowercased once, so extensions match without regard to case: "Report.ZIP" with "zip"
		// matches ".zip", while "archivezip" doesn't, because a dot is required.
		String sName = pFileHandle.getFileName().toLowerCase();

		for (int i = liTargets.size() - 1; i >= 0; i--)
		{
			Object[] oaTarget = liTargets.get(i);

			// Hidden targets are skipped even when they were added later.
			if (((IComponent)oaTarget[0]).isVisible()
				&& Arrays.stream((String[])oaTarget[2]).anyMatch(sExtension -> sName.endsWith("." + sExtension.toLowerCase())))
			{
				((EventHandler<?>)oaTarget[1]).dispatchEvent(pFileHandle);

				// Stops at the first match. An exception thrown by the listener propagates, and no
				// other target is tried.
				return true;
			}
		}

		return false;
	}

}	// DropManager
