/*
 * Keeps a static registry of the live Vaadin preview UIs, so that a change to an application can
 * refresh every browser showing it. A UI joins the registry in init, once its application name is
 * taken from the request path, and leaves it in detach. reload and reloadCss take a snapshot of
 * the matching UIs and push work to each one through UI.access. getPreviewApplicationName tells
 * other code which application the current UI or request belongs to.
 */
package com.obnodor.visionx.server.http;

import java.util.ArrayList;
import java.util.List;

import com.obnodor.rad.ui.vaadin.impl.VaadinUI;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinService;
import com.vaadin.ui.UI;

/**
 * The live preview of an application's Vaadin UI. The previewed application is the first
 * segment of the path below the preview servlet, e.g. <code>demo</code> of
 * <code>&lt;servlet&gt;/demo/</code>. Reloading an application refreshes its running previews;
 * with none running it does nothing.
 */
public class VaadinPreviewUI extends VaadinUI
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the running previews. */
	private static List<VaadinPreviewUI> liPreviews = new ArrayList<VaadinPreviewUI>();

	/** the name of the previewed application. */
	private String sApplicationName;

	//****************************************************************
	// Overwritten methods
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void init(VaadinRequest pRequest)
	{
		// super.init runs first, so the UI is fully set up before reload can find it.
		super.init(pRequest);

		sApplicationName = getApplicationName(pRequest);

		// The registry is static and shared by the threads of all sessions, so every read or
		// change of it holds its monitor.
		synchronized (liPreviews)
		{
			liPreviews.add(this);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void detach()
	{
		synchronized (liPreviews)
		{
			// The UI is removed before super.detach, so reload and reloadCss no longer pick it
			// while it is being detached.
			liPreviews.remove(this);
		}

		super.detach();
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the name of the application that the current UI, or else the current request,
	 * previews.
	 *
	 * @return the application name or <code>null</code>
	 */
	public static String getPreviewApplicationName()
	{
		UI ui = UI.getCurrent();

		if (ui instanceof VaadinPreviewUI)
		{
			return ((VaadinPreviewUI)ui).sApplicationName;
		}

		// Outside a preview UI, the name comes from the path of the current request; when there is
		// no current request, the result is null.
		return getApplicationName(VaadinService.getCurrentRequest());
	}

	/**
	 * Reloads the running previews of an application.
	 *
	 * @param pApplicationName the application name
	 */
	public static void reload(String pApplicationName)
	{
		for (VaadinPreviewUI ui : getPreviews(pApplicationName))
		{
			// access runs the reload while the UI's session is locked, which is needed because
			// callers run on threads outside that session.
			ui.access(() -> ui.getPage().reload());
		}
	}

	/**
	 * Reloads the style sheets of the running previews of an application.
	 *
	 * @param pApplicationName the application name
	 */
	public static void reloadCss(String pApplicationName)
	{
		for (VaadinPreviewUI ui : getPreviews(pApplicationName))
		{
			// The script drops a trailing reload parameter from each style sheet link and appends
			// a new reload value with the current time, using ? or & as the URL needs. The browser
			// then fetches every style sheet again without reloading the page.
			ui.access(() -> ui.getPage().getJavaScript().execute(
					"document.querySelectorAll('link[rel=stylesheet]').forEach(function(l) { l.href = l.href.replace(/[?&]reload=\\d+$/, '') + (l.href.indexOf('?') < 0 ? '?' : '&') + 'reload=' + Date.now(); });"));
		}
	}

	/**
	 * Gets the running previews of an application.
	 *
	 * @param pApplicationName the application name
	 * @return the previews
	 */
	private static List<VaadinPreviewUI> getPreviews(String pApplicationName)
	{
		List<VaadinPreviewUI> liFound = new ArrayList<VaadinPreviewUI>();

		// The matching UIs are copied while the lock is held and accessed after it is released, so
		// a slow access never blocks init or detach of other previews.
		synchronized (liPreviews)
		{
			for (VaadinPreviewUI ui : liPreviews)
			{
				// UIs whose path carried no application name hold null and never match; the
				// comparison is case-sensitive.
				if (ui.sApplicationName != null && ui.sApplicationName.equals(pApplicationName))
				{
					liFound.add(ui);
				}
			}
		}

		return liFound;
	}

	/**
	 * Gets the name of the application that a request previews.
	 *
	 * @param pRequest the request or <code>null</code>
	 * @return the first segment of the request's path, or <code>null</code>
	 */
	private static String getApplicationName(VaadinRequest pRequest)
	{
		String sPath = pRequest != null ? pRequest.getPathInfo() : null;

		// A null request, a missing path, "" and "/" all yield no name.
		if (sPath == null || sPath.length() <= 1)
		{
			return null;
		}

		int iEnd = sPath.indexOf('/', 1);

		// For example, "/demo/x" gives iEnd 5 and so "demo"; "/demo" has no second slash and gives
		// "demo" as well.
		return iEnd < 0 ? sPath.substring(1) : sPath.substring(1, iEnd);
	}

}	// VaadinPreviewUI
