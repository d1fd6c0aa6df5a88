package com.caldazo.jnlp.cache;

/**
 * The cache error.<br>
 * 
 */
final class CacheError extends Error {

 /**
  * Error rather than exception, so ordinary catch (Exception) blocks in the cache code do not
  * swallow it.
  */
 private static final long serialVersionUID = 5627692047698483762L;

 /**
  * Instantiates a new cache error.
  * 
  * @param message
  *            the message
  */
 public CacheError(String message) {
  super (message);
 }
}
