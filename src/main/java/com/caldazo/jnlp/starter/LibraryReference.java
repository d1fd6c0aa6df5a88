/*
 * A Reference subtype that only forwards each constructor to Reference and adds no state.
 */
package com.caldazo.jnlp.starter;

import java.net.URL;

public final class LibraryReference extends Reference
{
	public LibraryReference(URL url)
	{
		super(url);
	}

	public LibraryReference(URL url, Version ver)
	{
		super(url, ver);
	}

	public LibraryReference(URL url, Version[] vers, boolean lazy)
	{
		super(url, vers, lazy);
	}

}
