package com.caldazo.jnlp.cache;

import com.caldazo.jnlp.JNLPAuth;
import com.caldazo.jnlp.JNLPLogger;
import com.caldazo.jnlp.starter.Reference;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URLConnection;

/**
 * Base class for a cached JNLP resource such as a JAR file.<br>
 * 
 */
public abstract class CachedResource {

 /** The "reference" or "key" of the resource. */
 protected final Reference reference;

 /**
  * Manages the information for the resource's transfer status.
  */
 private static final class TransferInfo {

  private long contentLength = 0;

  private long startTime = 0;

  private long transferAmount = 0;

  private int transferRate = 0;

  /**
   * Leaves startTime alone; init sets it again before the next transfer.
   */
  void clear() {
   contentLength = 0;
   transferAmount = 0;
   transferRate = 0;
  }

  void init(long contentLength) {
   startTime = System.currentTimeMillis();
   this.contentLength = contentLength;
   transferAmount = 0;
   transferRate = 0;
  }

  void update(int read) {
   // Whole seconds only; a transfer of 1.9 s counts as 1 s.
   int secs = (int) ((System.currentTimeMillis() - startTime) / 1000);

   // Avoids division by zero in the first second, so 5000 bytes read in 0.4 s report a rate of
   // 5000 bytes/second.
   if (secs == 0) secs = 1;
   transferAmount += read;
   // Cumulative average since init, not the rate of the latest read.
   transferRate = (int) (transferAmount / secs);
  }
 }

 /**
  * Actual length of the resource in bytes, as received when it was last
  * fetched.
  */
 protected long actualLength = 0;

 /**
  * Stores the time stamp of the resource when it was last fetched.
  */
 protected long lastModified = 0;

 protected final TransferInfo stats = new TransferInfo();

 /** Creates a new instance. */
 protected CachedResource(Reference reference) {
  this.reference = reference;
 }

 /**
  * Returns the expected length of this resource in bytes, as returned by the
  * server. If the server does not return this value, then returns 0.
  */
 public long expectedLength() {
  return stats.contentLength;
 }

 /**
  * Returns the time stamp of when this resource was last fetched.
  */
 public long getLastModified() {
  return lastModified;
 }

 /**
  * Returns the reference for this resource.
  */
 public Reference getReference() {
  return reference;
 }

 /**
  * Returns the actual length of the resource, in bytes. The actual length is
  * stored when the resource is last fetched, and represents the amount of data
  * actually received, which is not necessarily the expected length.
  */
 public long length() {
  return actualLength;
 }

 /**
  * Returns an input stream on the cached copy of this resource.
  */
 public abstract InputStream openCacheInputStream()
  throws IOException;

 /**
  * Returns the amount of data transferred so far for this resource. This value
  * is periodically updated as data is received over the network.
  */
 public long transferAmount() {
  return stats.transferAmount;
 }

 /**
  * Returns the current transfer rate in bytes/second for this resource. This
  * value is periodically updated as data is received over the network.
  */
 public int transferRate() {
  return stats.transferRate;
 }

 /**
  * Updates the resource from an input stream on the URL, only if modifications
  * to the remote resource have been more recent than modifications to the local
  * copy.
  * 
  * @return true if a new version was fetched.
  */
 public boolean update() {
  long remoteLastModified = getRemoteLastModified();

  JNLPLogger.trace("Time stamp for " + reference.getURL() //$NON-NLS-1$
   + ":" + remoteLastModified //$NON-NLS-1$
   + "/" + lastModified); //$NON-NLS-1$

  // A zero on either side means the time stamp is unknown, so the resource is fetched again rather
  // than trusted.
  if ((0 != lastModified) && (0 != remoteLastModified)
   && (remoteLastModified <= lastModified)) {
   return false;
  }
  JNLPLogger.trace("Updating " + reference.getURL()); //$NON-NLS-1$
  boolean aborted = false;

  // Serialises downloads of the same reference so two threads never write the same cache file at
  // once.
  synchronized (reference) {
   InputStream in = null;
   OutputStream out = null;
   URLConnection uc = null;

   try {
    uc = reference.getURL().openConnection();
    if (uc instanceof HttpURLConnection) {
     HttpURLConnection huc = (HttpURLConnection) uc;

     huc.setRequestProperty("Connection", "Keep-Alive"); //$NON-NLS-1$ //$NON-NLS-2$

     // Only send authorization over secure connects
     if (JNLPAuth.isSecureURL(reference.getURL())) {
      huc.setRequestProperty("Authorization", //$NON-NLS-1$
       JNLPAuth.getAuthHeader());
     }

     // Check if 400 level or higher.
     checkResponse(huc);

     // Forces the response to be read before getInputStream, after checkResponse has already
     // rejected codes of 400 and above.
     huc.getResponseMessage();
    }

    // Provisional value from the GET response; replaced below once the body has been fully copied.
    lastModified = uc.getLastModified();

    in = uc.getInputStream();
    out = openCacheOutputStream();

    byte[] buffer = new byte[1024];
    boolean done = false;

    // getContentLength returns -1 when the server sends no length, so expectedLength can be -1 as
    // well as 0.
    stats.init(uc.getContentLength());
    JNLPLogger.trace("Expected Size:" + stats.contentLength); //$NON-NLS-1$
    while (!done && !aborted) {
     int n;

     if ((n = in.read(buffer)) != -1) {
      out.write(buffer, 0, n);
      stats.update(n);
     } else {
      done = true;
     }
    }

    // Keeps the time stamp from the earlier HEAD request so the next update compares like with
    // like.
    lastModified = remoteLastModified;
   } catch (IOException ioe) {
    JNLPLogger.error(ioe);
    JNLPLogger.fatal("Could not access server resource " //$NON-NLS-1$
     + reference.getURL() + "\n" + "Reason: " //$NON-NLS-1$ //$NON-NLS-2$
     + ioe.getMessage() + "\n" + "Error Code: 40"); //$NON-NLS-1$ //$NON-NLS-2$

    aborted = true;
   } catch (Exception e) {
    JNLPLogger.error(e);
    JNLPLogger.fatal("Could not access server resource " //$NON-NLS-1$
     + reference.getURL() + "\n" + "Error Code: 40"); //$NON-NLS-1$ //$NON-NLS-2$

    aborted = true;
   } finally {
    if (out != null) {
     try {
      out.close();
     } catch (IOException ioe) {
      JNLPLogger.error(ioe);
      aborted = true;
     }
    }
    if (in != null) {
     try {
      in.close();
     } catch (IOException ioe) {
     }
    }
   }

   // Runs even after a failure, then clear() resets it to 0 when aborted.
   actualLength = stats.transferAmount;
   JNLPLogger.trace("Actual Size:" + actualLength); //$NON-NLS-1$

   if (aborted) {
    clear();
   }
  }
  // Also true after an aborted transfer; callers see an attempt was made, not that it succeeded.
  return true;
 }

 private void checkResponse(HttpURLConnection huc)
  throws IOException {

  int response = huc.getResponseCode();

  // 401 and 403 are tested before the general 400 check so they get their own messages.
  if (response == 401) {
   JNLPLogger.trace("HTTP Error code " + response); //$NON-NLS-1$
   throw new IOException( "The user is not authorised to access " //$NON-NLS-1$
    + "the service." ); //$NON-NLS-1$
  }

  if (response == 403) {
   JNLPLogger.trace("HTTP Error code " + response); //$NON-NLS-1$
   throw new IOException( "The user does not have the " //$NON-NLS-1$
    + "necessary credentials." ); //$NON-NLS-1$
  }

  if (response >= 400) {
   JNLPLogger.trace("HTTP Error code " + response); //$NON-NLS-1$
   throw new IOException( "Cannot access information. " //$NON-NLS-1$
    + "HTTP Error Code: " + response //$NON-NLS-1$
    + ". ResponseMessage:" //$NON-NLS-1$
    + huc.getResponseMessage() );
  }
 }

 /**
  * Resets the state so the next update fetches the resource again.
  */
 protected void clear() {
  stats.clear();
  lastModified = 0;
  actualLength = 0;
 }

 /**
  * Compares this object with the specified object for equality. Returns true if
  * this object shares the same reference as the other object.
  */
 public boolean equals(Object other) {
  return other instanceof CachedResource
   && reference.equals(((CachedResource) other).reference);
 }

 /**
  * Returns name of the file that is used to store this resource in the cache
  */
 public abstract String resourceCacheName();

 /**
  * Returns a hash code for this object. Returns the hash code of the resource's
  * reference.
  */
 public int hashCode() {
  return reference.hashCode();
 }

 /**
  * Returns an output stream on this resource.
  */
 protected abstract OutputStream openCacheOutputStream()
  throws IOException;

 /*
  * fetches the last modified time of the remote resource.
  */
 private long getRemoteLastModified() {

  // Local files are read from disk; no connection is opened.
  if ("file".equals(reference.getURL().getProtocol())) { //$NON-NLS-1$
   return (new File(reference.getURL().getPath()))
    .lastModified();
  }

  URLConnection uc = null;
  long remoteLastModified = 0;

  try {
   uc = reference.getURL().openConnection();
   if (uc instanceof HttpURLConnection) {
    HttpURLConnection huc = (HttpURLConnection) uc;

    try {
     huc.setRequestMethod("HEAD"); //$NON-NLS-1$
     huc.setRequestProperty("Connection", "Keep-Alive"); //$NON-NLS-1$ //$NON-NLS-2$
    } catch (ProtocolException ex) {
     JNLPLogger.error(ex);
    }

    String compatible = System.getProperty(
     "com.caldazo.jnlp.compatible", "false"); //$NON-NLS-1$ //$NON-NLS-2$

    // Credentials go with the HEAD request only when the compatible system property is true and
    // the URL is secure.
    if (Boolean.valueOf(compatible).booleanValue()
     && (JNLPAuth.isSecureURL(reference.getURL()))) {
      huc.setRequestProperty("Authorization", //$NON-NLS-1$
       JNLPAuth.getAuthHeader());
    }
    // An error response is logged here, not thrown to the caller.
    checkResponse(huc);
   }
  } catch (Exception e) {
   JNLPLogger.error(e);
  } finally {
   if (null != uc) {
    // Read in finally so a time stamp is still returned after a logged error; 0 when unavailable.
    remoteLastModified = uc.getLastModified();
   }
  }
  return remoteLastModified;
 }
}
