package com.obnodor.visionx.persist;

import com.obnodor.rad.model.Filter;
import com.obnodor.rad.model.mem.MemDataBook;
import com.obnodor.rad.persist.AbstractMemStorage;
import com.obnodor.rad.server.config.Configuration;
import com.obnodor.rad.server.config.Configuration.ApplicationListOption;
import com.obnodor.visionx.server.AppManager;

import java.util.List;

import jvx.rad.model.IDataRow;
import jvx.rad.model.ModelException;
import jvx.rad.model.condition.ICondition;
import jvx.rad.model.event.DataBookEvent;

/**
 * Abstract base class for storages based on {@link AppManager}. Visible applications are automatically
 * listed by this storage. For insert, update and delete operations, any other row values are ignored by this
 * class and must be examined in the extending class.
 * <p/>
 * This class limits filtering to the <code>APPL_ID</code> attribute. Filtering by this property with an
 * equals condition will filter the result to the specified application.
 * @see AppManager
 */
public abstract class AbstractManagedStorage extends AbstractMemStorage
{

	// TODO: Union support for automatic build etc?
	private boolean automaticBuild = true;

	/**
	 * Off by default; the setter is package-private, so only this package can enable it.
	 */
	private boolean visionXEnabled = false;

	/**
	 * {@inheritDoc}
	 * Calls loadData(AppManager, MemDataBook) for the applications and handles filtering
	 * for the application id property.
	 */
	@Override
	public final void loadData(MemDataBook pDataBook, ICondition pCondition) throws ModelException
	{
		// Close and reopen so earlier rows are discarded; the filter is cleared first so the new
		// rows are inserted unfiltered.
		pDataBook.close();
		pDataBook.setFilter(null);

		pDataBook.open();

		// Rows are loaded first; the condition is then applied in memory, so any parts of it
		// besides APPL_ID still narrow the result.
		loadApplicationData(pDataBook, pCondition);

		// Automatically will filter.
		if (pCondition != null)
		{
			pDataBook.setFilter(pCondition);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void insert(DataBookEvent pEvent) throws ModelException
	{
		insert(getAppManager(pEvent), pEvent);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void update(DataBookEvent pEvent) throws ModelException
	{
		IDataRow row = pEvent.getOriginalDataRow();
		IDataRow rowNew = pEvent.getChangedDataBook();

		// Both values are cast to String; a null original APPL_ID fails here with a
		// NullPointerException.
		String oldAppl = (String)row.getValue("APPL_ID");
		String newAppl = (String)rowNew.getValue("APPL_ID");

		// A row may not move to another application, since each application keeps its own data.
		if (!oldAppl.equals(newAppl))
		{
			throw new ModelException("It is not allowed to change the application [" + oldAppl + " -> " + newAppl + "]!");
		}

		// The manager is resolved from the changed row, which has the same APPL_ID as the original
		// after the check above.
		update(getAppManager(pEvent), pEvent);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void delete(DataBookEvent pEvent) throws ModelException
	{
		delete(getAppManager(pEvent), pEvent);
	}

	/**
	 * Handles the data loading for a single application.
	 *
	 * @param pManager Application manager of the application to read.
	 * @param pDataBook Data book to fill with data.
	 * @throws ModelException If loading fails.
	 */
	protected abstract void loadData(AppManager pManager, MemDataBook pDataBook) throws ModelException;

	/**
	 * Handles the data insertion for a single application.
	 *
	 * @param pManager Application manager of the application to insert to.
	 * @param pEvent Data book insertion event.
	 * @throws ModelException If insertion failed.
	 */
	protected abstract void insert(AppManager pManager, DataBookEvent pEvent) throws ModelException;

	/**
	 * Handles the data update for a single application.
	 *
	 * @param pManager Application manager of the application to update to.
	 * @param pEvent Data book update event.
	 * @throws ModelException If update failed.
	 */
	protected abstract void update(AppManager pManager, DataBookEvent pEvent) throws ModelException;

	/**
	 * Handles the data deletion for a single application.
	 *
	 * @param pManager Application manager of the application to delete from.
	 * @param pEvent Data book deletion event.
	 * @throws ModelException If deletion failed.
	 */
	protected abstract void delete(AppManager pManager, DataBookEvent pEvent) throws ModelException;

	/**
	 * Returns the class used for logging.
	 * <p/>
	 * Default implementation returns the actual class type.
	 * @return the actual class type
	 */
	public Class<?> getLoggerClass()
	{
		return this.getClass();
	}

	/**
	 * Returns whether VisionX is enabled, i.e. whether the application <code>visionx</code> is also processed.
	 * @return Whether VisionX is enabled.
	 */
	protected boolean isVisionXEnabled()
	{
		return visionXEnabled;
	}

	/**
	 * Sets whether VisionX application data is also processed.
	 * @param visionXEnabled Whether VisionX data is also processed.
	 */
	void setVisionXEnabled(boolean visionXEnabled)
	{
		this.visionXEnabled = visionXEnabled;
	}

	/**
	 * Returns the application manager for the current change event.
	 * <p/>
	 * Default implementation gets the application name from the current row of the
	 * changed data book and evaluates the application manager for that application
	 * id.
	 *
	 * @param pEvent The current change event with the data book.
	 * @return Application manager of the current application or visionx for VisionX
	 * rows.
	 * @throws ModelException If the application manager could not be determined.
	 */
	protected AppManager getAppManager(DataBookEvent pEvent) throws ModelException
	{
		// Uses APPL_ID of the current row of the changed data book.
		return getAppManager((String)pEvent.getChangedDataBook().getValue("APPL_ID"));
	}

	/**
	 * Returns the application manager for the specified application.
	 *
	 * @param pApplicationName Name of the application to get application manager for.
	 * @return Application manager of the application or visionx for VisionX.
	 */
	protected AppManager getAppManager(String pApplicationName)
	{
		// VisionX has its own application manager.
		if (isVisionXEnabled() && "visionx".equals(pApplicationName))
		{
			return AppManager.getVisionX();
		}
		else
		{
			return AppManager.getInstance(pApplicationName);
		}
	}

	/**
	 * Reads all visible applications and fills the data book. Filters for the
	 * application id property and reads only if necessary.
	 * @param pDataBook Data book to fill with data.
	 * @param pFilter Filter to apply.
	 * @throws ModelException If loading fails.
	 */
	protected void loadApplicationData(MemDataBook pDataBook, ICondition pFilter) throws ModelException
	{
		// Read all applications if there is no filter or it names no application.
		if (pFilter == null || getApplicationName(pFilter) == null)
		{
			List<String> applications = AppManager.listApplicationNames(ApplicationListOption.Visible);

			if (isVisionXEnabled())
			{
				// Appended last, so VisionX data is loaded after all listed applications.
				applications.add("visionx");
			}

			for (String appName : applications)
			{
				// Names not known to Configuration are skipped, "visionx" included.
				if (Configuration.isApplication(appName))
				{
					AppManager appManager = getAppManager(appName);

					// Build if necessary.
					if (isAutomaticBuildEnabled())
					{
						// Every load not narrowed to one application builds each application before reading it.
						appManager.build();
					}

					loadData(appManager, pDataBook);
				}
			}
		}
		// Read only the application directory for the application id.
		else
		{
			// Only an equals condition on APPL_ID narrows loading.
			String appName = getApplicationName(pFilter);

			// Read if there will be data and if the application exists.
			if (appName != null && Configuration.isApplication(appName))
			{
				AppManager appManager = getAppManager(appName);

				// Build if necessary.
				if (isAutomaticBuildEnabled())
				{
					appManager.build();
				}

				loadData(appManager, pDataBook);
			}
		}

	}

	/**
	 * Sets whether a data load operation should trigger a build process for each
	 * application read. Defaults to <code>true</code>.
	 *
	 * @param pAutomaticBuild <code>true</code> if applications should be built
	 * before data is loaded, <code>false</code> if not.
	 */
	protected void setAutomaticBuildEnabled(boolean pAutomaticBuild)
	{
		automaticBuild = pAutomaticBuild;
	}

	/**
	 * Returns whether data loading will trigger an automatic
	 * {@link AppManager#build() build} operation. Defaults to <code>true</code>.
	 * @return <code>true</code> if applications will be built before data is loaded,
	 * <code>false</code> if not.
	 */
	protected boolean isAutomaticBuildEnabled()
	{
		return automaticBuild;
	}

	/**
	 * Returns the application name from the specified condition, i.e. the value of an
	 * equals condition on the <code>APPL_ID</code> property.
	 *
	 * @param pFilter Filter.
	 * @return Application name or <code>null</code> if none.
	 */
	protected String getApplicationName(ICondition pFilter)
	{
		return (String)Filter.getEqualsValue(pFilter, "APPL_ID");
	}

}
