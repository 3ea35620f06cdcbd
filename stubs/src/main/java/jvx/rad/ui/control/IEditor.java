/*
 * Stand-in for the framework's IEditor (the maker's framework cannot be had): the
 * renderer-neutral editor of a column of a data row.
 */
package jvx.rad.ui.control;

import jvx.rad.ui.IComponent;

/**
 * An editor of one column of a data row.
 */
public interface IEditor extends IComponent
{
}	// IEditor
