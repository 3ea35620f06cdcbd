/*
 * Stand-in for the framework's IWorkScreenApplication (the maker's framework cannot be had).
 */
package jvx.rad.application;

/**
 * An application that shows work screens.
 */
public interface IWorkScreenApplication extends IApplication
{
}	// IWorkScreenApplication
