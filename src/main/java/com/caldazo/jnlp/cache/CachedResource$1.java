/*
 * Empty package-private class that declares no fields or methods.
 */
package com.caldazo.jnlp.cache;

class CachedResource$1 {}
