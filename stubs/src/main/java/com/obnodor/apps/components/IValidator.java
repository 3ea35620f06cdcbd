/*
 * Stand-in for the framework's IValidator (the maker's framework cannot be had).
 */
package com.obnodor.apps.components;

/**
 * A control that validates the values of its columns.
 */
public interface IValidator
{
}	// IValidator
