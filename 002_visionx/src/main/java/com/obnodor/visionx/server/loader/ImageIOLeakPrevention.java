package com.obnodor.visionx.server.loader;

import com.obnodor.util.ArrayUtil;
import com.obnodor.util.type.ImageUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ServiceRegistry;

/**
 * Removes ImageIO service providers loaded by this class's loader from the JVM-wide registry.
 */
public class ImageIOLeakPrevention
{
	
	/**
	 * Unregister all ImageIO providers that are loaded by the same classloader as this class. 
	 * 
	 * @return the list of providers deregistered
	 */
	public List<String> clearProviders() throws Exception
	{
		// Only providers whose class loader is this class's loader pass the filter.
		ImageUtil.SameClassLoaderFilter filter = new ImageUtil.SameClassLoaderFilter(new ClassLoader[] {getClass().getClassLoader()});

		IIORegistry registry = IIORegistry.getDefaultInstance();
		Iterator<Class<?>> iterator = registry.getCategories();
		List<String> providersNames = new ArrayList<String>();

		while (iterator.hasNext())
		{
			Class<?> category = iterator.next();

			List<String> names = unregisterProviders(registry, filter, category);

			if (names != null)
			{
				providersNames.addAll(names);
			}
		}

		return providersNames;
	}

	/**
	 * Deregister all providers that matches the filter for a given iioApi.
	 * 
	 * @param registry
	 *            the registry
	 * @param filter
	 *            the class loader's filter
	 * @param iioApi
	 *            The iioApi (ImageInputStream, ImageOutputStream, ImageReader,
	 *            or ImageWriter)
	 * @return the names of the deregistered providers, or null if none was deregistered
	 */
	private static <T> List<String> unregisterProviders(IIORegistry registry, ServiceRegistry.Filter filter, Class<T> iioApi)
	{
		List<String> providersNames = null;

		// only the providers of the given category that are accepted by the filter
		Iterator<T> providers = registry.getServiceProviders(iioApi, filter, false); // false => unsorted

		// copy the providers to a list before deregistering them
		List<T> providerCopy = new ArrayList<>();

		// Collect all providers first, so deregistering does not change the registry while its
		// iterator is in use.
		while (providers.hasNext())
		{
			providerCopy.add(providers.next());
		}

		for (T provider : providerCopy)
		{
			// A provider that fails to deregister is logged and skipped, and the others are still
			// removed.
			try
			{
				registry.deregisterServiceProvider(provider, iioApi);

				if (providersNames == null)
				{
					// The list is created lazily, so null means nothing was removed.
					// clearProviders skips it.
					providersNames = new ArrayUtil<String>();
				}

				providersNames.add(provider.getClass().getName());
			}
			catch (Throwable e)
			{
				System.err.println("unregisterIIOProvidersWithSameClassLoader: " + e.getMessage());
			}
		}

		return providersNames;
	}

}
