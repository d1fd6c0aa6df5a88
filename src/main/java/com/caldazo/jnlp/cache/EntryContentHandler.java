/*
 * Turns a cache entry's XML into two results. Meta elements become string properties keyed by
 * their name attribute. Resource and nativelib elements become FileCachedResource objects keyed by
 * URL, each built with the owning entry's resource and library directories. Callers read both
 * results through getEntryMeta and getResources.
 */
package com.caldazo.jnlp.cache;

import com.caldazo.jnlp.JNLPLogger;
import com.caldazo.jnlp.starter.LibraryReference;
import com.caldazo.jnlp.starter.Reference;
import com.caldazo.jnlp.support.xml.XmlHandler;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * An XML SAX DefaultHandler that parses a {@link FileCacheEntry} object's entry
 * data.
 * 
 */
class EntryContentHandler extends XmlHandler {

 private final FileCacheEntry entry;

 private Properties meta;

 private Map resMap;

 private String metaKey;

 EntryContentHandler(FileCacheEntry entry) {
  // The EntryElements table ties the element names to the do* callbacks below.
  super(new EntryElements());

  this.entry = entry;
  this.meta = new Properties();
  this.resMap = new HashMap();
 }

 public Properties getEntryMeta() {
  return meta;
 }

 public Map getResources() {
  return resMap;
 }

 /**
  * Starting an entry empties both collections, so the results hold only what the most recent entry
  * element contained.
  */
 public void doEntryStart(Attributes atts)
  throws SAXException {
  meta.clear();
  resMap.clear();
 }

 /**
  * Remembers the key and empties the inherited text buffer, so text() at the matching end yields
  * only this meta element's own content.
  */
 public void doMetaStart(Attributes atts)
  throws SAXException {
  metaKey = atts.getValue("name"); //$NON-NLS-1$
  textBuffer.setLength(0);
 }

 public void doMetaEnd() throws SAXException {
  meta.setProperty(metaKey, text());
 }

 public void doNativeLibStart(Attributes atts)
  throws SAXException {
  // A missing or malformed href or modtime lands in the catch below, which logs the error and
  // skips only this element.
  try {
   Reference ref = new LibraryReference(new URL(
    atts.getValue("href"))); //$NON-NLS-1$

   // Keyed by URL, so a repeated href replaces the resource stored earlier.
   resMap.put(ref.getURL(), new FileCachedResource(ref, Long
    .parseLong(atts.getValue("modtime")), entry //$NON-NLS-1$
    .getResourceDir(), entry.getLibraryDir()));
  } catch (Exception e) {
   JNLPLogger.error(e);
  }
 }

 /**
  * Same steps as doNativeLibStart, except that the URL is wrapped in a plain Reference rather than
  * a LibraryReference.
  */
 public void doResourceStart(Attributes atts)
  throws SAXException {
  try {
   Reference ref = new Reference(new URL(
    atts.getValue("href"))); //$NON-NLS-1$

   resMap.put(ref.getURL(), new FileCachedResource(ref, Long
    .parseLong(atts.getValue("modtime")), entry //$NON-NLS-1$
    .getResourceDir(), entry.getLibraryDir()));
  } catch (Exception e) {
   JNLPLogger.error(e);
  }
 }
}
