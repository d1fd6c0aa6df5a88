/*
 * Checks the keystore download against a local JDK HTTP server that reports one fixed
 * Last-Modified time. A local copy stamped with that time is kept, one a second older is replaced,
 * and an empty or absent remote file ends in an IOException with a set message while the local
 * copy stays. Each test sets the served bytes before downloading, and the handler reads them on
 * every request.
 */
package com.caldazo.jnlp.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.caldazo.jnlp.JNLPConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class KeystoreDownloaderTest {

    private HttpServer server;
    private byte[] content;
    /**
     * 1500000000000 ms is a whole 1500000000 s, so it survives the second-precision HTTP date
     * exactly and can be compared with the file time.
     */
    private final long modified = 1500000000000L;
    /**
     * The downloader is given only this file's name, while the assertions read this full path
     * under the home directory.
     */
    private final File local = new File(JNLPConfig.getHomeDir(), "test.keystore");

    @Before
    public void serve() throws IOException {
        // Port 0 takes a free port, and a backlog of 0 leaves the queue length to the system
        // default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/keystore", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // The US locale keeps day and month names in English, as HTTP dates require.
                SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                exchange.getResponseHeaders().set("Last-Modified", format.format(new Date(modified)));
                boolean head = exchange.getRequestMethod().equals("HEAD");
                // For the JDK server -1 means no body, while 0 would mean a chunked body of
                // unknown length, so HEAD and empty content both need -1.
                exchange.sendResponseHeaders(200, head || content.length == 0 ? -1 : content.length);
                if (!head) exchange.getResponseBody().write(content);
                exchange.close();
            }
        });
        server.start();
        // Deleting here keeps a file left by an earlier run from affecting the next test.
        local.delete();
    }

    @After
    public void stop() {
        // A delay of 0 closes the server at once without waiting for open exchanges.
        server.stop(0);
    }

    private void download(String path) throws IOException {
        KeystoreDownloader.downloadKeystoreFile("http://localhost:" + server.getAddress().getPort() + path,
                local.getName());
    }

    private String localContent() throws IOException {
        return new String(Files.readAllBytes(local.toPath()), "UTF-8");
    }

    @Test
    public void newerKeystoreIsDownloadedAndUnchangedOneKept() throws IOException {
        content = "remote".getBytes("UTF-8");
        FileOutputStream out = new FileOutputStream(local);
        out.write("local".getBytes("UTF-8"));
        out.close();
        // A local time equal to the served Last-Modified means the remote copy is not newer, so
        // "local" must remain.
        local.setLastModified(modified);
        download("/keystore");
        assertEquals("local", localContent());

        // One second older than the server's time, so the remote bytes must replace the local
        // ones.
        local.setLastModified(modified - 1000);
        download("/keystore");
        assertEquals("remote", localContent());
    }

    @Test
    public void emptyOrMissingKeystoreIsRefusedAndTheLocalOneKept() throws IOException {
        content = new byte[0];
        FileOutputStream out = new FileOutputStream(local);
        out.write("local".getBytes("UTF-8"));
        out.close();
        // The local copy is older, so a download is attempted and meets the zero-length body.
        local.setLastModified(modified - 1000);
        try {
            download("/keystore");
            fail("empty keystore");
        } catch (IOException e) {
            assertEquals("Keystore file is empty.", e.getMessage());
        }
        assertEquals("local", localContent());
        try {
            // No context matches this path, so the JDK server answers 404 and the error message is
            // expected to be its reason phrase.
            download("/missing");
            fail("missing keystore");
        } catch (IOException e) {
            assertEquals("Not Found", e.getMessage());
        }
    }
}
