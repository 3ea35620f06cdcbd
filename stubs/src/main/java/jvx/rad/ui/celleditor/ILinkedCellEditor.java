/*
 * Stand-in for the framework's ILinkedCellEditor (the maker's framework cannot be had).
 */
package jvx.rad.ui.celleditor;

/**
 * A cell editor that offers the rows of a referenced data book.
 */
public interface ILinkedCellEditor extends ICellEditor
{
}	// ILinkedCellEditor
