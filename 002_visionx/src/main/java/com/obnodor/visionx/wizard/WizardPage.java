/*
 * Serves as the base for the pages a Wizard shows. Subclasses fill in empty lifecycle hooks and
 * override the checks that Wizard.next and finish consult before moving on. A page reaches the
 * shared wizard data and the registered books through its wizard and that wizard's WizardManager.
 * The last page can chain into another wizard, and bActivated is maintained by Wizard to mark the
 * page on screen. Two helpers work on books: one makes an independent copy of a server book, the
 * other copies column values row by row.
 */
package com.obnodor.visionx.wizard;

import com.obnodor.rad.model.remote.RemoteDataBook;

import jvx.rad.genui.container.UIPanel;
import jvx.rad.model.IDataBook;
import jvx.rad.model.ModelException;
import jvx.rad.model.ui.IControl;
import jvx.rad.util.ExceptionHandler;

/**
 * A page of a wizard: a panel with a title, a description and an error message that blocks
 * going on. A page is shown once it is added to its wizard.
 */
public class WizardPage extends UIPanel implements IControl
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the wizard. */
	private Wizard wizard;

	/** the title. */
	private String sName;

	/** the description. */
	private String sDescription;

	/** whether the description is shown. */
	private boolean bDescriptionVisible = true;

	/** the error message, <code>null</code> if none. */
	private String sErrorMessage;

	/** whether the page is shown; the wizard sets it. */
	boolean bActivated;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a page of a wizard, without adding it.
	 *
	 * @param pWizard the wizard
	 * @throws Exception if the page can't be created
	 */
	public WizardPage(Wizard pWizard) throws Exception
	{
		// Every method that delegates to the wizard needs this to be non-null.
		wizard = pWizard;
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 * Nothing is drawn.
	 */
	public void notifyRepaint()
	{
	}

	/**
	 * {@inheritDoc}
	 * The page's editors save each entry at once.
	 */
	public void saveEditing()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Called when the page is shown.
	 *
	 * @throws Throwable if the page can't be shown
	 */
	public void activatePage() throws Throwable
	{
	}

	/**
	 * Called when the wizard is cancelled after the page was shown.
	 *
	 * @throws Throwable if the page can't be cancelled
	 */
	public void cancelPage() throws Throwable
	{
	}

	/**
	 * Called when the wizard is finished after the page was shown.
	 *
	 * @throws Throwable if the page can't be finished
	 */
	public void finishPage() throws Throwable
	{
	}

	/**
	 * Gets whether the user may go to the next page.
	 *
	 * @return <code>true</code> if allowed
	 * @throws Throwable if it can't be decided
	 */
	public boolean isForwardAllowed() throws Throwable
	{
		// Subclasses override this to hold the user back; Wizard.next also refuses while
		// getErrorMessage isn't null.
		return true;
	}

	/**
	 * Gets whether the user may finish the wizard on this page.
	 *
	 * @return <code>true</code> if allowed
	 * @throws Throwable if it can't be decided
	 */
	public boolean isFinishAllowed() throws Throwable
	{
		// Wizard.finish checks this together with the error message of the shown page; a refused
		// finish keeps the wizard open.
		return true;
	}

	/**
	 * Gets the wizard that goes on after this page, when it is the last page of its wizard: its
	 * pages follow, and the chaining wizard hands its finish and cancel on to it.
	 *
	 * @return the wizard, <code>null</code> if none goes on
	 * @throws Exception if the wizard can't be created
	 */
	public Wizard getNextWizard() throws Exception
	{
		// With null, the flow ends at the last page of the page's wizard; Wizard.getNextPage asks
		// only for the last page or for a page that isn't in the list.
		return null;
	}

	/**
	 * Gets whether the page is shown.
	 *
	 * @return <code>true</code> if shown
	 */
	public boolean isActivated()
	{
		// Wizard sets the flag when it shows the page and clears it when the user moves on or goes
		// back, and when the wizard closes.
		return bActivated;
	}

	/**
	 * Gets the error message that blocks going on.
	 *
	 * @return the message, <code>null</code> if none
	 * @throws Throwable if it can't be determined
	 */
	public String getErrorMessage() throws Throwable
	{
		// Any non-null message blocks both next and finish; the Throwable clause lets subclasses
		// compute the message.
		return sErrorMessage;
	}

	/**
	 * Sets the error message that blocks going on.
	 *
	 * @param pMessage the message, <code>null</code> if none
	 */
	public void setErrorMessage(String pMessage)
	{
		// Only stores the text; the wizard reads it through getErrorMessage on the next move.
		sErrorMessage = pMessage;
	}

	/**
	 * Reports an error to the user without throwing it.
	 *
	 * @param pThrowable the error
	 */
	public void error(Throwable pThrowable)
	{
		// The error goes to ExceptionHandler.raise and this returns normally, so the caller goes
		// on.
		ExceptionHandler.raise(pThrowable);
	}

	/**
	 * Sets the title.
	 *
	 * @param pName the title
	 */
	public void setName(String pName)
	{
		sName = pName;
	}

	/**
	 * Sets the description.
	 *
	 * @param pDescription the description
	 */
	public void setDescription(String pDescription)
	{
		sDescription = pDescription;
	}

	/**
	 * Sets whether the description is shown.
	 *
	 * @param pVisible <code>true</code> to show it
	 */
	public void setDescriptionVisible(boolean pVisible)
	{
		bDescriptionVisible = pVisible;
	}

	/**
	 * Gets the wizard.
	 *
	 * @return the wizard
	 */
	public Wizard getWizard()
	{
		return wizard;
	}

	/**
	 * Gets the wizard's manager.
	 *
	 * @return the manager
	 */
	public WizardManager getWizardManager()
	{
		return wizard.getWizardManager();
	}

	/**
	 * Gets a value of the wizard data.
	 *
	 * @param pKey the key
	 * @return the value
	 */
	public Object getWizardData(String pKey)
	{
		// Read from the manager's map through the wizard, so pages of chained wizards see the same
		// values.
		return wizard.getWizardData(pKey);
	}

	/**
	 * Sets a value of the wizard data.
	 *
	 * @param pKey the key
	 * @param pValue the value
	 */
	public void setWizardData(String pKey, Object pValue)
	{
		// A changed value notifies the key's listeners before this returns.
		wizard.setWizardData(pKey, pValue);
	}

	/**
	 * Gets a book of the manager.
	 *
	 * @param pName the name
	 * @return the book, <code>null</code> if unknown
	 */
	public IDataBook getDataBook(String pName)
	{
		// Finds books registered with WizardManager.addDataBook under their names.
		return getWizardManager().getDataBook(pName);
	}

	/**
	 * Creates an open copy of a book of the server, with its own filter, selection and read-only
	 * state.
	 *
	 * @param pDataBook the book
	 * @return the copy
	 * @throws ModelException if the copy can't be opened
	 */
	public IDataBook copyDataBook(IDataBook pDataBook) throws ModelException
	{
		// The copy shares the data source and the name, so it addresses the same server object,
		// but as a separate book its filter, selection and read-only state don't affect the
		// original.
		RemoteDataBook dataBook = new RemoteDataBook();
		dataBook.setDataSource(pDataBook.getDataSource());
		dataBook.setName(pDataBook.getName());
		// It is opened before being returned so callers can use it at once; an open failure
		// propagates as ModelException.
		dataBook.open();

		return dataBook;
	}

	/**
	 * Writes the translation of texts of all rows into other columns. VisionX isn't translated,
	 * so the texts are copied.
	 *
	 * @param pDataBook the book
	 * @param pSourceColumns the columns of the texts
	 * @param pTargetColumns the columns of the translations
	 * @throws ModelException if the rows can't be changed
	 */
	public void translate(IDataBook pDataBook, String[] pSourceColumns, String[] pTargetColumns) throws ModelException
	{
		// The selection is saved because the loop moves it over every row; it is restored at the
		// end, also for an empty book where the loop doesn't run.
		int iSelected = pDataBook.getSelectedRow();

		for (int i = 0; i < pDataBook.getRowCount(); i++)
		{
			pDataBook.setSelectedRow(i);
			// Values go by position: sources {A, B} and targets {C, D} write A's value into C and
			// B's into D in each row.
			pDataBook.setValues(pTargetColumns, pDataBook.getValues(pSourceColumns));
		}

		pDataBook.setSelectedRow(iSelected);
	}

}	// WizardPage
