/*
 * Stand-in for the framework's ImageUtil (the maker's framework cannot be had):
 * the image helpers the project calls.
 */
package com.obnodor.util.type;

import javax.imageio.spi.ServiceRegistry;

/**
 * Image helpers.
 */
public final class ImageUtil
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static helpers.
	 */
	private ImageUtil()
	{
	}

	//****************************************************************
	// Subclasses
	//****************************************************************

	/**
	 * Accepts the service providers that one of the given class loaders loaded.
	 */
	public static class SameClassLoaderFilter implements ServiceRegistry.Filter
	{
		/** the accepted class loaders. */
		private ClassLoader[] loaders;

		/**
		 * Creates a filter.
		 *
		 * @param pLoaders the accepted class loaders
		 */
		public SameClassLoaderFilter(ClassLoader[] pLoaders)
		{
			loaders = pLoaders;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean filter(Object pProvider)
		{
			for (ClassLoader loader : loaders)
			{
				if (pProvider.getClass().getClassLoader() == loader)
				{
					return true;
				}
			}

			return false;
		}

	}	// SameClassLoaderFilter

}	// ImageUtil
