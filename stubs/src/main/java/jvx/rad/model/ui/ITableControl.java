/*
 * Stand-in for the framework's ITableControl (the maker's framework cannot be had).
 */
package jvx.rad.model.ui;

/**
 * A table that shows the rows of a data book; its class is the key of the table's column view.
 */
public interface ITableControl extends IControl
{
}	// ITableControl
