/*
 * Stand-in for the framework's IMasterSession (the maker's framework cannot be had).
 */
package com.obnodor.rad.server;

import jvx.rad.server.ISession;

/**
 * The session a client opens first: it is authenticated, sub sessions belong to it.
 */
public interface IMasterSession extends ISession
{
}	// IMasterSession
