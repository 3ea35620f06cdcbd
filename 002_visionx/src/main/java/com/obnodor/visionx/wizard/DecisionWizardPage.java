/*
 * Shows a column of choices, each a panel with an image button and a label; pressing a button
 * selects its entry. The page keeps the entries in a list, for order and row numbers, and in a map
 * from entry to panel. It holds the single selection, whose changes are sent to listeners as old
 * and new entry. The forward and finish checks read that selection: an entry with a next page
 * allows forward, one without allows finish, and with nothing selected neither is allowed.
 */
package com.obnodor.visionx.wizard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jvx.rad.genui.UIImage;
import jvx.rad.genui.component.UIButton;
import jvx.rad.genui.component.UILabel;
import jvx.rad.genui.container.UIPanel;
import jvx.rad.genui.layout.UIBorderLayout;
import jvx.rad.genui.layout.UIFormLayout;
import jvx.rad.util.EventHandler;

/**
 * A page on which the user chooses one of several entries; the chosen entry decides the next
 * page, and the wizard may be finished on an entry without next page.
 */
public class DecisionWizardPage extends WizardPage
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the layout. */
	private UIFormLayout layout = new UIFormLayout();

	/** the entries with their panels. */
	private Map<DecisionEntry, UIPanel> mpEntries = new HashMap<DecisionEntry, UIPanel>();

	/** the entries in their order. */
	private List<DecisionEntry> liEntries = new ArrayList<DecisionEntry>();

	/** the selected entry, <code>null</code> for none. */
	private DecisionEntry selected;

	/** the selection event: the entry before and the selected entry. */
	private EventHandler<ISelectionListener> eventSelectionChanged = new EventHandler<ISelectionListener>(ISelectionListener.class);

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a decision page.
	 *
	 * @param pWizard the wizard
	 * @throws Exception if the page can't be created
	 */
	public DecisionWizardPage(Wizard pWizard) throws Exception
	{
		super(pWizard);

		// The form layout is kept in a field because addDecisionEntry asks it for the row
		// constraints.
		setLayout(layout);
	}

	//****************************************************************
	// Overwritten methods
	//****************************************************************

	/**
	 * {@inheritDoc}
	 * An entry leads to its next page.
	 */
	@Override
	public boolean isForwardAllowed()
	{
		// Forward and finish never both hold; with no selection both are false.
		return selected != null && selected.nextPage != null;
	}

	/**
	 * {@inheritDoc}
	 * An entry without next page finishes.
	 */
	@Override
	public boolean isFinishAllowed()
	{
		return selected != null && selected.nextPage == null;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Adds an entry: a panel with a border layout of its image button, which selects it, and its
	 * text label.
	 *
	 * @param pEntry the entry
	 */
	public void addDecisionEntry(DecisionEntry pEntry)
	{
		UIButton button = new UIButton();
		button.setImage(pEntry.image);
		// The listener captures the entry, so a press selects it just as a direct call would, with
		// the same event.
		button.eventAction().addListener(pEvent -> selectDecisionEntry(pEntry));

		UIPanel panel = new UIPanel(new UIBorderLayout());
		panel.add(button, "West");
		// The button is added first and the label second, which is why the label is component 1 of
		// the panel.
		panel.add(new UILabel(pEntry.sText), "Center");

		// The row is the current list size, read before the entry is appended. The first entry
		// therefore lands in column 0, row 0, and each later one goes on the next row.
		add(panel, layout.getConstraints(0, liEntries.size()));

		liEntries.add(pEntry);
		// The map is keyed by the entry object itself, since DecisionEntry does not override
		// equals. Adding the same entry twice lists it twice, while the map keeps only the second
		// panel.
		mpEntries.put(pEntry, panel);
	}

	/**
	 * Gets the entries.
	 *
	 * @return the entries in their order
	 */
	public DecisionEntry[] getDecisionEntries()
	{
		// Returns a new array on each call, so changing it does not touch the page's list.
		return liEntries.toArray(new DecisionEntry[0]);
	}

	/**
	 * Gets the panel of an entry: its image button and, as component 1, its text label.
	 *
	 * @param pEntry the entry
	 * @return the panel
	 */
	public UIPanel getDecisionEntryComponent(DecisionEntry pEntry)
	{
		return mpEntries.get(pEntry);
	}

	/**
	 * Selects an entry.
	 *
	 * @param pEntry the entry, <code>null</code> for none
	 * @throws IllegalStateException if a listener fails with a checked exception
	 */
	public void selectDecisionEntry(DecisionEntry pEntry)
	{
		// Compared by reference: selecting the current entry again sends no event.
		if (pEntry != selected)
		{
			DecisionEntry previous = selected;

			// The field is set before dispatch, so listeners reading getSelectedDecisionEntry see
			// the new entry. If a listener throws, the selection stays changed.
			selected = pEntry;

			try
			{
				eventSelectionChanged.dispatchEvent(previous, pEntry);
			}
			catch (RuntimeException | Error e)
			{
				// Unchecked failures pass through unchanged. Only checked ones are wrapped,
				// because this method declares none and is also called from the button's listener.
				throw e;
			}
			catch (Throwable th)
			{
				throw new IllegalStateException(th.getMessage(), th);
			}
		}
	}

	/**
	 * Selects an entry by index.
	 *
	 * @param pIndex the index, -1 for none
	 * @throws Throwable if a listener fails
	 */
	public void setSelectedIndex(int pIndex) throws Throwable
	{
		// Any negative index clears the selection, such as -1 or -5. An index at or past the entry
		// count makes ArrayList.get throw IndexOutOfBoundsException.
		selectDecisionEntry(pIndex < 0 ? null : liEntries.get(pIndex));
	}

	/**
	 * Gets the selected entry.
	 *
	 * @return the entry, <code>null</code> for none
	 */
	public DecisionEntry getSelectedDecisionEntry()
	{
		return selected;
	}

	/**
	 * Gets the selection event: the entry before and the selected entry.
	 *
	 * @return the event
	 */
	public EventHandler<ISelectionListener> eventSelectionChanged()
	{
		return eventSelectionChanged;
	}

	//****************************************************************
	// Subclasses
	//****************************************************************

	/**
	 * The listener of a changed selection.
	 */
	@FunctionalInterface
	public interface ISelectionListener
	{
		/**
		 * Called when another entry was selected.
		 *
		 * @param pPrevious the entry before, <code>null</code> for none
		 * @param pSelected the selected entry, <code>null</code> for none
		 * @throws Throwable if the change can't be handled
		 */
		public void selectionChanged(DecisionEntry pPrevious, DecisionEntry pSelected) throws Throwable;

	}	// ISelectionListener

	/**
	 * An entry: image, text, tool tip, next page and properties of the caller.
	 */
	public static class DecisionEntry
	{
		/** the image. */
		private UIImage image;

		/** the text. */
		private String sText;

		/** the tool tip. */
		private String sToolTipText;

		/** the next page, <code>null</code> if the entry finishes. */
		private WizardPage nextPage;

		/** the properties of the caller. */
		private Map<String, Object> mpProperties = new HashMap<String, Object>();

		/**
		 * Creates an entry that finishes the wizard.
		 *
		 * @param pImage the image
		 * @param pText the text
		 * @param pToolTipText the tool tip
		 */
		public DecisionEntry(UIImage pImage, String pText, String pToolTipText)
		{
			// Delegates with no next page, so selecting this entry allows finish, not forward.
			this(pImage, pText, pToolTipText, null);
		}

		/**
		 * Creates an entry.
		 *
		 * @param pImage the image
		 * @param pText the text
		 * @param pToolTipText the tool tip
		 * @param pNextPage the next page, <code>null</code> if the entry finishes
		 */
		public DecisionEntry(UIImage pImage, String pText, String pToolTipText, WizardPage pNextPage)
		{
			image = pImage;
			sText = pText;
			sToolTipText = pToolTipText;
			nextPage = pNextPage;
		}

		/**
		 * Gets the next page.
		 *
		 * @return the page, <code>null</code> if the entry finishes
		 */
		public WizardPage getNextPage()
		{
			return nextPage;
		}

		/**
		 * Sets a property.
		 *
		 * @param pName the name
		 * @param pValue the value
		 */
		public void setProperty(String pName, Object pValue)
		{
			// Backed by a HashMap: a later value for the same name replaces the earlier one, and
			// null values are kept.
			mpProperties.put(pName, pValue);
		}

		/**
		 * Gets a property.
		 *
		 * @param pName the name
		 * @return the value
		 */
		public Object getProperty(String pName)
		{
			// An unknown name gives null, as does a name set to null.
			return mpProperties.get(pName);
		}

	}	// DecisionEntry

}	// DecisionWizardPage
