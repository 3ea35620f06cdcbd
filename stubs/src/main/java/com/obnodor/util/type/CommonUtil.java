/*
 * Stand-in for the framework's CommonUtil (the maker's framework cannot be had):
 * the general helpers the project calls.
 */
package com.obnodor.util.type;

import java.util.Objects;

/**
 * General helpers.
 */
public final class CommonUtil
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static helpers.
	 */
	private CommonUtil()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Closes each resource that can be closed, through its <code>close()</code> method, and ignores
	 * errors.
	 *
	 * @param <T> the expected type
	 * @param pResources the resources, <code>null</code> entries are skipped
	 * @return always <code>null</code>, to clear the caller's reference
	 */
	public static <T> T close(Object... pResources)
	{
		if (pResources != null)
		{
			for (Object oResource : pResources)
			{
				try
				{
					if (oResource instanceof AutoCloseable)
					{
						((AutoCloseable)oResource).close();
					}
					else if (oResource != null)
					{
						oResource.getClass().getMethod("close").invoke(oResource);
					}
				}
				catch (Throwable th)
				{
					// ignored: closing is best effort, and an object without close stays as it is
				}
			}
		}

		return null;
	}

	/**
	 * Gets a value or, if it is <code>null</code>, a default.
	 *
	 * @param pValue the value
	 * @param pDefault the default
	 * @return the value, or the default for <code>null</code>
	 */
	public static Object nvl(Object pValue, Object pDefault)
	{
		return pValue != null ? pValue : pDefault;
	}

	/**
	 * Compares two objects, also <code>null</code>.
	 *
	 * @param pFirst the first object
	 * @param pSecond the second object
	 * @return <code>true</code> if both are <code>null</code> or equal
	 */
	public static boolean equals(Object pFirst, Object pSecond)
	{
		return Objects.equals(pFirst, pSecond);
	}

}	// CommonUtil
