/*
 * Turns a theme style sheet file name into a display name, through a single static helper.
 */
package com.obnodor.visionx.persist;

/**
 * The themes of the Vaadin UI of the applications: theme style sheets named
 * <code>theme-&lt;name&gt;.css</code>.
 */
public final class VaadinThemeStorage
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static helpers.
	 */
	private VaadinThemeStorage()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the display name of a theme file, e.g. <code>Dark blue</code> for
	 * <code>theme-dark-blue.css</code>.
	 *
	 * @param pThemeFileName the file name or <code>null</code>
	 * @return the display name or <code>null</code>
	 */
	public static String formatThemeName(String pThemeFileName)
	{
		if (pThemeFileName == null)
		{
			return null;
		}

		// Only a leading "theme-" and a trailing ".css" are removed, and then dashes and
		// underscores become spaces; for example, "theme-dark_blue.css" becomes "dark blue".
		String sName = pThemeFileName.replaceFirst("^theme-", "").replaceFirst("\\.css$", "").replace('-', ' ').replace('_', ' ');

		// Only the first character is upper-cased, and the rest keeps its case; "theme-.css"
		// leaves an empty name, which is returned as it is.
		return sName.isEmpty() ? sName : Character.toUpperCase(sName.charAt(0)) + sName.substring(1);
	}

}	// VaadinThemeStorage
