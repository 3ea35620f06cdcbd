package com.obnodor.visionx.server.security;

/**
 * The life-cycle object of a session that is lent to a coder (<code>client.coderlent</code>):
 * isolated from the application, it offers no objects.
 */
public class IsolatedLCO
{
}	// IsolatedLCO
