/*
 * Builds an application Descriptor from JNLP parse events. JNLPElements routes each element's
 * start and end to the do... callbacks here, and these gather locale-keyed information, jar and
 * native library references, and properties into fields. doJnlpStart resets the collections and
 * records the codebase and spec. Each resources element sets acceptResources, which decides
 * whether later jar, nativelib and property elements are kept, until the next resources element.
 * Title, vendor and description text is read back from the shared textBuffer, which is cleared at
 * each of their starts. doJnlpEnd builds Information and Resources, chooses the main jar and links
 * both into the descriptor created by application-desc.
 */
package com.caldazo.jnlp;

import com.caldazo.jnlp.cache.Cache;
import com.caldazo.jnlp.starter.ApplicationDescriptor;
import com.caldazo.jnlp.starter.Descriptor;
import com.caldazo.jnlp.starter.Information;
import com.caldazo.jnlp.starter.LibraryReference;
import com.caldazo.jnlp.starter.Reference;
import com.caldazo.jnlp.starter.Resources;
import com.caldazo.jnlp.starter.Version;
import com.caldazo.jnlp.support.LocaleHelper;
import com.caldazo.jnlp.support.xml.XmlHandler;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler that turns a JNLP document into an application Descriptor.
 * Resources are only accepted when their arch, os and locale filters
 * match the running platform.
 */
/*package*/ final class JNLPContentHandler extends XmlHandler {
	
// platform specification
private final String arch;
/**
 * arch and os come from os.arch and os.name and are matched by prefix against a resources
 * element's filters; an unset property gives an empty string, which no non-empty filter key is a
 * prefix of.
 */
private final String os;

private final Cache cache;

/**
 * Keyed by locale, with a null key for an information element that has no locale filter; every
 * locale listed on one information element maps to the same LocaleInfo.
 */
private final Map information;	// <Locale:LocaleInfo>
/**
 * Kind-to-text map for the current information element; it is cleared at each information start,
 * and a repeated kind overwrites the earlier text.
 */
private final Map descriptions;	// <String:String>

/**
 * A LinkedHashSet keeps jars in document order, so Resources receives them in that order; libs, a
 * HashSet, has no defined order.
 */
private final Set jars;		// <Reference>
private final Set libs;		// <Reference>
private final Properties properties;	// <String:String>

/**
 * Reference to the URL the document was loaded from; application-desc uses it when the jnlp
 * element has no href.
 */
private final Reference source;	// local context

/**
 * Stays false until a resources element matches the platform; doJnlpStart resets it for each jnlp
 * element.
 */
private boolean acceptResources = false;

/**
 * Holds the kind attribute of the current description; it is null when the attribute is absent,
 * and HashMap accepts that as a key.
 */
private String descriptionKey = null;

/**
 * Stays null until application-desc is parsed.
 */
private Descriptor descriptor = null;

/**
 * The first accepted jar, which becomes the main jar when no jar is marked main="true".
 */
private Reference jarFirst = null;
private Reference jarMain = null;

// information
private Locale localeDefault = null;
/**
 * Locales of the most recent information or resources element; the code treats an empty array as
 * "no locale filter".
 */
private Locale localeFilter[] = null;
private JNLPSpecification spec = null;
private String title = null;
private String vendor = null;

JNLPContentHandler(final Cache cache, final URL sourceURL) {
	super(new JNLPElements());
		
	this.cache = cache;
	
	this.information = new HashMap();	// <Locale:LocaleInfo>
	this.descriptions = new HashMap();	// <String:String>
	
	this.jars = new LinkedHashSet();
	this.libs = new HashSet();
	this.properties = new Properties();
	
	this.source = new Reference(sourceURL);
	
	this.arch = System.getProperty("os.arch", "");
	this.os = System.getProperty("os.name", "");
	
}// JNLPContentHandler

// jnlp/application-desc

protected void doApplicationDescStart(final Attributes attrs) throws SAXException {
	// spec is set by doJnlpStart on the enclosing jnlp element; its codebase may be null when the
	// jnlp element has none.
	this.descriptor = new ApplicationDescriptor(this.cache, this.spec.getCodebase(), this.spec.getReference() != null ? this.spec.getReference() : this.source, attrs.getValue("main-class"));
}// doApplicationDescStart

// jnlp/information/description

protected void doDescriptionEnd() throws SAXException {
	// Stores the text gathered since doDescriptionStart under the kind captured there.
	descriptions.put(descriptionKey, text());
}

protected void doDescriptionStart(final Attributes attrs) throws SAXException {
	descriptionKey = attrs.getValue("kind");
	// Clearing the shared buffer keeps text from earlier elements out of this description.
	textBuffer.setLength(0);
}//doDescriptionStart

// jnlp/information

protected void doInformationEnd() throws SAXException {
	// Example: locale="en_US de" yields two keys, both holding this one LocaleInfo, and makes
	// en_US the default if no earlier information element set one.
	final Information.LocaleInfo li = new Information.LocaleInfo(title, vendor,
			descriptions);

	// An information element with no locale is stored under null, which doJnlpEnd prefers as the
	// default.
	if (localeFilter.length == 0) information.put(null, li);
	else {

		if (localeDefault == null) localeDefault = localeFilter[0];

		for (int i = 0; i < localeFilter.length; i++)
			information.put(localeFilter[i], li);
	}// if
}//doInformationEnd

protected void doInformationStart(final Attributes attrs) throws SAXException {
	localeFilter = Information.parseLocales(attrs.getValue("locale"));

	// Reset so that values from a previous information element do not carry over.
	title = null;
	vendor = null;
	descriptionKey = null;
	descriptions.clear();

}//doInformationStart

// jnlp/resources

protected void doJarStart(final Attributes attrs) throws SAXException {
	// Jars inside a resources element that did not match the platform are dropped without error.
	if (acceptResources) {
		final URL href = toURL(attrs.getValue("href"));
		// The version attribute is parsed into the reference, and download="lazy" sets its lazy
		// flag.
		final Reference jarRef = new Reference(href, Version.parseVersions(attrs.getValue("version")), "lazy".equals(attrs.getValue("download")));

		if ("true".equals(attrs.getValue("main"))) {
			// Only one jar may be marked main="true".
			if (jarMain != null) throw new SAXException("more than one jar defined as main");
			jarMain = jarRef;
		}// if
		if (jarFirst == null) jarFirst = jarRef;
		jars.add(jarRef);
	}// if
}//doJarStart

//jnlp

protected void doJnlpEnd() throws SAXException {
	// information
	Information.LocaleInfo def = (Information.LocaleInfo) information.get(null);

	// Without a locale-free entry, the entry for localeDefault is used instead, and it must have
	// both a title and a vendor.
	if (def == null) {
		def = (Information.LocaleInfo) information.get(localeDefault);
		if (def == null || def.getVendor() == null || def.getTitle() == null)
			throw new SAXException("No default information defined");
	}// if

	final Information info = new Information(def);

	// Every collected entry, including the default, is also registered under its own locale (null
	// for the locale-free one).
	for (final Iterator iter = information.keySet().iterator(); iter.hasNext();) {
		final Locale locale = (Locale) iter.next();
		info.setLocaleInfo(locale, (Information.LocaleInfo) information.get(locale));
	}// for

	// resources
	final Resources resources = new Resources();
	resources.setProperties(properties);

	// main="true" wins; otherwise the first accepted jar is used; with no accepted jar, parsing
	// fails.
	if (jarMain == null)
		if (jarFirst == null) throw new SAXException("no main jar defined");

	resources.setMainJar(jarMain != null ? jarMain : jarFirst);

	// Jars go in first, in document order, and native libraries follow.
	for (final Iterator iter = jars.iterator(); iter.hasNext();)
		resources.addReference((Reference) iter.next());

	for (final Iterator iter = libs.iterator(); iter.hasNext();)
		resources.addReference((Reference) iter.next());

	// link
	descriptor.setContext(spec);
	descriptor.setInformation(info);
	descriptor.setResources(resources);
}//doJnlpEnd

protected void doJnlpStart(final Attributes attrs) throws SAXException {
		
	URL codebase = null;
	String s;
	
	if ((s = attrs.getValue("codebase")) != null)
		try {
			codebase = new URL(s.endsWith("/") ? s : s + "/");
		} catch (final MalformedURLException e) {
			throw new SAXException("Invalid codebase: " + s);
		}// cb
	
	URL href = null;

	if ((s = attrs.getValue("href")) != null)
		try {
			// Without a codebase, the href must be an absolute URL.
			href = codebase == null ? new URL(s) : new URL(codebase, s);
		} catch (final MalformedURLException e) {
			throw new SAXException("Invalid href: " + s);
		}// href
	
	Reference srcRef = null;
	
	if (href != null) {
		final String versionAttr = attrs.getValue("version");
		Version versions[] = null;
		
		if (versionAttr != null) versions = Version.parseVersions(versionAttr);
		// The source reference carries the optional version list and is never lazy.
		srcRef = new Reference(href, versions, false);
	}// if
	
	final String specAttr = attrs.getValue("spec");
	Version versions[] = null;
	
	if (specAttr != null) versions = Version.parseVersions(specAttr);
	
	this.spec = new JNLPSpecification(srcRef, codebase, versions);

	// cleanup
	information.clear();
	// Collections and flags are cleared so that each jnlp element starts from empty state.
	jars.clear();
	libs.clear();
	properties.clear();

	acceptResources = false;
	jarFirst = null;
	jarMain = null;
}//doJnlpStart

// jnlp/resources/nativelib

protected void doNativeLibStart(final Attributes attrs) throws SAXException {
	if (acceptResources) {
		// The href is resolved against the codebase by toURL; download="lazy" marks the library as
		// lazy.
		final URL url = toURL(attrs.getValue("href"));
		final Version versions[] = Version.parseVersions(attrs.getValue("version"));
		final boolean lazy = "lazy".equals(attrs.getValue("download"));
		final Reference libRef = new LibraryReference(url, versions, lazy);
		
		libs.add(libRef);
	}// if
}//doNativeLibStart

// jnlp/resources/property

protected void doPropertyStart(final Attributes attrs) throws SAXException {
	// A later property with the same name replaces an earlier one.
	if (acceptResources)
		properties.setProperty(attrs.getValue("name"), attrs.getValue("value"));
}//doPropertyStart

// jnlp/resources

protected void doResourcesStart(final Attributes attrs) throws SAXException {
	// A resources element with no arch, os or locale filter is always accepted; otherwise every
	// non-empty filter needs at least one match. Example: arch="x86 amd64" on os.arch "amd64"
	// matches through the second key. This call also overwrites localeFilter.
	localeFilter = Information.parseLocales(attrs.getValue("locale"));
	final String archFilter[] = Resources.parseKeys(attrs.getValue("arch"));
	final String osFilter[] = Resources.parseKeys(attrs.getValue("os"));

	acceptResources = localeFilter.length == 0 && archFilter.length == 0
			&& osFilter.length == 0;

	if (acceptResources) return;

	if (archFilter.length > 0) {
		for (int i = 0; i < archFilter.length; i++)
			if (arch.startsWith(archFilter[i])) {
				acceptResources = true;
				break;
			}// if

		if (!acceptResources) return;
	}// if

	if (osFilter.length > 0) {
		acceptResources = false;
		for (int i = 0; i < osFilter.length; i++)
			if (os.startsWith(osFilter[i])) {
				acceptResources = true;
				break;
			}// if

		if (!acceptResources) return;
	}// if

	if (localeFilter.length > 0) {
		acceptResources = false;
		for (int i = 0; i < localeFilter.length; i++)
			if (LocaleHelper.matches(localeFilter[i])) {
				acceptResources = true;
				break;
			}// if

		if (!acceptResources) return;
	}// if
}//doResourcesStart

// jnlp/information/title

protected void doTitleEnd() throws SAXException {
	// The title is the text gathered since doTitleStart cleared the buffer.
	this.title = text();
}// doTitleEnd

protected void doTitleStart(final Attributes attrs) throws SAXException {
	textBuffer.setLength(0);
		
}// doTitleStart

// jnlp/information/vendor

protected void doVendorEnd() throws SAXException {
	this.vendor = text();
}// doVendorEnd

protected void doVendorStart(final Attributes attrs) throws SAXException  {
	textBuffer.setLength(0);
}// doVendorStart

/**
 * Returns null until an application-desc element has been parsed.
 */
Descriptor getDescriptor() { return this.descriptor; }

private URL toURL(final String href) throws SAXException {
	URL url = null;
		
	if (href != null)
		try {// attribute
			// When a spec exists, the href is resolved against its codebase; new URL with a null
			// context parses the href as an absolute URL. A null href yields a null URL.
			url = spec != null ? new URL(spec.getCodebase(), href) : new URL(href);
		} catch (final MalformedURLException e) {
			throw new SAXException(e.getMessage());
		}// try

	return url;
}// toURL

}// JNLPContentHandler
