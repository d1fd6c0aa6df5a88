/*
 * A Descriptor that adds the main class name, which ApplicationContext loads in order to invoke
 * its static main.
 */
package com.caldazo.jnlp.starter;

import com.caldazo.jnlp.cache.Cache;

import java.net.URL;

public final class ApplicationDescriptor extends Descriptor
{
	private final String mainClass;

	public ApplicationDescriptor(Cache cache, URL codebase, Reference source, String mainclass)
	{
		super(cache, codebase, source);
		this.mainClass = mainclass;
	}

	public String getMainClass()
	{
		return mainClass;
	}

}
