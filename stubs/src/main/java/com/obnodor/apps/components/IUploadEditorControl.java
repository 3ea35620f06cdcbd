/*
 * Stand-in for the framework's IUploadEditorControl (the maker's framework cannot be had).
 */
package com.obnodor.apps.components;

import jvx.rad.model.ui.IEditorControl;

/**
 * An editor control that uploads a file into its column.
 */
public interface IUploadEditorControl extends IEditorControl
{
}	// IUploadEditorControl
