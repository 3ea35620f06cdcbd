/*
 * Stand-in for the framework's VaadinUI (the maker's framework cannot be had): the Vaadin UI
 * that hosts an application. It renders nothing; its application's launcher answers the
 * parameters of the UI's servlet.
 */
package com.obnodor.rad.ui.vaadin.impl;

import com.vaadin.server.VaadinRequest;
import com.vaadin.ui.UI;

import jvx.rad.application.IApplication;
import jvx.rad.application.ILauncher;

/**
 * A Vaadin UI with an application, whose launcher parameters are the init parameters of the
 * servlet that serves the UI.
 */
public class VaadinUI extends UI
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the launcher of the application. */
	private ILauncher launcher = new ILauncher()
	{
		@Override
		public String getParameter(String pName)
		{
			return getSession() == null ? null : getSession().getConfiguration().getApplicationOrSystemProperty(pName, null);
		}

		@Override
		public boolean isDesktopEnvironment()
		{
			return false;
		}
	};

	/** the application. */
	private IApplication application = () -> launcher;

	//****************************************************************
	// Abstract methods implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void init(VaadinRequest pRequest)
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the application of this UI.
	 *
	 * @return the application
	 */
	public IApplication getApplication()
	{
		return application;
	}

}	// VaadinUI
