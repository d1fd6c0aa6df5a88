/*
 * Runs the cache against an in-process HTTP server that serves three small jars with a set
 * Last-Modified date. The server counts GET requests per path, so the tests can tell a real
 * download from a header check. The descriptor helper parses a JNLP with an eager main jar, a lazy
 * jar and a native library. The tests then check three things: eager resources are recorded and
 * fetched again only when the served date changes; a copy whose write fails is left with modtime
 * zero; and the context class loader fetches lazy jars on the first miss and finds unpacked native
 * libraries.
 */
package com.caldazo.jnlp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.caldazo.jnlp.cache.Cache;
import com.caldazo.jnlp.cache.CachedResource;
import com.caldazo.jnlp.cache.FileCacheEntry;
import com.caldazo.jnlp.starter.Descriptor;
import com.caldazo.jnlp.starter.Reference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

public class CacheTest {

    private HttpServer server;
    /** path to { bytes, Long last modified } */
    private final Map files = new HashMap();
    /**
     * GET counts by path. The server's handler thread updates them while the test thread reads
     * them, so both sides lock this map.
     */
    private final Map gets = new HashMap();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File cacheDir;

    @Before
    public void serve() throws IOException {
        cacheDir = folder.getRoot();
        // Port 0 binds a free port, which is read back through getAddress to build every URL.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                Object[] file = (Object[]) files.get(path);
                // HTTP dates carry whole seconds only, so the test modtimes are whole seconds and
                // come back unchanged after parsing.
                SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                exchange.getResponseHeaders().set("Last-Modified", format.format(new Date(((Long) file[1]).longValue())));
                if (exchange.getRequestMethod().equals("HEAD")) {
                    // A HEAD request gets headers only, with -1 meaning no body, and is not
                    // counted as a download.
                    exchange.sendResponseHeaders(200, -1);
                } else {
                    synchronized (gets) {
                        Integer count = (Integer) gets.get(path);
                        gets.put(path, Integer.valueOf(count == null ? 1 : count.intValue() + 1));
                    }
                    byte[] bytes = (byte[]) file[0];
                    exchange.sendResponseHeaders(200, bytes.length);
                    exchange.getResponseBody().write(bytes);
                }
                exchange.close();
            }
        });
        server.start();
        // Each jar holds one entry; the native one is named by System.mapLibraryName, e.g.
        // libhello.so on Linux.
        put("/main.jar", "main.txt", 1500000000000L);
        put("/lazy.jar", "lazy.txt", 1500000000000L);
        put("/native.jar", System.mapLibraryName("hello"), 1500000000000L);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void put(String path, String entry, long modified) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        JarOutputStream jar = new JarOutputStream(bytes);
        // The entry sits under "dir/", so unpacking must drop the folder: "dir/libhello.so"
        // becomes "libhello.so".
        jar.putNextEntry(new ZipEntry("dir/" + entry));
        jar.write(entry.getBytes("UTF-8"));
        jar.close();
        files.put(path, new Object[] { bytes.toByteArray(), Long.valueOf(modified) });
    }

    private int gets(String path) {
        synchronized (gets) {
            Integer count = (Integer) gets.get(path);
            return count == null ? 0 : count.intValue();
        }
    }

    /** Reads a JNLP served by the test server, as the launcher does. */
    private Descriptor descriptor() throws Exception {
        // The trailing slash makes the relative hrefs resolve to /main.jar, /lazy.jar and
        // /native.jar on this server.
        String codebase = "http://localhost:" + server.getAddress().getPort() + "/";
        // The title "App & Co" checks that an ampersand survives the folder name and the entry
        // file's escaping.
        String xml = "<jnlp codebase='" + codebase + "'><information><title>App &amp; Co</title><vendor>Acme</vendor>"
                + "</information><resources><jar href='main.jar'/><jar href='lazy.jar' download='lazy'/>"
                + "<nativelib href='native.jar'/></resources><application-desc main-class='a.Main'/></jnlp>";
        JNLPContentHandler handler = new JNLPContentHandler(new Cache(cacheDir), new URL(codebase + "app.jnlp"));
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
        return handler.getDescriptor();
    }

    @Test
    public void entryIsEstablishedRecordedAndNotFetchedAgainWhileUnchanged() throws Exception {
        descriptor().getCacheEntry();
        File dir = new File(cacheDir, "Acme/App & Co");
        FileCacheEntry entry = new FileCacheEntry(dir);
        assertTrue(new File(entry.getResourceDir(), "main.jar").isFile());
        assertTrue(new File(entry.getLibraryDir(), "native.jar").isFile());
        assertTrue(new File(entry.getLibraryDir(), System.mapLibraryName("hello")).isFile());
        Map recorded = entry.read();
        URL main = new URL("http://localhost:" + server.getAddress().getPort() + "/main.jar");
        assertEquals(1500000000000L, ((CachedResource) recorded.get(main)).getLastModified());
        // Only main.jar and native.jar are recorded; the lazy jar was never downloaded, so it has
        // no record.
        assertEquals(2, recorded.size());
        assertEquals(0, gets("/lazy.jar"));

        // A second establish with unchanged dates must not download anything again, so each count
        // stays at 1.
        descriptor().getCacheEntry();
        assertEquals(1, gets("/main.jar"));
        assertEquals(1, gets("/native.jar"));

        // Moving the served date to 1600000000000L forces exactly one more GET of main.jar, and
        // the entry records the new date.
        put("/main.jar", "main.txt", 1600000000000L);
        descriptor().getCacheEntry();
        assertEquals(2, gets("/main.jar"));
        assertEquals(1600000000000L, ((CachedResource) entry.read().get(main)).getLastModified());
        // The two records have different modtimes yet make a one-element set, so resource equality
        // does not depend on the modtime.
        assertEquals(1, new HashSet(Arrays.asList(new Object[] { recorded.get(main), entry.read().get(main) })).size());
    }

    @Test
    public void copyThatCouldNotBeWrittenIsFetchedAgain() throws Exception {
        URL main = new URL("http://localhost:" + server.getAddress().getPort() + "/main.jar");
        CachedResource resource = new CachedResource(new Reference(main)) {
            public InputStream openCacheInputStream() {
                return null;
            }

            public String resourceCacheName() {
                return "main.jar";
            }

            // Simulates a full disk: the bytes are accepted, but closing the copy fails.
            protected OutputStream openCacheOutputStream() {
                return new ByteArrayOutputStream() {
                    public void close() throws IOException {
                        throw new IOException("No space left on device");
                    }
                };
            }
        };
        // The download ran, so update returns true. The modtime stays 0, so the next establish
        // treats the copy as never fetched and downloads it again.
        assertTrue(resource.update());
        assertEquals(0, resource.getLastModified());
    }

    @Test
    public void classLoaderFetchesLazyJarsOnFirstNeedAndFindsNativeLibraries() throws Exception {
        Descriptor descriptor = descriptor();
        descriptor.getCacheEntry().setClassLoader();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // main.jar is in the loader's starting URLs, so this lookup succeeds without fetching
        // lazy.jar.
        assertNotNull(loader.getResource("dir/main.txt"));
        assertEquals(0, gets("/lazy.jar"));

        // The first miss makes the loader fetch the lazy jars once; the entry then records all
        // three resources.
        assertNotNull(loader.getResource("dir/lazy.txt"));
        assertEquals(1, gets("/lazy.jar"));
        assertEquals(3, new FileCacheEntry(new File(cacheDir, "Acme/App & Co")).read().size());

        // findLibrary is protected, so reflection is used to call it. The expected path assumes
        // the library folder is named "libraries".
        Method findLibrary = ClassLoader.class.getDeclaredMethod("findLibrary", new Class[] { String.class });
        findLibrary.setAccessible(true);
        String library = (String) findLibrary.invoke(loader, new Object[] { "hello" });
        assertEquals(new File(cacheDir, "Acme/App & Co/libraries/" + System.mapLibraryName("hello")).getAbsolutePath(),
                library);
    }
}
