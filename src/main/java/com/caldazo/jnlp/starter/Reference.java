/*
 * Points at a URL with an optional list of acceptable versions and a lazy flag; a null version
 * list is stored as an empty array.
 */
package com.caldazo.jnlp.starter;

import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Reference
{
	private final boolean isLazy;
	private final URL url;
	private final Version[] versions;

	public Reference(URL url)
	{
		this(url, null, false);
	}

	public Reference(URL url, Version version)
	{
		this(url, version != null ? new Version[]
		{ version } : null, false);
	}

	public Reference(URL url, Version[] versions, boolean isLazy)
	{
		this.url = url;

		if (versions != null)
		{
			this.versions = versions;
		}
		else
		{
			this.versions = new Version[0];
		}

		this.isLazy = isLazy;
	}

	/**
	 * Two references are equal when their lazy flags and URLs match and they either both list no
	 * versions or share at least one version under Version equality. For example, versions [1.0,
	 * 2.0] and [2.0] are equal, while [1.0] and [2.0] are not, and so is a list with versions
	 * against an empty one.
	 */
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}

		if (!(o instanceof Reference))
			return false;
		Reference that = (Reference) o;
		if (this.isLazy != that.isLazy)
			return false;
		if (!this.url.equals(that.url))
			return false;

		if (this.versions.length == 0 && that.versions.length == 0)
		{
			return true;
		}

		Set set = new HashSet(Arrays.asList(this.versions));
		set.retainAll(Arrays.asList(that.versions));
		return !set.isEmpty();
	}

	public URL getURL()
	{
		return url;
	}

	public int hashCode()
	{
		// Hashes only the URL, which stays consistent with equals because equal references always
		// share a URL.
		return url.hashCode();
	}

	public boolean isLazy()
	{
		return isLazy;
	}

}
