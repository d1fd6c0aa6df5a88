/*
 * Declares the JNLP element vocabulary for the XML layer. Each XmlElement instance runs its
 * superclass handling and then casts the handler to JNLPContentHandler and calls the matching
 * do... method, so these elements work only with that handler type. A static block registers each
 * element in one shared map under its tag name and records its parent: information, resources and
 * application-desc sit under jnlp, and their children sit under them.
 */
package com.caldazo.jnlp;

import com.caldazo.jnlp.support.xml.XmlElement;
import com.caldazo.jnlp.support.xml.XmlElements;
import com.caldazo.jnlp.support.xml.XmlHandler;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class JNLPElements	extends XmlElements
{	
/**
 * The start callback resets the handler and reads the codebase; the end callback assembles the
 * descriptor, so every child must have been handled before jnlp ends.
 */
private static final XmlElement JNLP = new XmlElement("jnlp")
{
	// [JNLPContentHandler]:
	// 	jnlp
	
	public void startElement(final Attributes attrs, final XmlHandler handler) throws SAXException
	{
		// In every element here, the superclass startElement or endElement runs before the handler
		// callback.
		super.startElement(attrs, handler);		
		((JNLPContentHandler) handler).doJnlpStart(attrs);
	}// check
	
	public void endElement(final XmlHandler handler) throws SAXException
	{
		super.endElement(handler);		
		((JNLPContentHandler) handler).doJnlpEnd();
	}// end
};

/**
 * The start callback clears the per-element state and reads the locale filter; the end callback
 * stores the collected LocaleInfo.
 */
private static final XmlElement INFORMATION = new XmlElement("information")
{
	// [JNLPContentHandler]:
	// 	jnlp/information	[locale]
	
	public void startElement(final Attributes attrs, final XmlHandler handler) throws SAXException
	{
		super.startElement(attrs, handler);		
		((JNLPContentHandler) handler).doInformationStart(attrs);
	}// check
	
	public void endElement(final XmlHandler handler) throws SAXException
	{
		super.endElement(handler);		
		((JNLPContentHandler) handler).doInformationEnd();
	}// end
};
/**
 * Title, vendor and description follow one pattern: the start callback clears the shared text
 * buffer, and the end callback reads the text.
 */
private static final XmlElement TITLE = new XmlElement("title")
{
	// [JNLPContentHandler]:
	// 	jnlp/information/title
	
	public void startElement(final Attributes attrs, final XmlHandler handler) throws SAXException
	{
		super.startElement(attrs, handler);		
		((JNLPContentHandler) handler).doTitleStart(attrs);
	}// check
	
	public void endElement(final XmlHandler handler) throws SAXException
	{
		super.endElement(handler);		
		((JNLPContentHandler) handler).doTitleEnd();
	}// end
};
private static final XmlElement VENDOR = new XmlElement("vendor")
{
	// [JNLPContentHandler]:
	// 	jnlp/information/vendor
	
	public void startElement(final Attributes attrs, final XmlHandler handler) throws SAXException
	{
		super.startElement(attrs, handler);		
		((JNLPContentHandler) handler).doVendorStart(attrs);
	}// check
	
	public void endElement(final XmlHandler handler) throws SAXException
	{
		super.endElement(handler);		
		((JNLPContentHandler) handler).doVendorEnd();
	}// end
};
private static final XmlElement DESCRIPTION = new XmlElement("description")
{
	// [JNLPContentHandler]:
	// 	jnlp/information/description	[kind]
	
	public void startElement(final Attributes attrs, final XmlHandler handler) throws SAXException
	{
		super.startElement(attrs, handler);		
		((JNLPContentHandler) handler).doDescriptionStart(attrs);		
	}// check
	
	public void endElement(final XmlHandler handler) throws SAXException
	{	
		super.endElement(handler);		
		((JNLPContentHandler) handler).doDescriptionEnd();
	}// end
};

/**
 * This element is accepted under information, but it is only traced and nothing is stored.
 */
private static final XmlElement OFFLINE_ALLOWED = new XmlElement("offline-allowed")
{
	// [JNLPContentHandler]:
	// 	jnlp/information/offline-allowed
	
	public void startElement(final Attributes attrs, final XmlHandler handler) throws SAXException
	{
		super.startElement(attrs, handler);
		// The trace is written only when logging is enabled.
		JNLPLogger.trace("Offline attribute ignored");
	}// check
};

/**
 * There is no end callback, so the platform decision made at start stays in force until the next
 * resources or jnlp start.
 */
private static final XmlElement RESOURCE = new XmlElement("resources")
{
	// [JNLPContentHandler]:
	//	jnlp/resources	[arch, os, locale]
	
	public void startElement(final Attributes attrs, final XmlHandler handler) throws SAXException
	{
		super.startElement(attrs, handler);
		((JNLPContentHandler) handler).doResourcesStart(attrs);
	}// check
};

/**
 * jar, property and nativelib act only at start and are kept only while the current resources
 * element is accepted.
 */
private static final XmlElement JAR = new XmlElement("jar")
{
	// [JNLPContentHandler]:
	//	jnlp/resources/jar
	
	public void startElement(final Attributes attrs, final XmlHandler handler) throws SAXException
	{
		super.startElement(attrs, handler);
		((JNLPContentHandler) handler).doJarStart(attrs);
	}// check
};
private static final XmlElement PROPERTY = new XmlElement("property")
{
	// [JNLPContentHandler]:
	//	jnlp/resources/property
	
	public void startElement(final Attributes attrs, final XmlHandler handler) throws SAXException
	{
		super.startElement(attrs, handler);
		((JNLPContentHandler) handler).doPropertyStart(attrs);
	}// check
};
private static final XmlElement NATIVE_LIB = new XmlElement("nativelib")
{
	// [JNLPContentHandler]:
	//	jnlp/resources/nativelib	[href, version, download]
	
	public void startElement(final Attributes attrs, final XmlHandler handler) throws SAXException
	{
		super.startElement(attrs, handler);
		((JNLPContentHandler) handler).doNativeLibStart(attrs);
	}// check
};

/**
 * Creates the descriptor, which doJnlpEnd links up later, so this element must appear inside jnlp.
 */
private static final XmlElement APPLICATION_DESC = new XmlElement("application-desc")
{
	// [JNLPContentHandler]:
	// 	jnlp/application-desc	[main-class]
	
	public void startElement(final Attributes attrs, final XmlHandler handler) throws SAXException
	{
		super.startElement(attrs, handler);
		((JNLPContentHandler) handler).doApplicationDescStart(attrs);
	}// check
};

/**
 * Maps each tag name to its single XmlElement instance; it is shared by every JNLPElements object.
 */
private static final Map ELEMENTS = new HashMap();

static
{// define unique elements and their relations
	ELEMENTS.put(JNLP.getName(), JNLP);
	ELEMENTS.put(INFORMATION.getName(), INFORMATION);
	ELEMENTS.put(RESOURCE.getName(), RESOURCE);
	ELEMENTS.put(APPLICATION_DESC.getName(), APPLICATION_DESC);
	ELEMENTS.put(TITLE.getName(), TITLE);
	ELEMENTS.put(VENDOR.getName(), VENDOR);
	ELEMENTS.put(DESCRIPTION.getName(), DESCRIPTION);
	ELEMENTS.put(OFFLINE_ALLOWED.getName(), OFFLINE_ALLOWED);
	ELEMENTS.put(JAR.getName(), JAR);
	ELEMENTS.put(PROPERTY.getName(), PROPERTY);
	ELEMENTS.put(NATIVE_LIB.getName(), NATIVE_LIB);
	
	// parent relations
	INFORMATION.setParent(JNLP);
	RESOURCE.setParent(JNLP);
	APPLICATION_DESC.setParent(JNLP);
	TITLE.setParent(INFORMATION);
	VENDOR.setParent(INFORMATION);
	DESCRIPTION.setParent(INFORMATION);
	OFFLINE_ALLOWED.setParent(INFORMATION);
	JAR.setParent(RESOURCE);
	PROPERTY.setParent(RESOURCE);
	NATIVE_LIB.setParent(RESOURCE);
	
}// static

/**
 * Every instance hands the same static element map to XmlElements.
 */
public JNLPElements()
{
	super(ELEMENTS);
}// JNLPElements
}// JNLPElements
