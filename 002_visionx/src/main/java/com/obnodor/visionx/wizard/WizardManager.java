package com.obnodor.visionx.wizard;

import com.obnodor.visionx.AbstractVisionX;

import java.util.Hashtable;

import jvx.rad.genui.UIComponent;
import jvx.rad.model.IDataBook;

/**
 * The manager of the wizards and the UI designer of VisionX: it knows the books of the admin
 * model by name.
 */
public class WizardManager
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the application. */
	private AbstractVisionX visionX;

	/** the books by name. */
	private Hashtable<String, IDataBook> htDataBooks = new Hashtable<String, IDataBook>();

	/** the UI designer, <code>null</code> while none is open. */
	private Object designer;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the manager of an application.
	 *
	 * @param pVisionX the application
	 */
	public WizardManager(AbstractVisionX pVisionX)
	{
		visionX = pVisionX;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the application.
	 *
	 * @return the application
	 */
	public AbstractVisionX getVisionX()
	{
		return visionX;
	}

	/**
	 * Adds a book, known by its name.
	 *
	 * @param pDataBook the book
	 */
	public void addDataBook(IDataBook pDataBook)
	{
		htDataBooks.put(pDataBook.getName(), pDataBook);
	}

	/**
	 * Gets a book by name.
	 *
	 * @param pName the name
	 * @return the book, <code>null</code> if unknown
	 */
	public IDataBook getDataBook(String pName)
	{
		return htDataBooks.get(pName);
	}

	/**
	 * Gets the UI designer.
	 *
	 * @return the designer, <code>null</code> while none is open
	 */
	public Object getDesigner()
	{
		return designer;
	}

	/**
	 * Calls a public method without parameters when no wizard is open, on the UI thread.
	 *
	 * @param pTarget the listener object
	 * @param pMethodName the method name
	 */
	public void executeWhenWizardClosed(Object pTarget, String pMethodName)
	{
		UIComponent.invokeLater(pTarget, pMethodName);
	}

	/**
	 * Runs a runnable when no wizard is open, on the UI thread.
	 *
	 * @param pRunnable the runnable
	 */
	public void executeWhenWizardClosed(Runnable pRunnable)
	{
		UIComponent.invokeLater(pRunnable);
	}

}	// WizardManager
