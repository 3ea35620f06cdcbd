/*
 * Runs a multi-page dialog flow. open starts it and shows a page, next and back move through a
 * history list, and finish or cancel give every visited page its finish or cancel call before
 * close resets the state and tells the WizardManager. Pages normally follow the order in liPages,
 * but a decision page picks its own successor. A last page may also chain into the first page of
 * another wizard, whose pages then join this wizard's history. On finish, the three task lists run
 * as main, error and post tasks. History, tasks and page flags are reset on start and on close,
 * because each opening reuses the same instance.
 */
package com.obnodor.visionx.wizard;

import java.util.ArrayList;
import java.util.List;

import com.obnodor.util.log.LoggerFactory;
import com.obnodor.visionx.components.task.Task;

import jvx.rad.genui.UIImage;
import jvx.rad.util.ExceptionHandler;

/**
 * A wizard: pages that the user goes through, and the tasks that run when the user finishes.
 * The {@link WizardManager} keeps one instance per class and opens it again and again.
 */
public class Wizard
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the manager. */
	private WizardManager wizardManager;

	/** the title. */
	private String sTitle;

	/** the description. */
	private String sDescription;

	/** the image. */
	private UIImage image;

	/** the pages in their order. */
	private List<WizardPage> liPages = new ArrayList<WizardPage>();

	/** the pages the user went through, the shown page last. */
	private List<WizardPage> liHistory = new ArrayList<WizardPage>();

	/** the tasks, the tasks after a failure and the tasks that always run at the end. */
	private List<List<Task>> liTasks = List.of(new ArrayList<Task>(), new ArrayList<Task>(), new ArrayList<Task>());

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a wizard.
	 *
	 * @param pWizardManager the manager
	 * @throws Exception if the wizard can't be created
	 */
	public Wizard(WizardManager pWizardManager) throws Exception
	{
		// The manager is needed from construction on, since wizard data is forwarded to it and
		// close reports back to it. WizardManager.getWizard creates wizards through a public
		// constructor that takes only a WizardManager, so subclasses have to keep that signature.
		wizardManager = pWizardManager;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Starts the wizard when it is opened, before its first page is shown.
	 *
	 * @throws Throwable if it can't be started
	 */
	public void startWizard() throws Throwable
	{
		// Each opening reuses the instance, so the pages shown and the tasks queued by the last
		// run are dropped here; subclasses call this first and then prepare their pages.
		liHistory.clear();
		// The outer list from List.of can't be changed, so the three task lists are emptied in
		// place rather than replaced.
		liTasks.forEach(List::clear);
	}

	/**
	 * Finishes the pages the user went through; the subclasses add the tasks then.
	 *
	 * @throws Throwable if a page can't be finished
	 */
	public void finishWizard() throws Throwable
	{
		// Only pages that were shown get finishPage, in the order they were shown; pages the user
		// left with back are no longer in the history. A failing page stops the loop and its
		// exception reaches finish, which still closes.
		for (WizardPage page : liHistory)
		{
			page.finishPage();
		}
	}

	/**
	 * Cancels the pages the user went through.
	 *
	 * @throws Throwable if a page can't be cancelled
	 */
	public void cancelWizard() throws Throwable
	{
		for (WizardPage page : liHistory)
		{
			page.cancelPage();
		}
	}

	/**
	 * Opens the wizard: it is started and shows its first page, unless it chose another one.
	 *
	 * @throws Throwable if it can't be opened
	 */
	void open() throws Throwable
	{
		startWizard();

		// A subclass's startWizard may already have shown a page with setCurrentWizardPage, which
		// put it in the history; only otherwise is the first page shown. A wizard without pages
		// throws IndexOutOfBoundsException here, and WizardManager.showWizard then closes it
		// again.
		if (getCurrentWizardPage() == null)
		{
			setCurrentWizardPage(liPages.get(0));
		}
	}

	/**
	 * Shows the next page, if the shown page allows it. The wizard that goes on from this one is
	 * started when its first page is shown.
	 *
	 * @throws Throwable if the page can't be shown
	 */
	public void next() throws Throwable
	{
		WizardPage page = getCurrentWizardPage();
		// The successor is looked up before the checks, so getNextWizard of the shown page may
		// create the chained wizard even when the move is then refused.
		WizardPage pageNext = getNextPage(page);

		// All three must hold; a refused move leaves the shown page and the history unchanged and
		// raises no error.
		if (page.isForwardAllowed() && page.getErrorMessage() == null && pageNext != null)
		{
			// When the last page of one wizard leads into another, that wizard is started so its
			// own startWizard prepares its pages. The page itself goes into the history of the
			// wizard next was called on, so that wizard's finish and cancel reach it too.
			if (pageNext.getWizard() != page.getWizard())
			{
				pageNext.getWizard().startWizard();
			}

			setCurrentWizardPage(pageNext);
		}
	}

	/**
	 * Shows the page before.
	 *
	 * @throws Throwable if the page can't be shown
	 */
	public void back() throws Throwable
	{
		// The first page always stays in the history, so with one entry back does nothing.
		// Example: history [A, B, C] drops C and clears its flag, then takes B out and shows it
		// again through setCurrentWizardPage, which appends it, leaving [A, B].
		if (liHistory.size() > 1)
		{
			liHistory.remove(liHistory.size() - 1).bActivated = false;

			setCurrentWizardPage(liHistory.remove(liHistory.size() - 1));
		}
	}

	/**
	 * Finishes the wizard, if the shown page allows it: the pages are finished, then the tasks
	 * run in their order; after a failed task, which stops the rest, the error tasks run; the
	 * post tasks always run. The wizard is closed then.
	 *
	 * @throws Throwable the failure of a task
	 */
	public void finish() throws Throwable
	{
		WizardPage page = getCurrentWizardPage();

		// A refused finish returns without closing, so the user stays on the page.
		if (page.isFinishAllowed() && page.getErrorMessage() == null)
		{
			try
			{
				// If finishWizard throws, none of the three task lists runs, but the finally below
				// still closes.
				finishWizard();

				// Main tasks stop at the first failure of a task that doesn't allow continuing;
				// that failure is returned instead of thrown, so the error and post tasks can
				// still run.
				Throwable thError = runTasks(liTasks.get(0), true);

				if (thError != null)
				{
					// Error and post tasks run with stopping off: each failure is reported through
					// ExceptionHandler.raise and the next task still runs.
					runTasks(liTasks.get(1), false);
				}

				runTasks(liTasks.get(2), false);

				if (thError != null)
				{
					// The failure of the main tasks is thrown only after the post tasks have run,
					// and the finally closes the wizard before it reaches the caller.
					throw thError;
				}
			}
			finally
			{
				close();
			}
		}
	}

	/**
	 * Cancels and closes the wizard.
	 *
	 * @throws Throwable if it can't be cancelled
	 */
	public void cancel() throws Throwable
	{
		try
		{
			// Even when cancelWizard fails, close still runs and drops the queued tasks without
			// running them.
			cancelWizard();
		}
		finally
		{
			close();
		}
	}

	/**
	 * Runs tasks.
	 *
	 * @param pTasks the tasks
	 * @param pStopOnError whether a failed task that doesn't allow to continue stops the rest
	 * @return the failure that stopped the rest, <code>null</code> if none
	 */
	private Throwable runTasks(List<Task> pTasks, boolean pStopOnError)
	{
		for (Task task : pTasks)
		{
			try
			{
				// The label is logged before the task runs, so the log names the task that was
				// running when a failure occurs.
				LoggerFactory.getInstance(getClass()).debug(task.getLabel());

				task.run();
			}
			catch (Throwable th)
			{
				// In stop mode, a task that doesn't allow continuing ends the loop and returns its
				// failure unreported; every other failure is reported and the loop goes on.
				// Example: main tasks A, B, C, with B failing and not allowed to continue, return
				// B's failure and C never runs.
				if (pStopOnError && !task.isContinueOnError())
				{
					return th;
				}

				ExceptionHandler.raise(th);
			}
		}

		return null;
	}

	/**
	 * Closes the wizard.
	 */
	private void close()
	{
		// Every visited page loses its shown flag, so isActivated is false for all of them after
		// closing.
		for (WizardPage page : liHistory)
		{
			page.bActivated = false;
		}

		liHistory.clear();
		// Emptying history and tasks here as well as on start keeps a closed instance from holding
		// pages or tasks until its next opening.
		liTasks.forEach(List::clear);

		// The manager ignores this call unless this is the wizard it opened; in that case it
		// clears the shared wizard data and runs the work queued with executeWhenWizardClosed.
		wizardManager.closeWizard(this);
	}

	/**
	 * Gets the page that follows a page: the next page of the selected entry of a decision
	 * page, else the next page in the order of the page's wizard, else the first page of the
	 * wizard that goes on from the page.
	 *
	 * @param pPage the page
	 * @return the next page, <code>null</code> if none
	 * @throws Exception if the wizard that goes on can't be created
	 */
	private WizardPage getNextPage(WizardPage pPage) throws Exception
	{
		// A decision page ignores the page order. Without a selected entry it has no successor, so
		// next does nothing and isLastWizardPage returns true.
		if (pPage instanceof DecisionWizardPage)
		{
			DecisionWizardPage.DecisionEntry entry = ((DecisionWizardPage)pPage).getSelectedDecisionEntry();

			return entry != null ? entry.getNextPage() : null;
		}

		// A page of a chained wizard sits in that wizard's liPages, not in this one's, so the
		// lookup is handed to its own wizard.
		if (pPage.getWizard() != this)
		{
			return pPage.getWizard().getNextPage(pPage);
		}

		// Example: with pages [A, B, C], index 1 for B gives C. C, the last page, and a page not
		// in the list (index -1) both fall through to the chained wizard.
		int iIndex = liPages.indexOf(pPage);

		if (iIndex >= 0 && iIndex < liPages.size() - 1)
		{
			return liPages.get(iIndex + 1);
		}

		Wizard wizNext = pPage.getNextWizard();

		// A chained wizard without pages counts as no successor.
		return wizNext != null && !wizNext.liPages.isEmpty() ? wizNext.liPages.get(0) : null;
	}

	/**
	 * Gets whether no page follows a page.
	 *
	 * @param pPage the page
	 * @return <code>true</code> if it is the last page
	 * @throws Exception if the wizard that goes on can't be created
	 */
	public boolean isLastWizardPage(WizardPage pPage) throws Exception
	{
		// Like every successor lookup, this may create the chained wizard through getNextWizard.
		return getNextPage(pPage) == null;
	}

	/**
	 * Shows a page.
	 *
	 * @param pPage the page
	 * @throws Throwable if the page can't be activated
	 */
	public void setCurrentWizardPage(WizardPage pPage) throws Throwable
	{
		// The page shown before loses its flag, so moving through this method marks one page at a
		// time as shown.
		WizardPage current = getCurrentWizardPage();

		if (current != null)
		{
			current.bActivated = false;
		}

		// The page is appended even if it is already in the history, and before activatePage runs,
		// so a failing activatePage still leaves it listed as shown.
		liHistory.add(pPage);

		// The flag is set before activatePage, so the page already counts as shown inside its own
		// callback.
		pPage.bActivated = true;
		pPage.activatePage();
	}

	/**
	 * Gets the shown page.
	 *
	 * @return the page, <code>null</code> while the wizard isn't open
	 */
	public WizardPage getCurrentWizardPage()
	{
		// The shown page is the last history entry; the history is empty before opening and after
		// closing.
		return liHistory.isEmpty() ? null : liHistory.get(liHistory.size() - 1);
	}

	/**
	 * Adds a page at the end, if it isn't in the wizard.
	 *
	 * @param pPage the page
	 */
	public void addWizardPage(WizardPage pPage)
	{
		// Adding at the current size appends, with the same duplicate check.
		addWizardPage(liPages.size(), pPage);
	}

	/**
	 * Inserts a page, if it isn't in the wizard.
	 *
	 * @param pIndex the index
	 * @param pPage the page
	 */
	public void addWizardPage(int pIndex, WizardPage pPage)
	{
		if (!liPages.contains(pPage))
		{
			// An index past the end is clamped, e.g. with 3 pages index 10 inserts at 3; a
			// negative index makes ArrayList throw IndexOutOfBoundsException. A page already
			// present keeps its place.
			liPages.add(Math.min(pIndex, liPages.size()), pPage);
		}
	}

	/**
	 * Removes a page, if it is in the wizard.
	 *
	 * @param pPage the page
	 */
	public void removeWizardPage(WizardPage pPage)
	{
		// With a WizardPage argument, the Object overload of List.remove runs, so the page is
		// removed by equality, not by index.
		liPages.remove(pPage);
	}

	/**
	 * Gets the index of a page.
	 *
	 * @param pPage the page
	 * @return the index, -1 if it isn't in the wizard
	 */
	public int indexOfPage(WizardPage pPage)
	{
		return liPages.indexOf(pPage);
	}

	/**
	 * Adds a task that runs when the wizard is finished.
	 *
	 * @param pTask the task
	 */
	public void addTask(Task pTask)
	{
		// Index 0 holds the main tasks. They are cleared on start and on close, so they have to be
		// added during a run, e.g. in finishWizard.
		liTasks.get(0).add(pTask);
	}

	/**
	 * Adds a task that runs after a failed task.
	 *
	 * @param pTask the task
	 */
	public void addErrorTask(Task pTask)
	{
		// Index 1 holds the error tasks, which finish runs only when a main task stopped the run.
		liTasks.get(1).add(pTask);
	}

	/**
	 * Adds a task that runs at the end, also after a failed task.
	 *
	 * @param pTask the task
	 */
	public void addPostTask(Task pTask)
	{
		// Index 2 holds the post tasks, which finish runs after the main tasks and any error
		// tasks.
		liTasks.get(2).add(pTask);
	}

	/**
	 * Gets the manager.
	 *
	 * @return the manager
	 */
	public WizardManager getWizardManager()
	{
		return wizardManager;
	}

	/**
	 * Gets a value of the wizard data.
	 *
	 * @param pKey the key
	 * @return the value
	 */
	public Object getWizardData(String pKey)
	{
		// The data lives in the manager, so all wizards and pages of one run share it; closing the
		// open wizard clears it.
		return wizardManager.getWizardData(pKey);
	}

	/**
	 * Sets a value of the wizard data.
	 *
	 * @param pKey the key
	 * @param pValue the value
	 */
	public void setWizardData(String pKey, Object pValue)
	{
		// A changed value notifies the key's listeners through the manager before this returns.
		wizardManager.setWizardData(pKey, pValue);
	}

	/**
	 * Sets the title.
	 *
	 * @param pTitle the title
	 */
	public void setTitle(String pTitle)
	{
		sTitle = pTitle;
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
	 * Sets the image.
	 *
	 * @param pImage the image
	 */
	public void setImage(UIImage pImage)
	{
		image = pImage;
	}

}	// Wizard
