/*
 * Stand-in for the framework's IDataSource (the maker's framework cannot be had).
 */
package jvx.rad.model;

/**
 * The source that a book reads its rows from and writes them to.
 */
public interface IDataSource
{
}	// IDataSource
