/*
 * Checks that ImageIOLeakPrevention.clearProviders removes from the JVM-wide ImageIO registry the
 * providers that were loaded by the test's class loader, and returns their class names. The JDK's
 * own providers must stay registered. OwnReaderSpi is a reader provider that never decodes
 * anything. It exists only so that a provider of the test's class loader is registered and then
 * removed.
 */
package com.obnodor.visionx.server.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageReaderSpi;

import org.junit.jupiter.api.Test;

/**
 * Tests that the ImageIO providers of the own class loader are deregistered.
 */
public class ImageIOLeakPreventionTest
{
	//****************************************************************
	// Test methods
	//****************************************************************

	/**
	 * A provider of this class loader is removed and named, the JDK's stay.
	 *
	 * @throws Exception if the test fails
	 */
	@Test
	public void testClearProviders() throws Exception
	{
		IIORegistry registry = IIORegistry.getDefaultInstance();
		// The default registry is shared by the whole JVM, so ImageIO's own lookups see the
		// registration and the removal.
		registry.registerServiceProvider(new OwnReaderSpi(), ImageReaderSpi.class);

		List<String> liNames = new ImageIOLeakPrevention().clearProviders();

		// Only the test's provider is named. The JDK's providers, loaded by another class loader,
		// are not in the list.
		assertEquals(List.of(OwnReaderSpi.class.getName()), liNames);
		// After clearing, no OwnReaderSpi instance is left in the registry. The false argument
		// only means the order of the providers does not matter.
		assertFalse(registry.getServiceProviders(ImageReaderSpi.class, p -> p instanceof OwnReaderSpi, false).hasNext());
		// A png reader still exists. If the iterator were empty, next would throw
		// NoSuchElementException, and the test would fail as well.
		assertFalse(javax.imageio.ImageIO.getImageReadersByFormatName("png").next() == null);
	}

	//****************************************************************
	// Subclasses
	//****************************************************************

	/**
	 * A reader provider loaded by the test's class loader.
	 */
	public static class OwnReaderSpi extends ImageReaderSpi
	{
		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean canDecodeInput(Object pSource)
		{
			// Never claims any input, so while it is registered it cannot take part in real image
			// reads.
			return false;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public ImageReader createReaderInstance(Object pExtension)
		{
			return null;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String getDescription(Locale pLocale)
		{
			return "own";
		}

	}	// OwnReaderSpi

}	// ImageIOLeakPreventionTest
