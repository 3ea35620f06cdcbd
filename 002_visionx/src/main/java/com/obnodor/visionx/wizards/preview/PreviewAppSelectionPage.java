/*
 * Lets the user pick the application to start from a table over a copy of the shared applications
 * book, so moving the selection here leaves the shared book's row as it was. init reloads the copy
 * and preselects a row. Each selection change writes the row's NAME into APPLICATION_NAME, and
 * forward and finish stay disabled while no row is selected.
 */
package com.obnodor.visionx.wizards.preview;

import com.obnodor.util.type.CommonUtil;
import com.obnodor.visionx.wizard.Wizard;
import com.obnodor.visionx.wizard.WizardPage;

import jvx.rad.genui.control.UITable;
import jvx.rad.genui.layout.UIFormLayout;
import jvx.rad.model.IDataBook;
import jvx.rad.model.IDataRow;
import jvx.rad.model.ModelException;
import jvx.rad.model.condition.Equals;

/**
 * The page of the live preview on which the user selects the application to start, in a table
 * of the applications with a selection of its own; the name of the selected one is kept in
 * <code>APPLICATION_NAME</code>.
 */
public class PreviewAppSelectionPage extends WizardPage
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the applications. */
	private IDataBook applications;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the page.
	 *
	 * @param pWizard the wizard
	 * @throws Exception if the applications can't be read
	 */
	public PreviewAppSelectionPage(Wizard pWizard) throws Exception
	{
		super(pWizard);

		setName("Select application");
		setDescription("Choose the application that should be started.");

		// The copy gives this page a selection of its own. The listener is bound by method name,
		// so renaming doSelectionChanged detaches it.
		applications = copyDataBook(getDataBook("applications"));
		applications.eventAfterRowSelected().addListener(this, "doSelectionChanged");

		UITable table = new UITable();
		table.setDataBook(applications);

		UIFormLayout layout = new UIFormLayout();
		setLayout(layout);
		add(table, layout.getConstraints(0, 0, -1, -1));
	}

	//****************************************************************
	// Overwritten methods
	//****************************************************************

	/**
	 * {@inheritDoc}
	 * An application must be selected.
	 */
	@Override
	public boolean isForwardAllowed()
	{
		// A negative selected row means no application, which blocks both forward and finish.
		return applications.getSelectedRow() >= 0;
	}

	/**
	 * {@inheritDoc}
	 * An application must be selected.
	 */
	@Override
	public boolean isFinishAllowed()
	{
		return isForwardAllowed();
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Reads the applications and selects the application of <code>APPLICATION_ID</code>, else the
	 * selected one of the applications book.
	 *
	 * @throws ModelException if the applications can't be read
	 */
	public void init() throws ModelException
	{
		applications.reload();
		// APPLICATION_ID wins; only when it is null is the ID of the shared book's selected row
		// used. Example: APPLICATION_ID null and the shared book on ID 7 select the copy's row
		// with ID 7. With no matching row, searchNext gives -1, so nothing is selected.
		applications.setSelectedRow(applications.searchNext(new Equals("ID", CommonUtil.nvl(getWizardData("APPLICATION_ID"),
																									getDataBook("applications").getValue("ID")))));
	}

	/**
	 * Keeps the name of the selected application in <code>APPLICATION_NAME</code>.
	 *
	 * @throws ModelException if the name can't be read
	 */
	public void doSelectionChanged() throws ModelException
	{
		// Runs after each row change of the copy, so APPLICATION_NAME follows this page's
		// selection, not the shared book's.
		setWizardData("APPLICATION_NAME", applications.getValue("NAME"));
	}

	/**
	 * Gets the selected application.
	 *
	 * @return the row of the application, <code>null</code> if none is selected
	 * @throws ModelException if the row can't be read
	 */
	public IDataRow getSelectedApplication() throws ModelException
	{
		// Returns the copy's row, or null when nothing is selected, matching isForwardAllowed.
		return applications.getSelectedRow() >= 0 ? applications.getDataRow(applications.getSelectedRow()) : null;
	}

}	// PreviewAppSelectionPage
