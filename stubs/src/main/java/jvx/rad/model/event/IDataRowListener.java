/*
 * Stand-in for the framework's data row listener (the maker's framework cannot be had).
 */
package jvx.rad.model.event;

/**
 * Listens to value changes of a data row.
 */
@FunctionalInterface
public interface IDataRowListener
{
	/**
	 * Called after values changed.
	 *
	 * @param pDataRowEvent the event
	 * @throws Throwable if the listener fails; the row hands it on
	 */
	public void valuesChanged(DataRowEvent pDataRowEvent) throws Throwable;

}	// IDataRowListener
