/*
 * Holds the cache, codebase and source reference for a launch description, plus information,
 * resources and context that are set after construction. Most accessors are synchronized, so these
 * values can be set on one thread and read on another. The cache entry is created on the first
 * getCacheEntry call by asking the cache to establish one for this descriptor, and is reused
 * afterwards.
 */
package com.caldazo.jnlp.starter;

import com.caldazo.jnlp.cache.Cache;
import com.caldazo.jnlp.cache.CacheEntry;

import java.net.URL;

public abstract class Descriptor
{
	private final Cache cache;
	/**
	 * Null until getCacheEntry first runs; the synchronized getter keeps concurrent callers from
	 * establishing two entries.
	 */
	private CacheEntry cacheEntry;
	private final URL codebase;
	private Object context;
	private Information information;
	private Resources resources;
	private final Reference source;

	public Descriptor(Cache cache, URL codebase, Reference source)
	{
		this.cache = cache;
		this.codebase = codebase;
		this.source = source;
	}

	public synchronized CacheEntry getCacheEntry()
	{
		if (cacheEntry == null)
		{
			cacheEntry = cache.establishEntry(this);
		}

		return cacheEntry;
	}

	public URL getCodebase()
	{
		return codebase;
	}

	public synchronized Object getContext()
	{
		return context;
	}

	public synchronized Information getInformation()
	{
		return information;
	}

	public synchronized Resources getResources()
	{
		return resources;
	}

	public synchronized Reference getSource()
	{
		return source;
	}

	public synchronized void setContext(Object obj)
	{
		this.context = obj;
	}

	public synchronized void setInformation(Information info)
	{
		this.information = info;
	}

	public synchronized void setResources(Resources res)
	{
		this.resources = res;
	}

}
