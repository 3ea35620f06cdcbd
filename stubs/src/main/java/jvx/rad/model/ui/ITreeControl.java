/*
 * Stand-in for the framework's ITreeControl (the maker's framework cannot be had).
 */
package jvx.rad.model.ui;

/**
 * A tree that shows the rows of data books; its class is the key of the tree's column view.
 */
public interface ITreeControl extends IControl
{
}	// ITreeControl
