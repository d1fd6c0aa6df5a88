/*
 * Fetches a keystore over HTTP into the application home directory only when the server's
 * Last-Modified time is newer than the local copy. A HEAD request supplies that time first, then
 * the body is streamed in 1024-byte chunks into a side file that is renamed over the keystore, and
 * the finally block closes both streams and removes any leftover side file. main wraps the
 * download for command-line use.
 */
package com.caldazo.jnlp.support;

import com.caldazo.jnlp.JNLPConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class KeystoreDownloader {
    
    private static final String HTTP_HEAD_REQ = "HEAD";
    
    private KeystoreDownloader() {}
    
    public static void downloadKeystoreFile(String urlString, String filename) throws IOException {
        
        InputStream in = null;
        FileOutputStream out = null;
        File part = null;
        byte[] buffer = new byte[1024];
        
        if (urlString == null || urlString.length() == 0 || filename == null || filename.length() == 0)
            throw new IllegalArgumentException("No URL/Filename specified");
        
        try {
        
            URL url = new URL(urlString);

            final long remoteFileTs = getRemoteFileTimestamp(url);
            
            // getLastModified yields 0 when the response has no Last-Modified header, and that
            // case is treated as a missing file.
            if (remoteFileTs == 0)
                throw new IOException("Keystore file does not exist on host.");
            
            final File jnlpDir = JNLPConfig.getHomeDir();
            
            // mkdir creates only the last path element, so it succeeds only when the home
            // directory's parent already exists.
            if (!jnlpDir.exists())
                jnlpDir.mkdir();

            final String path = JNLPConfig.getHomePath();

            File file = new File(path, filename);
            if (file.exists()) {
                final long localFileTs = file.lastModified();
                // Example: a remote time of 1000 ms against a local 900 ms downloads; a local time
                // of 1000 or more returns before the body is read.
                if (remoteFileTs > localFileTs) {
                    // Keystore was updated recently, download file
                }
                else {
                    // File already exists and is up-to-date
                    return;
                }
            }
            
            in = url.openStream();
            // The download goes to a file of its own that replaces the keystore only once it is
            // complete, so an error from here on leaves the keystore as it was.
            part = new File(path, filename + ".part");
            out = new FileOutputStream(part);
            
            boolean noRemotefile = true;
            while (true) {
                
                int n = in.read(buffer, 0, buffer.length);
                
                if (n == -1) {
                    // A zero-byte body is treated as a failure.
                    if (noRemotefile)
                        throw new IOException("Keystore file is empty.");
                    out.flush();
                    break;
                }
                
                noRemotefile = false;
                
                out.write(buffer, 0, n);
            }
            out.close();
            // Deleting first clears the target, since File.renameTo does not reliably replace an
            // existing file on every platform.
            file.delete();
            if (!part.renameTo(file))
                throw new IOException("Could not replace " + file);
            
        }
        finally {
            if (in != null) { try { in.close(); } catch (Exception e) {} }
            if (out != null) { try { out.close(); } catch (Exception e) {} }
            // After a successful rename the side file no longer exists, so this delete only
            // matters when an exception left it behind.
            if (part != null) part.delete();
        }
        
    }

    private static long getRemoteFileTimestamp(URL url) throws IOException {
        HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();
        httpConnection.setRequestMethod(HTTP_HEAD_REQ);
        httpConnection.connect();
        // Any status other than 200 becomes an IOException carrying the server's reason phrase.
        if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException(httpConnection.getResponseMessage());
        }
        return httpConnection.getLastModified();
    }

    public static void main(String[] args) {
        // Exit status 1 means a wrong argument count and -1 a failed download, which is also
        // printed as a stack trace.
        if (args.length != 2) {
            System.out.println("ERROR: 2 args only");
            System.exit(1);
        }
        try {
            downloadKeystoreFile(args[0], args[1]);
            System.out.println("OK");
        }
        catch (Throwable t) {
            System.out.println("ERROR: " + t.toString());
            t.printStackTrace();
            System.exit(-1);
        }
    }
    
}
