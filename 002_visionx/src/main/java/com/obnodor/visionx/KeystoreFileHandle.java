/*
 * Turns a chosen keystore file into a new row of the data book whose insert event created the
 * receiver. The row's NAME comes from the file name, and its KEYSTORE column holds the whole
 * content read from the file's stream. The constructor keeps only the event, and receiveFileHandle
 * does all the work once the file arrives.
 */
package com.obnodor.visionx;

import com.obnodor.util.type.FileUtil;

import java.io.InputStream;

import jvx.rad.io.IFileHandle;
import jvx.rad.io.IFileHandleReceiver;
import jvx.rad.model.IDataBook;
import jvx.rad.model.event.DataBookEvent;

/**
 * Receives the keystore file that the user chose to insert: a new row of the keystore book
 * with the file's name and content.
 */
public class KeystoreFileHandle implements IFileHandleReceiver
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the insert event of the keystore book. */
	private DataBookEvent event;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a receiver for an insert into the keystore book.
	 *
	 * @param pVisionX the application
	 * @param pEvent the insert event of the keystore book
	 */
	public KeystoreFileHandle(AbstractVisionX pVisionX, DataBookEvent pEvent)
	{
		event = pEvent;
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * Inserts the keystore: columns <code>NAME</code> and <code>KEYSTORE</code>.
	 *
	 * @param pFileHandle the keystore file
	 * @throws Throwable if the row can't be inserted
	 */
	public void receiveFileHandle(IFileHandle pFileHandle) throws Throwable
	{
		// The book is taken from the event, so the row goes into whichever book fired the insert.
		IDataBook dataBook = event.getChangedDataBook();

		try (InputStream in = pFileHandle.getInputStream())
		{
			// this row is the keystore, the listeners would ask for another one
			dataBook.eventAfterInserting().setDispatchEventsEnabled(false);
			// The row is inserted while the after-inserting listeners are muted, so they never see
			// this insert.
			dataBook.insert(false);
			dataBook.setValue("NAME", pFileHandle.getFileName());
			dataBook.setValue("KEYSTORE", FileUtil.getContent(in));
		}
		finally
		{
			// Runs even if the insert or the read fails, so later inserts reach the listeners
			// again; the stream is already closed by then.
			dataBook.eventAfterInserting().setDispatchEventsEnabled(true);
		}
	}

}	// KeystoreFileHandle
