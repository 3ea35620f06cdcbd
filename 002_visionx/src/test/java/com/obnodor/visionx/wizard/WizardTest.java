/*
 * Drives a small wizard through WizardManager and checks the order of events in the shared static
 * liSteps list. It walks forward, back and forward again across a decision page, then finishes.
 * The expected order is: finishWizard, the tasks in order up to the failing one, the error task,
 * the post task, and finally the callback registered with executeWhenWizardClosed. The test also
 * checks that wizard data set before showing is still readable during finish and is cleared
 * afterwards. liSteps is never reset, so the expected list holds only as long as nothing else
 * appends to it.
 */
package com.obnodor.visionx.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.obnodor.visionx.components.task.Task;
import com.obnodor.visionx.wizard.DecisionWizardPage.DecisionEntry;

/**
 * Tests the wizard framework's rules that the wizards rest on.
 */
public class WizardTest
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** what happened, in order. */
	private static List<String> liSteps = new ArrayList<String>();

	//****************************************************************
	// Test methods
	//****************************************************************

	/**
	 * A decision entry leads to its page, which isn't one of the wizard's; an entry without page
	 * finishes. The tasks run after the pages are finished, a failed task stops the rest and
	 * runs the error tasks, the post tasks always run; then the wizard data is cleared and the
	 * work that waited for the closed wizard runs.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testDecisionAndTasks() throws Throwable
	{
		WizardManager manager = new WizardManager(null);
		// getWizard creates the wizard on its first call and returns that same instance
		// afterwards.
		TwoWayWizard wizard = (TwoWayWizard)manager.getWizard(TwoWayWizard.class);

		assertSame(wizard, manager.getWizard(TwoWayWizard.class));

		manager.setWizardData("MODE", "fast");
		manager.showWizard(TwoWayWizard.class);
		manager.executeWhenWizardClosed(() -> liSteps.add("closed"));

		// One next leads from the opening page to the decision page.
		wizard.next();
		assertSame(wizard.decision, wizard.getCurrentWizardPage());

		// Entry 0 is "Follow", which carries follow: a page never added with addWizardPage, yet it
		// becomes current and counts as the last page.
		wizard.decision.setSelectedIndex(0);
		wizard.next();
		assertSame(wizard.follow, wizard.getCurrentWizardPage());
		assertEquals(true, wizard.isLastWizardPage(wizard.follow));

		// back returns to the decision page; entry 1, "Done", has no page, so next stays where it
		// is.
		wizard.back();
		wizard.decision.setSelectedIndex(1);
		wizard.next();
		assertSame(wizard.decision, wizard.getCurrentWizardPage());

		// finish passes on the exception of the failing task itself.
		assertEquals("failed", assertThrows(IllegalStateException.class, wizard::finish).getMessage());
		// An empty event run through invokeAndWait lets everything that finish queued on the Swing
		// event thread complete before the steps are checked.
		SwingUtilities.invokeAndWait(() -> { });

		// "never" is missing because the task after the failure is skipped, while error and post
		// still run.
		assertEquals(List.of("finish fast", "first", "fail", "error", "post", "closed"), liSteps);
		assertNull(manager.getWizardData("MODE"));
	}

	//****************************************************************
	// Subclasses
	//****************************************************************

	/**
	 * A wizard of a start page and a decision page whose first entry leads to another page.
	 */
	public static class TwoWayWizard extends Wizard
	{
		/** the decision page. */
		private DecisionWizardPage decision;

		/** the page of the first entry. */
		private WizardPage follow;

		/**
		 * Creates the wizard.
		 *
		 * @param pManager the manager
		 * @throws Exception if it can't be created
		 */
		public TwoWayWizard(WizardManager pManager) throws Exception
		{
			super(pManager);

			follow = new WizardPage(this);
			decision = new DecisionWizardPage(this);
			decision.addDecisionEntry(new DecisionEntry(null, "Follow", null, follow));
			decision.addDecisionEntry(new DecisionEntry(null, "Done", null));

			addWizardPage(new WizardPage(this));
			addWizardPage(decision);
			addWizardPage(0, decision);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void finishWizard() throws Throwable
		{
			super.finishWizard();

			// MODE, set before the wizard was shown, is still readable here; it is cleared only
			// once the wizard has closed.
			liSteps.add("finish " + getWizardData("MODE"));

			// The third argument names the public method of this wizard that the task calls. The
			// post and error tasks are registered first, yet they run after the ordinary tasks.
			addPostTask(new Task("Post", this, "post"));
			addErrorTask(new Task("Error", this, "error"));
			addTask(new Task("First", this, "first"));
			addTask(new Task("Fail", this, "fail", false));
			addTask(new Task("Never", this, "never"));
		}

		/**
		 * A task.
		 */
		public void first()
		{
			liSteps.add("first");
		}

		/**
		 * A failing task.
		 */
		public void fail()
		{
			liSteps.add("fail");

			// This exception is what finish is expected to throw.
			throw new IllegalStateException("failed");
		}

		/**
		 * A task after the failure.
		 */
		public void never()
		{
			liSteps.add("never");
		}

		/**
		 * The error task.
		 */
		public void error()
		{
			liSteps.add("error");
		}

		/**
		 * The post task.
		 */
		public void post()
		{
			liSteps.add("post");
		}

	}	// TwoWayWizard

}	// WizardTest
