package com.caldazo.jnlp.cache;

/**
 * The cache exception.<br>
 * 
 */
final class CacheException extends RuntimeException {

 /**
  * Unchecked, so callers are not forced to declare or catch it.
  */
 private static final long serialVersionUID = -3470704479009561969L;

 /**
  * Instantiates a new cache exception.
  * 
  * @param message
  *            the message
  */
 public CacheException(String message) {
  super (message);
 }
}
