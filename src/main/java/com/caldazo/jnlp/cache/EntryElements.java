/*
 * Declares the four elements of a cache entry document, entry, meta, nativelib and resource, and
 * ties each one to an EntryContentHandler callback. Each element first runs its superclass hook
 * and then casts the handler to EntryContentHandler, so these elements work only with that
 * handler. The static table is built once and is shared by every instance.
 */
package com.caldazo.jnlp.cache;

import com.caldazo.jnlp.support.xml.XmlElement;
import com.caldazo.jnlp.support.xml.XmlElements;
import com.caldazo.jnlp.support.xml.XmlHandler;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A simple <code>Map</code> containing definitions of valid XML elements for
 * the cache entries.
 * 
 */
class EntryElements extends XmlElements {

 /**
  * Its callback resets the handler's collected meta and resources at each entry start.
  */
 private static final XmlElement ENTRY = new XmlElement(
  "entry") { //$NON-NLS-1$
  public void startElement(Attributes atts, XmlHandler src)
   throws SAXException {
   super.startElement(atts, src);
   ((EntryContentHandler) src).doEntryStart(atts);
  }
 };

 /**
  * Needs both hooks: the start records the key and clears the text buffer, and the end stores the
  * text gathered in between.
  */
 private static final XmlElement META = new XmlElement("meta") { //$NON-NLS-1$

  public void endElement(XmlHandler src)
   throws SAXException {
   super.endElement(src);
   ((EntryContentHandler) src).doMetaEnd();
  }

  public void startElement(Attributes atts, XmlHandler src)
   throws SAXException {
   super.startElement(atts, src);
   ((EntryContentHandler) src).doMetaStart(atts);
  }
 };

 /**
  * Adds a library resource to the handler as soon as the start tag is read.
  */
 private static final XmlElement NATIVELIB = new XmlElement(
  "nativelib") { //$NON-NLS-1$
  public void startElement(Attributes atts, XmlHandler src)
   throws SAXException {
   super.startElement(atts, src);
   ((EntryContentHandler) src).doNativeLibStart(atts);
  }
 };

 private static final XmlElement RESOURCE = new XmlElement(
  "resource") { //$NON-NLS-1$
  public void startElement(Attributes atts, XmlHandler src)
   throws SAXException {
   super.startElement(atts, src);
   ((EntryContentHandler) src).doResourceStart(atts);
  }
 };

 /**
  * Keyed by element name, because the static block below fills it through getName().
  */
 private static final Map ELEMENTS = new HashMap();

 static {
  ELEMENTS.put(ENTRY.getName(), ENTRY);
  ELEMENTS.put(META.getName(), META);
  ELEMENTS.put(NATIVELIB.getName(), NATIVELIB);
  ELEMENTS.put(RESOURCE.getName(), RESOURCE);

  // Makes entry the enclosing element of the other three, while entry itself is given no parent.
  META.setParent(ENTRY);
  NATIVELIB.setParent(ENTRY);
  RESOURCE.setParent(ENTRY);
 }

 /**
  * Creates a new instance.
  */
 public EntryElements() {
  super(ELEMENTS);
 }
}
