/*
 * Stand-in for the framework's data book listener (the maker's framework cannot be had).
 */
package jvx.rad.model.event;

/**
 * Listens to changes of a data book.
 */
@FunctionalInterface
public interface IDataBookListener
{
	/**
	 * Called on a change.
	 *
	 * @param pDataBookEvent the event
	 * @throws Throwable if the listener fails; the book hands it on
	 */
	public void dataBookChanged(DataBookEvent pDataBookEvent) throws Throwable;

}	// IDataBookListener
