/*
 * Stand-in for the framework's AbstractCommand (the maker's framework cannot be had): a command
 * that a client sends to the REST layer.
 */
package com.obnodor.rad.server.http.rest.transfer.base.command;

/**
 * A command of a client.
 */
public abstract class AbstractCommand
{
}	// AbstractCommand
