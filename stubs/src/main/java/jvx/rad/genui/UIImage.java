/*
 * Stand-in for the framework's UIImage (the maker's framework cannot be had): the
 * renderer-neutral image with the application's image mappings.
 */
package jvx.rad.genui;

import java.util.Hashtable;

/**
 * Images and the image mappings: names that stand for image resources or colours.
 */
public class UIImage
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the image mappings. */
	private static Hashtable<String, String> htMappings = new Hashtable<String, String>();

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Sets an image mapping.
	 *
	 * @param pName the mapping name
	 * @param pValue the image resource or colour, <code>null</code> removes the mapping
	 */
	public static void setImageMapping(String pName, String pValue)
	{
		if (pValue == null)
		{
			htMappings.remove(pName);
		}
		else
		{
			htMappings.put(pName, pValue);
		}
	}

	/**
	 * Gets an image mapping.
	 *
	 * @param pName the mapping name
	 * @return the image resource or colour, <code>null</code> if not mapped
	 */
	public static String getImageMapping(String pName)
	{
		return htMappings.get(pName);
	}

	/**
	 * Gets the names of all image mappings.
	 *
	 * @return the names, <code>null</code> if there are none
	 */
	public static String[] getImageMappingNames()
	{
		return htMappings.isEmpty() ? null : htMappings.keySet().toArray(new String[0]);
	}

}	// UIImage
