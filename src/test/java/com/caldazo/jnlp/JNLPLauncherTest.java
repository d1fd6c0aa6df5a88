/*
 * Runs the launcher end to end in child JVMs against a stub web server that serves a freshly
 * compiled probe application and its JNLP. The probe writes its JNLP-supplied property, its
 * argument count and the location it was loaded from into a file named by a system property, and
 * the test polls that file to know the application ran. Launches pass login properties and the
 * server's auth configuration URL. One test registers a client session first and checks that the
 * launcher exits and removes it; another checks the single-instance lock across processes.
 */
package com.caldazo.jnlp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caldazo.jnlp.login.registry.SessionRegistryIdentifier;
import com.caldazo.jnlp.login.registry.SessionRegistryProvider;
import com.unboundid.ldap.sdk.LDAPConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubserver.StubServer;
import stubserver.TestStub;

/**
 * Each launch runs in a JVM of its own, as a user starts it: the lock and the fatal exit are per
 * process.
 */
public class JNLPLauncherTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Gives the class path entry, a jar or classes directory, that the class was loaded from, so
     * the child JVM loads the same builds of these classes.
     */
    private static String location(Class type) throws Exception {
        return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    /**
     * Starts the java of the running JDK with the given class path, options, main class and one
     * argument. The home property passes this JVM's configured home on, so the child uses the
     * cache directory the assertions read. Output and errors are merged into one stream.
     */
    private static Process java(String classPath, List options, String main, String arg) throws Exception {
        List command = new ArrayList(Arrays.asList(new String[] {
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", classPath,
                "-Dcom.caldazo.jnlp.home=" + JNLPConfig.getHomePath() }));
        command.addAll(options);
        command.add(main);
        command.add(arg);
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    /**
     * The application's main class, compiled and jarred here: it writes its property, the number of
     * its arguments and its origin.
     */
    private File applicationJar() throws Exception {
        File src = new File(folder.newFolder("src"), "ProbeApp.java");
        Writer out = new FileWriter(src);
        out.write("package probe; public class ProbeApp { public static void main(String[] args) throws Exception {"
                + " java.io.FileWriter w = new java.io.FileWriter(System.getProperty(\"probe.out\"));"
                + " w.write(System.getProperty(\"probe.message\") + \" \" + args.length + \" \""
                + " + ProbeApp.class.getProtectionDomain().getCodeSource().getLocation()); w.close(); } }");
        out.close();
        File classes = folder.newFolder("classes");
        // A nonzero compiler result means compilation failed and stops the test here.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                new String[] { "--release", "8", "-d", classes.getPath(), src.getPath() }));
        // The jar sits under www/app, the tree the stub server serves, next to the JNLP written
        // later.
        File jar = new File(folder.getRoot(), "www/app/probe.jar");
        jar.getParentFile().mkdirs();
        JarOutputStream zip = new JarOutputStream(new FileOutputStream(jar));
        zip.putNextEntry(new ZipEntry("probe/ProbeApp.class"));
        zip.write(Files.readAllBytes(new File(classes, "probe/ProbeApp.class").toPath()));
        zip.close();
        return jar;
    }

    /** Serves the application's jar and JNLP, with client session management as asked. */
    private StubServer serve(boolean sessions) throws Exception {
        applicationJar();
        File www = new File(folder.getRoot(), "www");
        StubServer server = TestStub.start(www);
        // Sets up the auth configuration under the served tree, with client sessions enabled only
        // when asked.
        TestStub.authConf(server, www, sessions);
        Writer jnlp = new FileWriter(new File(www, "app/probe.jnlp"));
        // The codebase carries the server's port, known only once it has started, so the JNLP is
        // written afterwards; its property is what the probe prints first.
        jnlp.write("<jnlp codebase='http://localhost:" + server.getHttpPort() + "/app'>"
                + "<information><title>Probe</title><vendor>Test</vendor></information>"
                + "<resources><jar href='probe.jar'/><property name='probe.message' value='from-jnlp'/>"
                + "</resources><application-desc main-class='probe.ProbeApp'/></jnlp>");
        jnlp.close();
        return server;
    }

    private Process start(StubServer server, File output, Class main) throws Exception {
        String base = "http://localhost:" + server.getHttpPort() + "/";
        // The class path adds the LDAP SDK's location and this test's classes, so the launcher can
        // log in against the stub directory and RegisteredLaunch can serve as the main class.
        return java(location(JNLPLauncher.class) + File.pathSeparator + location(LDAPConnection.class)
                + File.pathSeparator + location(JNLPLauncherTest.class),
                Arrays.asList(new String[] { "-Dcom.caldazo.security.principal=alice",
                        "-Dcom.caldazo.security.credentials=alice123",
                        "-Dcom.caldazo.security.auth.conf=" + base + "auth/auth.properties",
                        "-Dprobe.out=" + output.getPath() }),
                main.getName(), base + "app/probe.jnlp");
    }

    /** Launches, waits for the application's output, then ends the launcher. */
    private String launch(StubServer server, File output) throws Exception {
        Process launcher = start(server, output, JNLPLauncher.class);
        try {
            // Polls every 100 ms for at most 600 rounds, about a minute, until the probe has
            // written something.
            for (int i = 0; i < 600 && output.length() == 0; i++) Thread.sleep(100);
            assertTrue("the application wrote nothing", output.length() > 0);
            return new String(Files.readAllBytes(output.toPath()), "UTF-8");
        } finally {
            // The launcher is killed and waited for in every case, so no child JVM outlives the
            // launch.
            launcher.destroyForcibly().waitFor();
        }
    }

    @Test
    public void launchRunsTheApplicationFromTheCacheAndFindsItUpToDateNextTime() throws Exception {
        StubServer server = serve(false);
        try {
            // The cache path runs vendor, then title, then a resources directory, taken from the
            // served JNLP's information block.
            File cached = new File(JNLPConfig.getCacheDir(), "Test/Probe/resources/probe.jar");
            File output = new File(folder.getRoot(), "out.txt");

            // Zero arguments reach the application, and its class was loaded from the cached jar,
            // not from the server URL.
            assertEquals("from-jnlp 0 " + cached.toURI().toURL(), launch(server, output));
            long fetched = cached.lastModified();
            output.delete();
            assertEquals("from-jnlp 0 " + cached.toURI().toURL(), launch(server, output));
            // An unchanged last-modified time shows the second launch kept the cached jar instead
            // of fetching it again.
            assertEquals(fetched, cached.lastModified());
        } finally {
            server.stop();
        }
    }

    @Test
    public void launcherWithASessionEndsAndUnregistersWhenTheApplicationReturns() throws Exception {
        StubServer server = serve(true);
        try {
            File output = new File(folder.getRoot(), "out.txt");
            Process launcher = start(server, output, RegisteredLaunch.class);
            try {
                // Waits at most 60 seconds; a launcher still running by then fails the test.
                assertTrue("the launcher kept running", launcher.waitFor(60, TimeUnit.SECONDS));
            } finally {
                launcher.destroyForcibly().waitFor();
            }
            assertTrue(output.length() > 0);
            // This JVM points at the same auth configuration so it can query the session registry
            // directly; a new registration that reports not registered shows the launcher removed
            // its session.
            System.setProperty("com.caldazo.security.auth.conf",
                    "http://localhost:" + server.getHttpPort() + "/auth/auth.properties");
            assertFalse(SessionRegistryProvider.registerUser("alice").getIsRegistered());
        } finally {
            server.stop();
        }
    }

    @Test
    public void secondProcessCannotTakeTheLockTheFirstHolds() throws Exception {
        // This JVM takes the lock first; the child runs this class's main with the same name and
        // prints its own lock result, which must be false while this process holds it.
        assertTrue(JNLPLocker.lock("locked-app"));
        Process other = java(location(JNLPLauncher.class) + File.pathSeparator + location(JNLPLauncherTest.class),
                new ArrayList(), JNLPLauncherTest.class.getName(), "locked-app");
        BufferedReader in = new BufferedReader(new InputStreamReader(other.getInputStream()));
        assertEquals("false", in.readLine());
        other.waitFor();
    }

    /** The other process of the lock test. */
    public static void main(String[] args) {
        // Prints the result so the parent can read it from the child's output.
        System.out.println(JNLPLocker.lock(args[0]));
    }

    /** The launcher with the client session registered, as the login dialog leaves it. */
    public static final class RegisteredLaunch {
        public static void main(String[] args) throws Exception {
            // Registering first means the launcher starts with a session to remove once the
            // application ends.
            new SessionRegistryIdentifier(SessionRegistryProvider.registerUser("alice").getId());
            JNLPLauncher.main(args);
        }
    }
}
