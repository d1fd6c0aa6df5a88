package stubserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Starts the stub server on free ports for a test, and writes the auth configuration that points
 * the login at its directory.
 */
public final class TestStub {

    private TestStub() {
    }

    public static StubServer start(File www) throws Exception {
        www.mkdirs();
        // Both ports 0 take free ones. The password maximum age is 20 years (630,720,000 s), with
        // warnings from 10 years before it.
        return new StubServer(0, www, 0, new File("stubs/users.ldif"), 20L * 365 * 86400, 10L * 365 * 86400);
    }

    /**
     * Writes www/auth/auth.properties: the project's own settings, the stub's LDAP port, client
     * session management as asked.
     */
    public static File authConf(StubServer server, File www, boolean sessions) throws Exception {
        Properties props = new Properties();
        // The project's settings come from the classpath. A missing resource gives null here, and
        // load then throws.
        InputStream in = TestStub.class.getResourceAsStream("/resources/jnlp/auth.properties");
        props.load(in);
        in.close();
        props.setProperty("com.caldazo.security.auth.server", "ldap://localhost:" + server.getLdapPort());
        props.setProperty("com.caldazo.security.auth.clientsessionmgmt.enabled", String.valueOf(sessions));
        File file = new File(www, "auth/auth.properties");
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        props.store(out, null);
        out.close();
        return file;
    }
}
