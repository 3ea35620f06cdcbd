/*
 * Stand-in for the framework's ICellEditor (the maker's framework cannot be had): the
 * renderer-neutral cell editor.
 */
package jvx.rad.ui.celleditor;

/**
 * The editor a data type gives the cells of its columns.
 */
public interface ICellEditor
{
}	// ICellEditor
