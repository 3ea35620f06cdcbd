/*
 * Stand-in for the framework's IColor (the maker's framework cannot be had): the
 * renderer-neutral colour.
 */
package jvx.rad.ui;

/**
 * A colour, as the components keep it.
 */
public interface IColor
{
}	// IColor
