package com.caldazo.jnlp.starter;

import com.caldazo.jnlp.support.LocaleHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * The information blocks of a JNLP descriptor, one per locale, and the default one.
 */
public final class Information
{
	/**
	 * Title, vendor and descriptions of one information block.
	 */
	public static final class LocaleInfo
	{
		private final String title;
		private final String vendor;
		private final Map descriptions;	// <String:String>

		public LocaleInfo(String title, String vendor, Map descriptions)
		{
			this.title = title;
			this.vendor = vendor;
			// The parser clears and reuses its map for the next block.
			this.descriptions = new HashMap(descriptions);
		}

		public String getTitle()
		{
			return title;
		}

		public String getVendor()
		{
			return vendor;
		}
	}

	private final LocaleInfo defaultInfo;
	private final Map localeInfos = new HashMap();	// <Locale:LocaleInfo>

	public Information(LocaleInfo defaultInfo)
	{
		this.defaultInfo = defaultInfo;
	}

	/**
	 * "en_US fr" gives the locales en_US and fr; null or "" gives none.
	 */
	public static Locale[] parseLocales(String locales)
	{
		if (locales == null)
		{
			return new Locale[0];
		}
		StringTokenizer tokens = new StringTokenizer(locales);
		Locale[] result = new Locale[tokens.countTokens()];
		for (int i = 0; i < result.length; i++)
		{
			// Splits at most three ways, so "en_US_POSIX_X" gives language en, country US and
			// variant POSIX_X; whitespace separates tokens, so "" gives none.
			String[] parts = tokens.nextToken().split("_", 3);
			result[i] = new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
		}
		return result;
	}

	public void setLocaleInfo(Locale locale, LocaleInfo info)
	{
		localeInfos.put(locale, info);
	}

	/**
	 * The title for the running locale, most specific first, else the default one.
	 */
	public String getTitle()
	{
		Locale[] locales = LocaleHelper.getLocales();
		for (int i = 0; i < locales.length; i++)
		{
			LocaleInfo info = (LocaleInfo) localeInfos.get(locales[i]);
			// A locale whose block has no title is passed over for the next locale.
			if (info != null && info.getTitle() != null)
			{
				return info.getTitle();
			}
		}
		return getDefaultTitle();
	}

	public String getDefaultTitle()
	{
		return defaultInfo.getTitle();
	}

	public String getDefaultVendor()
	{
		return defaultInfo.getVendor();
	}
}
