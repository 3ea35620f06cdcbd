/*
 * Stand-in for the framework's ICellRenderer (the maker's framework cannot be had): the
 * renderer-neutral cell renderer.
 */
package jvx.rad.ui.celleditor;

/**
 * The renderer a data type gives the cells of its columns.
 */
public interface ICellRenderer
{
}	// ICellRenderer
