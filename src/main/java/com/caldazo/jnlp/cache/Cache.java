package com.caldazo.jnlp.cache;

import com.caldazo.jnlp.starter.Descriptor;
import com.caldazo.jnlp.starter.Information;

import java.io.File;

/**
 * The local cache: one folder per application, named vendor/title after the default information
 * of its descriptor.<br>
 * 
 */
public final class Cache {

 private final File dir;

 public Cache(File dir) {
  this.dir = dir;
 }

 /**
  * Brings the descriptor's resources up to date in its folder and returns the entry.
  */
 public CacheEntry establishEntry(Descriptor descriptor) {
  Information info = descriptor.getInformation();
  // The folder is cacheDir/vendor/title from the default information, so vendor Acme and title
  // "App & Co" give cacheDir/Acme/App & Co for every locale.
  FileCacheEntry entry = new FileCacheEntry(new File(new File(dir, info
   .getDefaultVendor()), info.getDefaultTitle()), descriptor);
  entry.establish();
  return entry;
 }
}
