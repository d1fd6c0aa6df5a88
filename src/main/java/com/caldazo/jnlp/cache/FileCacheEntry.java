package com.caldazo.jnlp.cache;

import com.caldazo.jnlp.JNLPConfig;
import com.caldazo.jnlp.JNLPLogger;
import com.caldazo.jnlp.starter.Descriptor;
import com.caldazo.jnlp.starter.Information;
import com.caldazo.jnlp.starter.LibraryReference;
import com.caldazo.jnlp.starter.Reference;
import com.caldazo.jnlp.starter.Resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * The cache folder of one application: its resource and library folders and the entry file that
 * records what was fetched, and when.<br>
 * 
 */
public final class FileCacheEntry extends CacheEntry {

 private final File resourceDir;

 private final File libraryDir;

 private final File entryFile;

 private final Descriptor descriptor;

 /**
  * What the entry file lists, keyed by URL.
  */
 private final Map resources = new LinkedHashMap();

 /**
  * Built on the first setClassLoader call and reused after that.
  */
 private URLClassLoader classLoader = null;

 /**
  * An entry to read only, as the cache viewer does.
  */
 public FileCacheEntry(File dir) {
  // Without a descriptor only read and the folder getters work; establish, write and
  // setClassLoader all use the descriptor.
  this(dir, null);
 }

 FileCacheEntry(File dir, Descriptor descriptor) {
  this.resourceDir = new File(dir, JNLPConfig.getResourcePath());
  this.libraryDir = new File(dir, JNLPConfig.getLibraryPath());
  this.entryFile = new File(dir, JNLPConfig.getEntryFileName());
  this.descriptor = descriptor;
 }

 public File getResourceDir() {
  return resourceDir;
 }

 public File getLibraryDir() {
  return libraryDir;
 }

 /**
  * Reads the entry file; a missing or broken one lists nothing.
  * 
  * @return the {@link CachedResource}s it lists, keyed by URL
  */
 public Map read() {
  Map recorded = new LinkedHashMap();
  if (entryFile.exists()) {
   EntryContentHandler handler = new EntryContentHandler(this);
   try {
    SAXParserFactory.newInstance().newSAXParser().parse(entryFile, handler);
    // Filled only after a full parse, so a broken entry file gives an empty map rather than part
    // of one.
    recorded.putAll(handler.getResources());
   } catch (Exception e) {
    JNLPLogger.error(e);
   }
  }
  return recorded;
 }

 /**
  * Brings every eager jar and native library up to date, keeps the lazy ones already fetched, and
  * writes the entry file.
  */
 synchronized void establish() {
  // Read first so each fetch can start from the modtime recorded last time.
  Map recorded = read();
  Resources res = descriptor.getResources();
  Iterator[] eager = { res.eagerJars(), res.eagerLibs() };
  for (int i = 0; i < eager.length; i++) {
   while (eager[i].hasNext()) {
    fetch((Reference) eager[i].next(), recorded);
   }
  }
  // Lazy jars are not fetched here; one already recorded is carried over so the rewritten entry
  // file keeps it, and one never fetched stays out.
  Iterator[] lazy = { res.lazyJars(), res.lazyLibs() };
  for (int i = 0; i < lazy.length; i++) {
   while (lazy[i].hasNext()) {
    URL url = ((Reference) lazy[i].next()).getURL();
    if (recorded.containsKey(url)) {
     resources.put(url, recorded.get(url));
    }
   }
  }
  // The entry file is written from resources alone, so a resource the descriptor no longer names
  // drops out of it.
  write();
 }

 /**
  * Updates one resource from the modtime recorded for it; a native library's jar that was fetched
  * is unpacked into the library folder.
  */
 private synchronized void fetch(Reference ref, Map recorded) {
  CachedResource old = (CachedResource) recorded.get(ref.getURL());
  // A resource with no record starts from modtime 0.
  CachedResource res = new FileCachedResource(ref, old != null ? old
   .getLastModified() : 0, resourceDir, libraryDir);
  // Only a library jar that update fetched again is unpacked; an unchanged one keeps the files
  // unpacked earlier.
  if (res.update() && ref instanceof LibraryReference) {
   extract(res);
  }
  // Put even when nothing was fetched, so write lists every eager resource.
  resources.put(ref.getURL(), res);
 }

 private void extract(CachedResource lib) {
  libraryDir.mkdirs();
  ZipInputStream in = null;
  try {
   in = new ZipInputStream(lib.openCacheInputStream());
   for (ZipEntry ze = in.getNextEntry(); ze != null; ze = in.getNextEntry()) {
    // Entries are flattened to their last path segment, so "dir/libhello.so" becomes
    // "libhello.so"; two entries with the same last segment overwrite each other and the later one
    // wins.
    String name = unpackedName(ze);
    if (name == null) {
     continue;
    }
    OutputStream out = new FileOutputStream(new File(libraryDir, name));
    try {
     // copy reads only the current entry, since ZipInputStream reports end of stream at the end of
     // each entry.
     copy(in, out);
    } finally {
     out.close();
    }
   }
  } catch (IOException e) {
   JNLPLogger.error(e);
   // Any read or write error while unpacking is fatal.
   JNLPLogger.fatal("Could not extract native library " //$NON-NLS-1$
    + lib.getReference().getURL() + "\nReason: " + e.getMessage()); //$NON-NLS-1$
  } finally {
   if (in != null) {
    try {
     in.close();
    } catch (IOException e) {
    }
   }
  }
 }

 /**
  * The name a native library's jar entry is unpacked under, the last segment of its path; null for
  * a folder or the jar's META-INF, which are not unpacked.
  */
 public static String unpackedName(ZipEntry ze) {
  String name = ze.getName();
  // "lib/x86/libhello.so" gives "libhello.so", "META-INF/MANIFEST.MF" gives null, and a name with
  // no slash is kept whole.
  return ze.isDirectory() || name.startsWith("META-INF/") ? null : name //$NON-NLS-1$
   .substring(name.lastIndexOf('/') + 1);
 }

 private static void copy(InputStream in, OutputStream out) throws IOException {
  byte[] buffer = new byte[4096];
  for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
   out.write(buffer, 0, n);
  }
 }

 private synchronized void write() {
  Information info = descriptor.getInformation();
  StringBuffer buf = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<entry>\n"); //$NON-NLS-1$
  appendMeta(buf, "title", info.getDefaultTitle()); //$NON-NLS-1$
  appendMeta(buf, "vendor", info.getDefaultVendor()); //$NON-NLS-1$
  appendMeta(buf, "source", descriptor.getSource().getURL().toString()); //$NON-NLS-1$
  for (Iterator it = resources.values().iterator(); it.hasNext();) {
   CachedResource res = (CachedResource) it.next();
   // The element name records the kind, so a later read can tell libraries from other resources.
   buf.append(res.getReference() instanceof LibraryReference ? "<nativelib" : "<resource"); //$NON-NLS-1$ //$NON-NLS-2$
   buf.append(" href=\"").append(escape(res.getReference().getURL().toString())); //$NON-NLS-1$
   buf.append("\" modtime=\"").append(res.getLastModified()).append("\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$
  }
  buf.append("</entry>\n"); //$NON-NLS-1$
  // Creates the application folder when nothing has been written to it yet.
  entryFile.getParentFile().mkdirs();
  Writer out = null;
  try {
   out = new OutputStreamWriter(new FileOutputStream(entryFile), "UTF-8"); //$NON-NLS-1$
   out.write(buf.toString());
  } catch (IOException e) {
   JNLPLogger.error(e);
   JNLPLogger.fatal("Could not write cache entry " + entryFile //$NON-NLS-1$
    + "\nReason: " + e.getMessage()); //$NON-NLS-1$
  } finally {
   if (out != null) {
    try {
     out.close();
    } catch (IOException e) {
    }
   }
  }
 }

 private static void appendMeta(StringBuffer buf, String name, String value) {
  buf.append("<meta name=\"").append(name).append("\">"); //$NON-NLS-1$ //$NON-NLS-2$
  buf.append(escape(value)).append("</meta>\n"); //$NON-NLS-1$
 }

 private static String escape(String text) {
  // "&" is replaced first so the entities added after it are not escaped twice; null becomes an
  // empty string.
  return text == null ? "" : text.replaceAll("&", "&amp;").replaceAll("<", "&lt;") //$NON-NLS-1$
   .replaceAll(">", "&gt;").replaceAll("\"", "&quot;"); //$NON-NLS-1$
 }

 /**
  * Makes, once, the class loader over the cached jars, the main jar first.
  */
 public synchronized void setClassLoader() {
  // Built once; later calls only install it again on the calling thread.
  if (classLoader == null) {
   Resources res = descriptor.getResources();
   List urls = new ArrayList();
   // The main jar comes first, so its classes win over same-named classes in the other jars; the
   // contains check keeps a URL from being listed twice.
   urls.add(localURL(res.getMainJar()));
   for (Iterator it = res.eagerJars(); it.hasNext();) {
    URL url = localURL((Reference) it.next());
    if (!urls.contains(url)) {
     urls.add(url);
    }
   }
   classLoader = new EntryClassLoader((URL[]) urls.toArray(new URL[urls.size()]));
  }
  Thread.currentThread().setContextClassLoader(classLoader);
 }

 /**
  * The cached file of a jar, fetched first when it is not cached yet.
  */
 private synchronized URL localURL(Reference ref) {
  // A jar not yet in resources is fetched, and the entry file rewritten, before its local URL is
  // taken.
  if (!resources.containsKey(ref.getURL())) {
   fetch(ref, resources);
   write();
  }
  CachedResource res = (CachedResource) resources.get(ref.getURL());
  try {
   return new File(resourceDir, res.resourceCacheName()).toURI().toURL();
  } catch (MalformedURLException e) {
   throw new CacheError(e.getMessage());
  }
 }

 /**
  * Finds native libraries in the library folder, and fetches the lazy jars the first time a class
  * or resource is not found in the jars it has.
  */
 private final class EntryClassLoader extends URLClassLoader {

  private boolean lazyFetched = false;

  EntryClassLoader(URL[] urls) {
   // The parent is the launcher's own loader, which is asked before the cached jars.
   super(urls, FileCacheEntry.class.getClassLoader());
  }

  protected Class findClass(String name) throws ClassNotFoundException {
   try {
    return super.findClass(name);
   } catch (ClassNotFoundException e) {
    // Only the first miss fetches the lazy jars; every later miss throws right away.
    if (!fetchLazy()) {
     throw e;
    }
    return super.findClass(name);
   }
  }

  public URL findResource(String name) {
   URL url = super.findResource(name);
   // Still null when the one lazy fetch is already used or did not find the resource.
   return url != null || !fetchLazy() ? url : super.findResource(name);
  }

  protected String findLibrary(String libname) {
   // mapLibraryName gives the platform file name, such as libhello.so for "hello" on Linux; null
   // lets the VM search its usual library path.
   File lib = new File(libraryDir, System.mapLibraryName(libname));
   return lib.exists() ? lib.getAbsolutePath() : null;
  }

  private synchronized boolean fetchLazy() {
   if (lazyFetched) {
    return false;
   }
   // Set before fetching, so the lazy jars are fetched at most once, even when a fetch fails.
   lazyFetched = true;
   for (Iterator it = descriptor.getResources().lazyJars(); it.hasNext();) {
    Reference ref = (Reference) it.next();
    fetch(ref, resources);
    addURL(localURL(ref));
   }
   write();
   return true;
  }
 }
}
