/*
 * Holds the state around the wizards: books registered by name for the pages, a lazily created
 * UIDesigner, one cached Wizard per class, and the key-value data that the wizards of a run share.
 * showWizard allows a single open wizard. When that wizard closes, closeWizard clears the data and
 * hands work deferred by executeWhenWizardClosed to the UI thread. Listeners subscribe per key
 * through eventWizardData and are told synchronously when setWizardData changes a value.
 */
package com.obnodor.visionx.wizard;

import com.obnodor.visionx.AbstractVisionX;
import com.obnodor.visionx.designer.UIDesigner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import jvx.rad.genui.UIComponent;
import jvx.rad.model.IDataBook;
import jvx.rad.util.EventHandler;

/**
 * The manager of the wizards and the UI designer of VisionX: it knows the books of the admin
 * model by name, keeps one wizard per class, opens one wizard at a time and holds the data that
 * the wizards and their pages share.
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

	/** the UI designer, created on first use. */
	private UIDesigner designer;

	/** the wizards by class. */
	private Map<Class<?>, Wizard> mpWizards = new HashMap<Class<?>, Wizard>();

	/** the shared data of the wizards. */
	private Map<String, Object> mpWizardData = new HashMap<String, Object>();

	/** the change event of each key of the wizard data. */
	private Map<String, EventHandler<IWizardDataListener>> mpWizardDataEvents = new HashMap<String, EventHandler<IWizardDataListener>>();

	/** the open wizard, <code>null</code> if none. */
	private Wizard openWizard;

	/** the work that waits until the open wizard is closed. */
	private List<Runnable> liWhenClosed = new ArrayList<Runnable>();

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
		// A Hashtable rejects null keys and values, so a book without a name throws
		// NullPointerException; a second book with the same name replaces the first.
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
	 * Gets the UI designer of the selected work screen.
	 *
	 * @return the designer
	 */
	public UIDesigner getDesigner()
	{
		if (designer == null)
		{
			// Created on the first call and kept afterwards, so later calls return the same
			// designer.
			designer = new UIDesigner(this);
		}

		return designer;
	}

	/**
	 * Forgets the created wizards, e.g. after add-ons changed the templates.
	 */
	public void clearWizardCache()
	{
		// Later getWizard calls create fresh instances; a wizard that is open keeps running, and
		// closeWizard still recognises it by identity.
		mpWizards.clear();
	}

	/**
	 * Calls a public method without parameters when no wizard is open, on the UI thread.
	 *
	 * @param pTarget the listener object
	 * @param pMethodName the method name
	 */
	public void executeWhenWizardClosed(Object pTarget, String pMethodName)
	{
		// The wrapped runnable itself calls invokeLater with the target and method name, so the
		// method is queued once more when the runnable runs.
		executeWhenWizardClosed(() -> UIComponent.invokeLater(pTarget, pMethodName));
	}

	/**
	 * Runs a runnable when no wizard is open, on the UI thread.
	 *
	 * @param pRunnable the runnable
	 */
	public synchronized void executeWhenWizardClosed(Runnable pRunnable)
	{
		// Synchronized together with closeWizard, so a runnable is either queued before the open
		// wizard closes or handed straight to invokeLater, not lost between the check and the
		// clearing.
		if (openWizard != null)
		{
			liWhenClosed.add(pRunnable);
		}
		else
		{
			// With no wizard open, the runnable is still deferred through invokeLater rather than
			// run on the calling thread.
			UIComponent.invokeLater(pRunnable);
		}
	}

	/**
	 * Gets the wizard of a class, created with the manager on first use.
	 *
	 * @param pClass the class
	 * @return the wizard
	 * @throws Exception if it can't be created
	 */
	public Wizard getWizard(Class<? extends Wizard> pClass) throws Exception
	{
		// The class needs a public constructor taking exactly a WizardManager, or reflection
		// throws NoSuchMethodException; a failing constructor surfaces as
		// InvocationTargetException.
		Wizard wizard = mpWizards.get(pClass);

		if (wizard == null)
		{
			// not computeIfAbsent: a wizard may get another wizard while it is created
			wizard = pClass.getConstructor(WizardManager.class).newInstance(this);

			// The instance is cached only after its constructor has finished, so a failed creation
			// is tried again on the next call; afterwards every call for the class returns this
			// instance.
			mpWizards.put(pClass, wizard);
		}

		return wizard;
	}

	/**
	 * Opens the wizard of a class: it is started and shows its first page, unless it chose
	 * another one while starting. The data that callers set before stays until it is closed.
	 *
	 * @param pClass the class
	 * @return the open wizard
	 * @throws Throwable if it can't be opened
	 */
	public Wizard showWizard(Class<? extends Wizard> pClass) throws Throwable
	{
		// Only one wizard may be open at a time; a second call fails without touching the open
		// one.
		if (openWizard != null)
		{
			throw new IllegalStateException("A wizard is open!");
		}

		// openWizard is set before opening, so work passed to executeWhenWizardClosed during start
		// waits, and closeWizard accepts this wizard if opening fails.
		openWizard = getWizard(pClass);

		try
		{
			openWizard.open();
		}
		catch (Throwable th)
		{
			// A failed open is closed through the manager only: the shared data is cleared and the
			// waiting work runs, then the failure is rethrown. The wizard's own history is cleared
			// on its next start.
			closeWizard(openWizard);

			throw th;
		}

		return openWizard;
	}

	/**
	 * Closes a wizard: the wizard data is cleared and the waiting work runs.
	 *
	 * @param pWizard the wizard
	 */
	synchronized void closeWizard(Wizard pWizard)
	{
		// Calls for any other wizard are ignored.
		if (pWizard == openWizard)
		{
			openWizard = null;
			// Clearing the data fires no change events, and listeners registered through
			// eventWizardData stay in place for the next run.
			mpWizardData.clear();

			// The waiting work is handed to invokeLater in the order it was queued and then
			// dropped, so each runnable is queued once.
			liWhenClosed.forEach(UIComponent::invokeLater);
			liWhenClosed.clear();
		}
	}

	/**
	 * Gets a value of the wizard data.
	 *
	 * @param pKey the key
	 * @return the value
	 */
	public Object getWizardData(String pKey)
	{
		return mpWizardData.get(pKey);
	}

	/**
	 * Sets a value of the wizard data; a changed value fires the event of its key before this
	 * method returns.
	 *
	 * @param pKey the key
	 * @param pValue the value
	 */
	public void setWizardData(String pKey, Object pValue)
	{
		// The value is stored before the listeners run, so they read the new value through
		// getWizardData, and a failing listener doesn't undo it.
		Object oOld = mpWizardData.put(pKey, pValue);

		// Objects.equals handles null: null to null or to an equal value fires nothing, while null
		// to a value fires with old value null.
		if (!Objects.equals(oOld, pValue))
		{
			try
			{
				eventWizardData(pKey).dispatchEvent(pKey, oOld, pValue);
			}
			catch (RuntimeException | Error e)
			{
				// Unchecked failures pass through unchanged; checked ones from a listener are
				// wrapped in IllegalStateException with the same message, since this method
				// declares none.
				throw e;
			}
			catch (Throwable th)
			{
				throw new IllegalStateException(th.getMessage(), th);
			}
		}
	}

	/**
	 * Gets the change event of a key of the wizard data.
	 *
	 * @param pKey the key
	 * @return the event
	 */
	public EventHandler<IWizardDataListener> eventWizardData(String pKey)
	{
		// The handler for a key is created on first request, whether it comes from a listener or
		// from setWizardData, and kept as long as the manager.
		return mpWizardDataEvents.computeIfAbsent(pKey, sKey -> new EventHandler<IWizardDataListener>(IWizardDataListener.class));
	}

	//****************************************************************
	// Subclasses
	//****************************************************************

	/**
	 * The listener of a changed value of the wizard data.
	 */
	@FunctionalInterface
	public interface IWizardDataListener
	{
		/**
		 * Called when a value changed.
		 *
		 * @param pKey the key
		 * @param pOldValue the value before
		 * @param pNewValue the value
		 * @throws Throwable if the change can't be handled
		 */
		public void wizardDataChanged(String pKey, Object pOldValue, Object pNewValue) throws Throwable;

	}	// IWizardDataListener

}	// WizardManager
