package com.caldazo.jnlp.cache;

import com.caldazo.jnlp.starter.LibraryReference;
import com.caldazo.jnlp.starter.Reference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A resource cached as a file: native libraries in the library folder, anything else in the
 * resource folder, named after the last segment of the URL's path.<br>
 * 
 */
final class FileCachedResource extends CachedResource {

 private final File file;

 FileCachedResource(Reference reference, long modtime, File resourceDir,
  File libraryDir) {
  super(reference);
  String path = reference.getURL().getPath();
  this.file = new File(reference instanceof LibraryReference ? libraryDir
   : resourceDir, path.substring(path.lastIndexOf('/') + 1));
  // A file that is gone was never fetched, whatever the entry recorded.
  this.lastModified = file.exists() ? modtime : 0;
  // 0 when the file does not exist.
  this.actualLength = file.length();
 }

 public InputStream openCacheInputStream() throws IOException {
  return new FileInputStream(file);
 }

 protected OutputStream openCacheOutputStream() throws IOException {
  // Creates the folder on the first write.
  file.getParentFile().mkdirs();
  return new FileOutputStream(file);
 }

 public String resourceCacheName() {
  return file.getName();
 }
}
