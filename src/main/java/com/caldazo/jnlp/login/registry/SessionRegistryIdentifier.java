/*
 * Constructing an instance stores the id in a process-wide static field that getClientSessionId
 * returns; it starts at -1.
 */
package com.caldazo.jnlp.login.registry;

public final class SessionRegistryIdentifier
{

	private static long clientSessionId = -1;

	public SessionRegistryIdentifier(long id)
	{
		clientSessionId = id;
	}

	public static long getClientSessionId() 
	{ 
		return clientSessionId;
	}
	
}
