package com.obnodor.visionx.components;

import com.obnodor.apps.components.ClearFilterButton;
import com.obnodor.apps.components.FilterEditor;
import com.obnodor.visionx.AbstractVisionX;
import com.obnodor.visionx.VisionXUtil;

import java.io.Serializable;

import jvx.rad.genui.UIComponent;
import jvx.rad.genui.component.UILabel;
import jvx.rad.genui.container.UIPanel;
import jvx.rad.genui.layout.UIFormLayout;
import jvx.rad.model.IDataBook;
import jvx.rad.model.ModelException;
import jvx.rad.model.event.DataRowEvent;
import jvx.rad.util.IRunnable;

/**
 * The filter editor with a title label on the left and the clear button on the right.
 * The panel is only visible if the data book has more than 5 rows.
 */
public class ApplicationSearchPanel extends UIPanel
{
	/** the application. */
	private AbstractVisionX visionX;

	/** the title label. */
	private UILabel titleLabel;

	/** the filter editor. */
	private FilterEditor filterEditor;

	/** the clear filter button. */
	private ClearFilterButton clearButton;

	/** whether the search value of the application should be restored. */
	private boolean restoreSearch;

	/** whether a single remaining row should be selected automatically. */
	private boolean autoSelect;

	/**
	 * Creates a new instance of <code>ApplicationSearchPanel</code>.
	 * 
	 * @param p_visionX the application
	 */
	public ApplicationSearchPanel(AbstractVisionX p_visionX)
	{
		this(p_visionX, true, true);
	}

	/**
	 * Creates a new instance of <code>ApplicationSearchPanel</code>.
	 * 
	 * @param p_visionX the application
	 * @param p_restoreSearch whether the search value of the application should be restored
	 * @param p_autoSelect whether a single remaining row should be selected automatically
	 */
	public ApplicationSearchPanel(AbstractVisionX p_visionX, boolean p_restoreSearch, boolean p_autoSelect)
	{
		visionX = p_visionX;
		restoreSearch = p_restoreSearch;
		autoSelect = p_autoSelect;

		setLayout(new UIFormLayout());

		filterEditor = new FilterEditor();
		filterEditor.setFullTextFilterColumnNames(new String[] {"NAME", "TITLE"});
		filterEditor.setSavingImmediate(true);
		filterEditor.setAutoSearch(true);
		// The listener is bound by method name, so renaming doAfterApplicationFilter silently
		// breaks this binding.
		filterEditor.eventFilterValueChanged().addListener(this, "doAfterApplicationFilter");

		if (!autoSelect)
		{
			// The intersection cast makes the method reference Serializable as well as IRunnable.
			filterEditor.eventBeforeValueChangeAppliesFilter().addListener((IRunnable & Serializable)this::doIgnoreSelectionEvents);
		}

		clearButton = new ClearFilterButton();
		clearButton.setText(null);
		clearButton.setMargins(2, 2, 2, 2);
		clearButton.setEnabled(false);
		clearButton.setBorderOnMouseEntered(true);

		titleLabel = new UILabel("Title");
		titleLabel.setForeground(VisionXUtil.COLOR_INFOBLUE);

		UIFormLayout layout = new UIFormLayout();
		layout.setMargins(5, 0, 2, 0);

		setBackground(null);
		setLayout(layout);

		add(titleLabel, layout.getConstraints(0, 0));
		add(filterEditor, layout.getConstraints(1, 0, -2, 0));
		add(clearButton, layout.getVCenterConstraints(-1, 0, -1, 0));
	}

	@Override
	public void setEnabled(boolean p_enabled)
	{
		// cancelEditing defers once more itself, so editing is cancelled two UI cycles after this
		// call.
		UIComponent.invokeLater(this::cancelEditing);

		super.setEnabled(p_enabled);
	}

	/**
	 * Sets the data book to filter.
	 * 
	 * @param p_dataBook the data book
	 * @throws ModelException if the row count can't be determined
	 */
	public void setDataBook(IDataBook p_dataBook) throws ModelException
	{
		filterEditor.setDataRow(p_dataBook);
		filterEditor.setDataRow(p_dataBook);
		clearButton.setDataBook(p_dataBook);
		clearButton.setEnabled(false);

		if (p_dataBook != null)
		{
			// The panel only shows for more than 5 rows: 5 rows hide it and 6 show it. The stored
			// search value is restored only while the panel is visible.
			boolean visible = p_dataBook.getRowCount() > 5;

			setVisible(visible);

			if (visible && restoreSearch)
			{
				String searchValue = visionX.getApplicationSearchValue();

				if (searchValue != null)
				{
					filterEditor.setValue(searchValue);
				}
			}
		}
		else
		{
			setVisible(false);
		}
	}

	/**
	 * Gets the filtered data book.
	 * 
	 * @return the data book
	 */
	public IDataBook getDataBook()
	{
		return filterEditor.getDataRow();
	}

	/**
	 * Selects the only remaining row and updates the clear button after the filter was applied.
	 * 
	 * @param p_event the event
	 * @throws ModelException if the selection fails
	 */
	public void doAfterApplicationFilter(DataRowEvent p_event) throws ModelException
	{
		IDataBook dataBook = getDataBook();

		// A row is selected automatically only when the filter leaves exactly one row.
		if (autoSelect && dataBook != null && dataBook.getRowCount() == 1)
		{
			dataBook.setSelectedRow(0);
		}

		// The clear button is enabled only when the panel is enabled and the filter has a value.
		clearButton.setEnabled(isEnabled() && filterEditor.getValue() != null);
	}

	/**
	 * Cancels editing of the filter editor.
	 */
	private void cancelEditing()
	{
		UIComponent.invokeLater(filterEditor.getUIResource(), "cancelEditing");
	}

	/**
	 * Disables the row selection events until the filter was applied.
	 */
	public void doIgnoreSelectionEvents()
	{
		// Selection events stay off while the filter is applied. They are switched back on after
		// two deferred UI cycles, so the selection changes caused by the filter are not
		// dispatched.
		filterEditor.getDataRow().eventAfterRowSelected().setDispatchEventsEnabled(false);

		UIComponent.invokeLater(this::enableSelectionEventsLater);
	}

	/**
	 * Enables the row selection events with the next UI cycle.
	 */
	private void enableSelectionEventsLater()
	{
		// This second deferral gives the filter one more UI cycle to finish before events resume.
		UIComponent.invokeLater(this::enableSelectionEvents);
	}

	/**
	 * Enables the row selection events.
	 */
	private void enableSelectionEvents()
	{
		filterEditor.getDataRow().eventAfterRowSelected().setDispatchEventsEnabled(true);
	}
}
