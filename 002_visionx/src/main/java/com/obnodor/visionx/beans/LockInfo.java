/*
 * An immutable, serializable record of one file lock as a session sees it: the file, the time the
 * lock was taken, and whether another session holds it. The constructor fixes all values, and
 * afterwards they are only read.
 */
package com.obnodor.visionx.beans;

import java.io.Serializable;

/**
 * The {@link LockInfo} tells a session about the lock of a source file.
 */
public class LockInfo implements Serializable
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** The locked file. */
	private String sFileName;

	/** When the lock was taken. */
	private long lCreationTime;

	/** Whether another session holds the lock. */
	private boolean bLockedByOther;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the information of a lock.
	 *
	 * @param pFileName the locked file
	 * @param pCreationTime when the lock was taken
	 * @param pLockedByOther <code>true</code> if another session holds the lock
	 */
	public LockInfo(String pFileName, long pCreationTime, boolean pLockedByOther)
	{
		// Values are stored as given, with no check of the path or the time, so a null file name
		// is kept.
		sFileName = pFileName;
		lCreationTime = pCreationTime;
		bLockedByOther = pLockedByOther;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the locked file.
	 *
	 * @return the absolute path
	 */
	public String getFileName()
	{
		return sFileName;
	}

	/**
	 * Gets when the lock was taken.
	 *
	 * @return the time in milliseconds
	 */
	public long getCreationTime()
	{
		// The time is in milliseconds, exactly as the constructor received it.
		return lCreationTime;
	}

	/**
	 * Gets whether another session holds the lock, so that the file must not be changed.
	 *
	 * @return <code>true</code> if another session holds the lock
	 */
	public boolean isLockedByOther()
	{
		// The flag is relative to the session that received this object; true tells that session
		// to leave the file unchanged.
		return bLockedByOther;
	}

}	// LockInfo
