/*
 * Connects the wizard's "workScreens" book to one customizer frame. The Java source of the
 * selected work screen is loaded on first use and cached in that row's INSTANCES column. Labels
 * are built for fields and for the columns they are bound to, and the data books are collected
 * from the source's field instances. Selecting a component goes to the frame, which either rebinds
 * its customizers or only refreshes them. Saving hands the component to the cached source, so
 * getWorkScreenInstances must be able to load a source before a save can succeed.
 */
package com.obnodor.visionx.designer;

import com.obnodor.visionx.designer.customizer.CustomizerFrame;
import com.obnodor.visionx.wizard.WizardManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jvx.rad.model.ColumnDefinition;
import jvx.rad.model.IDataBook;
import jvx.rad.model.ModelException;
import jvx.rad.model.ui.IEditorControl;
import jvx.rad.ui.IComponent;

/**
 * The UI designer of the work screen selected in the book <code>workScreens</code>: it reads the
 * screen's source of its application with its instances, shows the customizers of the selected
 * component in its {@link CustomizerFrame} and writes a component's changes into the source.
 */
public class UIDesigner
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the wizard manager. */
	private WizardManager wizardManager;

	/** the frame of the customizers. */
	private CustomizerFrame customizerFrame;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the designer.
	 *
	 * @param pWizardManager the wizard manager
	 */
	public UIDesigner(WizardManager pWizardManager)
	{
		wizardManager = pWizardManager;
		// The frame is built once per designer and keeps its customizers for the designer's whole
		// life; selecting a component only changes which of them are shown.
		customizerFrame = new CustomizerFrame(pWizardManager);
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the label of a column.
	 *
	 * @param pColumnDefinition the column
	 * @return its label, or its name without label
	 */
	public static String getColumnLabel(ColumnDefinition pColumnDefinition)
	{
		// Only null falls back to the name; an empty label is returned as it is.
		return pColumnDefinition.getLabel() != null ? pColumnDefinition.getLabel() : pColumnDefinition.getName();
	}

	/**
	 * Gets the frame of the customizers.
	 *
	 * @return the frame
	 */
	public CustomizerFrame getCustomizerFrame()
	{
		return customizerFrame;
	}

	/**
	 * Gets the source and instances of the selected work screen, which its row keeps in
	 * <code>INSTANCES</code>: the source <code>CLASSNAME</code> of the client sources of
	 * application <code>APPL_ID</code>, read on first use.
	 *
	 * @return the source
	 * @throws ModelException if no work screen is selected or its source can't be read
	 */
	public SimpleJavaSource getWorkScreenInstances() throws ModelException
	{
		IDataBook rdbWorkScreens = wizardManager.getDataBook("workScreens");
		// The cache lives in the current row, so each work screen row keeps its own source, and
		// moving to another row gives that row's cached value or a new load.
		SimpleJavaSource source = (SimpleJavaSource)rdbWorkScreens.getValue("INSTANCES");

		// Only null starts a load, so a stored source is returned unchanged even if the file
		// changes on disk, until INSTANCES is set back to null.
		if (source == null)
		{
			try
			{
				// The directory comes from a remote call to "getApplicationDirectory" on
				// "resourceAccess", passing the row's APPL_ID.
				String sDirectory = (String)wizardManager.getVisionX().getConnection().call("resourceAccess", "getApplicationDirectory",
																							rdbWorkScreens.getValue("APPL_ID"));

				// Example: CLASSNAME "apps.OrderScreen" becomes the file
				// src.client/apps/OrderScreen.java under the application directory.
				source = new SimpleJavaSource(new File(sDirectory, "src.client/" + rdbWorkScreens.getValueAsString("CLASSNAME").replace('.', '/') + ".java"));
			}
			catch (Throwable th)
			{
				// Any failure of the call, the path or the parse is wrapped with its cause, and
				// nothing is cached, so the next call tries again.
				throw new ModelException("Work screen can't be read!", th);
			}

			// Stored only after a successful load.
			rdbWorkScreens.setValue("INSTANCES", source);
		}

		return source;
	}

	/**
	 * Gets the label of a field in brackets: the bound column of an editor control, else the
	 * field name.
	 *
	 * @param pFieldName the field name, <code>null</code> if the component is no field
	 * @param pComponent the component
	 * @return the label, e.g. <code>[customer.NAME]</code>
	 * @throws ModelException if the bound column doesn't exist
	 */
	public String getFullDisplayLabelForField(String pFieldName, IComponent pComponent) throws ModelException
	{
		// For a component that is not a field, the simple class name is used, e.g. a UIButton
		// gives "[UIButton]".
		String sLabel = pFieldName != null ? pFieldName : pComponent.getClass().getSimpleName();

		// Only an editor control whose data row is an IDataBook and that has a column name gets
		// the book.column label; a control on a plain data row keeps the field name.
		if (pComponent instanceof IEditorControl && ((IEditorControl)pComponent).getDataRow() instanceof IDataBook
			&& ((IEditorControl)pComponent).getColumnName() != null)
		{
			IDataBook dataBook = (IDataBook)((IEditorControl)pComponent).getDataRow();

			// Example: book "customer" with column NAME labelled "Name" gives "[customer.Name]",
			// and an unlabelled NAME gives "[customer.NAME]".
			sLabel = getDisplayLabelForObject(dataBook) + "." + getColumnLabel(dataBook.getRowDefinition().getColumnDefinition(((IEditorControl)pComponent).getColumnName()));
		}

		return "[" + sLabel + "]";
	}

	/**
	 * Gets the data books of a work screen.
	 *
	 * @param pSource the source of the work screen
	 * @return the books, in the order of their fields
	 */
	public IDataBook[] getAllDataBooks(SimpleJavaSource pSource)
	{
		List<IDataBook> liBooks = new ArrayList<IDataBook>();

		// The order follows getFieldNames; an instance that is no data book, null included, fails
		// instanceof and is skipped.
		for (String sField : pSource.getFieldNames())
		{
			if (pSource.getInstance(sField) instanceof IDataBook)
			{
				liBooks.add((IDataBook)pSource.getInstance(sField));
			}
		}

		// With no data book fields the array is empty, not null.
		return liBooks.toArray(new IDataBook[liBooks.size()]);
	}

	/**
	 * Gets the label of a data book.
	 *
	 * @param pDataBook the data book
	 * @return its name
	 */
	public String getDisplayLabelForObject(IDataBook pDataBook)
	{
		return pDataBook.getName();
	}

	/**
	 * Selects a component: the frame shows its customizers, for the selected component again
	 * with its current state.
	 *
	 * @param pComponent the component
	 */
	public void setSelectedComponent(IComponent pComponent)
	{
		// Identity test: another object rebinds every customizer, while selecting the same object
		// again only refreshes, so the originals captured when it was first set are kept.
		if (customizerFrame.getComponent() != pComponent)
		{
			customizerFrame.setComponent(pComponent);
		}
		else
		{
			customizerFrame.updateCustomizers();
		}
	}

	/**
	 * Writes the state of a component into the source of the work screen, without a backup of
	 * the source.
	 *
	 * @param pComponent the component
	 * @throws Exception if the source can't be written
	 */
	public void saveComponentChangesWithoutBackup(IComponent pComponent) throws Exception
	{
		// The source is loaded here if the row has none yet, so a save can fail with the
		// ModelException from loading.
		getWorkScreenInstances().saveComponent(pComponent);
	}

}	// UIDesigner
