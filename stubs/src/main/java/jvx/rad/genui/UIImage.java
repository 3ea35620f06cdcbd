/*
 * Stand-in for the framework's UIImage (the maker's framework cannot be had): the
 * renderer-neutral image with the application's image mappings.
 */
package jvx.rad.genui;

import java.util.Hashtable;

/**
 * Images and the image mappings: names that stand for image resources or colours. An image is
 * its resource name; the images are cached by name until the cache is cleared, e.g. after an
 * image resource changed.
 */
public class UIImage
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the image mappings. */
	private static Hashtable<String, String> htMappings = new Hashtable<String, String>();

	/** the cached images by name. */
	private static Hashtable<String, UIImage> htImages = new Hashtable<String, UIImage>();

	/** the image resource or mapping name. */
	private String sImageName;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates an image.
	 *
	 * @param pImageName the image resource or mapping name
	 */
	private UIImage(String pImageName)
	{
		sImageName = pImageName;
	}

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

	/**
	 * Gets an image from the cache; it is created on first use.
	 *
	 * @param pImageName the image resource or mapping name
	 * @return the image
	 */
	public static UIImage getImage(String pImageName)
	{
		return htImages.computeIfAbsent(pImageName, UIImage::new);
	}

	/**
	 * Removes an image from the cache.
	 *
	 * @param pImageName the image resource or mapping name
	 */
	public static void clearImage(String pImageName)
	{
		htImages.remove(pImageName);
	}

	/**
	 * Removes all images from the cache.
	 */
	public static void clearImageCache()
	{
		htImages.clear();
	}

	/**
	 * Gets the image resource or mapping name.
	 *
	 * @return the name
	 */
	public String getImageName()
	{
		return sImageName;
	}

}	// UIImage
