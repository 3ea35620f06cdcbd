/*
 * Lets the user pick a work screen of the current application from a table to open, or choose to
 * create a new one, through two grouped radio options. init reloads the screens and preselects an
 * option. isFinishAllowed and getNextWizard then read the options and the table selection, and
 * processOpenWorkScreen acts on the selected row. The table and the open action share the same
 * workScreens book, so the row the user picks is the one that gets locked.
 */
package com.obnodor.visionx.wizards.app;

import com.obnodor.apps.components.ActionGroup;
import com.obnodor.visionx.wizard.Wizard;
import com.obnodor.visionx.wizard.WizardPage;
import com.obnodor.visionx.wizards.NewWorkScreenWizard;

import jvx.rad.genui.component.UIRadioButton;
import jvx.rad.genui.control.UITable;
import jvx.rad.genui.layout.UIFormLayout;
import jvx.rad.model.IDataBook;
import jvx.rad.ui.component.IToggleActionComponent;

/**
 * The page of the designer start on which the user chooses a work screen of the selected
 * application to open, or to create a new screen with the {@link NewWorkScreenWizard}.
 */
public class WorkScreenSelectionPage extends WizardPage
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the work screens of the selected application. */
	private IDataBook workScreens;

	/** the option to open a screen. */
	private UIRadioButton radioOpen = new UIRadioButton("Open an existing screen");

	/** the option to create a screen. */
	private UIRadioButton radioNew = new UIRadioButton("Create a new screen");

	/** the group of the options. */
	private ActionGroup group = new ActionGroup(new IToggleActionComponent[] {radioOpen, radioNew});

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the page.
	 *
	 * @param pWizard the wizard
	 * @throws Exception if the page can't be created
	 */
	public WorkScreenSelectionPage(Wizard pWizard) throws Exception
	{
		super(pWizard);

		setName("Select screen");
		setDescription("Choose the screen to open, or create a new one.");

		// The same book feeds the table and processOpenWorkScreen, so the table's selection is the
		// row that is opened.
		workScreens = getDataBook("workScreens");

		UITable table = new UITable();
		table.setDataBook(workScreens);

		UIFormLayout layout = new UIFormLayout();
		setLayout(layout);
		add(radioOpen, layout.getConstraints(0, 0));
		// Negative constraint indices count from the end of the layout. The table therefore fills
		// the rows from 1 up to the one before radioNew, which sits in the last row.
		add(table, layout.getConstraints(0, 1, -1, -2));
		add(radioNew, layout.getConstraints(0, -1));
	}

	//****************************************************************
	// Overwritten methods
	//****************************************************************

	/**
	 * {@inheritDoc}
	 * A new screen, or a selected one to open.
	 */
	@Override
	public boolean isFinishAllowed()
	{
		// Finishing needs either the create option, or a selected row for opening. With radioOpen
		// chosen and no row selected, finishing stays disabled.
		return radioNew.isSelected() || workScreens.getSelectedRow() >= 0;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Reads the work screens and chooses to open one, or to create one if there is none.
	 *
	 * @throws Exception if the work screens can't be read
	 */
	public void init() throws Exception
	{
		workScreens.reload();

		// Group index 0 is radioOpen and 1 is radioNew. Example: 3 screens give index 0 (open),
		// and 0 screens give index 1 (create), so an empty application never starts on an option
		// that cannot finish.
		group.setSelectedIndex(workScreens.getRowCount() > 0 ? 0 : 1);
	}

	/**
	 * Gets the wizard that goes on for this page: the {@link NewWorkScreenWizard} for a new
	 * screen.
	 *
	 * @return the wizard, <code>null</code> if a screen is opened
	 * @throws Exception if the wizard can't be created
	 */
	@Override
	public Wizard getNextWizard() throws Exception
	{
		// Null means no follow-up wizard, so finishing with radioOpen goes no further. The create
		// option hands over to the NewWorkScreenWizard from the wizard manager.
		return radioNew.isSelected() ? getWizardManager().getWizard(NewWorkScreenWizard.class) : null;
	}

	/**
	 * Opens the selected screen in the designer: its source is locked for this session (the lock
	 * is kept in <code>LOCK</code>) and read by the designer.
	 *
	 * @throws Throwable if the screen can't be locked or read
	 */
	public void processOpenWorkScreen() throws Throwable
	{
		// Locks the selected row's screen on the server by its APPL_ID and CLASSNAME, and keeps
		// the returned value in that row's LOCK column. A row must be selected, which
		// isFinishAllowed ensures when radioOpen is chosen.
		workScreens.setValue("LOCK", getWizardManager().getVisionX().getConnection().call("resourceAccess", "lockWorkScreen",
																						   workScreens.getValue("APPL_ID"), workScreens.getValue("CLASSNAME")));

		// Called only after the lock has been stored in the row; its result is not used here.
		getWizardManager().getDesigner().getWorkScreenInstances();
	}

}	// WorkScreenSelectionPage
