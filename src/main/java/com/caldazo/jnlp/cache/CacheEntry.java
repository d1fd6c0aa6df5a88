package com.caldazo.jnlp.cache;

/**
 * The cached copy of one application.<br>
 * 
 */
public abstract class CacheEntry {

 /**
  * Makes the class loader over the cached resources the current thread's context class loader.
  */
 public abstract void setClassLoader();
}
