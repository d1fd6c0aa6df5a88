/*
 * Stand-in for the maker's web server and directory server, which can't be had. One program:
 *  - HTTP on localhost (NanoHTTPD, since the JDK's server refuses the "//" path that
 *    SessionRegistryProvider derives): the files of a folder (GET and HEAD, with Last-Modified),
 *    and the Session Registry's servlet, speaking the Java-serialized protocol of
 *    SessionRegistryProvider;
 *  - LDAP on localhost: UnboundID's in-memory directory server loaded from an LDIF, answering the
 *    password-policy request control (draft-behera) on a simple bind.
 * Settings (system properties): stub.http.port (8080), stub.ldap.port (10389), stub.www
 * (stubs/www), stub.ldif (stubs/users.ldif), stub.pwd.maxage and stub.pwd.warning (seconds).
 */
package stubserver;

import com.caldazo.jnlp.login.registry.SessionRegistryProvider;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindResult;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.BindResult;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.experimental.DraftBeheraLDAPPasswordPolicy10ErrorType;
import com.unboundid.ldap.sdk.experimental.DraftBeheraLDAPPasswordPolicy10ResponseControl;
import com.unboundid.ldap.sdk.experimental.DraftBeheraLDAPPasswordPolicy10WarningType;
import com.unboundid.util.StaticUtils;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class StubServer {

    static final String PASSWORD_POLICY_OID = "1.3.6.1.4.1.42.2.27.8.5.1";

    private final NanoHTTPD http;
    private final InMemoryDirectoryServer ldap;

    /** Live client sessions: id to user name. */
    private final Map sessions = new HashMap();
    private long lastId = System.currentTimeMillis();

    /**
     * Starts both servers; a port of 0 takes a free one.
     *
     * @param maxAge  password age in seconds past which a bind is refused
     * @param warning seconds before maxAge from which a bind is warned
     */
    public StubServer(int httpPort, final File www, int ldapPort, File ldif, final long maxAge, final long warning)
            throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.setSchema(null);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                InetAddress.getLoopbackAddress(), ldapPort, null));
        config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
            public void processSimpleBindResult(InMemoryInterceptedSimpleBindResult bind) {
                BindResult result = bind.getResult();
                if (result.getResultCode() == ResultCode.INVALID_CREDENTIALS) {
                    // a directory tells no more than this of a refused bind
                    bind.setResult(new BindResult(result.getMessageID(), ResultCode.INVALID_CREDENTIALS,
                            "Invalid credentials", null, null, null));
                } else if (bind.getRequest().hasControl(PASSWORD_POLICY_OID)
                        && result.getResultCode() == ResultCode.SUCCESS) {
                    applyPasswordPolicy(bind, maxAge, warning);
                }
            }
        });
        ldap = new InMemoryDirectoryServer(config);
        ldap.importFromLDIF(true, ldif);
        ldap.startListening();

        http = new NanoHTTPD("localhost", httpPort) {
            public Response serve(IHTTPSession session) {
                String path = session.getUri().replaceAll("/+", "/");
                try {
                    if (path.equals("/SessionRegistry/SessionRegistryServlet")) {
                        return registry(session);
                    }
                    return serveFile(session, new File(www, path));
                } catch (IOException e) {
                    return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.toString());
                }
            }
        };
        http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
    }

    public int getHttpPort() {
        return http.getListeningPort();
    }

    public int getLdapPort() {
        return ldap.getListenPort();
    }

    public void stop() {
        http.stop();
        ldap.shutDown(true);
    }

    /**
     * pwdReset: TRUE gives changeAfterReset; a pwdChangedTime older than maxAge refuses the bind
     * with passwordExpired; within the warning period it warns with timeBeforeExpiration.
     */
    private void applyPasswordPolicy(InMemoryInterceptedSimpleBindResult bind, long maxAge, long warning) {
        BindResult result = bind.getResult();
        Entry entry;
        try {
            entry = ldap.getEntry(bind.getRequest().getBindDN());
        } catch (Exception e) {
            return;
        }
        if (entry == null) {
            return;
        }
        DraftBeheraLDAPPasswordPolicy10ResponseControl control = null;
        ResultCode code = result.getResultCode();
        String message = result.getDiagnosticMessage();
        if ("TRUE".equalsIgnoreCase(entry.getAttributeValue("pwdReset"))) {
            control = new DraftBeheraLDAPPasswordPolicy10ResponseControl(null, -1,
                    DraftBeheraLDAPPasswordPolicy10ErrorType.CHANGE_AFTER_RESET);
        } else if (entry.hasAttribute("pwdChangedTime")) {
            long age;
            try {
                age = (System.currentTimeMillis()
                        - StaticUtils.decodeGeneralizedTime(entry.getAttributeValue("pwdChangedTime")).getTime()) / 1000;
            } catch (Exception e) {
                return;
            }
            if (age > maxAge) {
                control = new DraftBeheraLDAPPasswordPolicy10ResponseControl(null, -1,
                        DraftBeheraLDAPPasswordPolicy10ErrorType.PASSWORD_EXPIRED);
                code = ResultCode.INVALID_CREDENTIALS;
                message = "Password expired";
            } else if (age > maxAge - warning) {
                control = new DraftBeheraLDAPPasswordPolicy10ResponseControl(
                        DraftBeheraLDAPPasswordPolicy10WarningType.TIME_BEFORE_EXPIRATION, (int) (maxAge - age), null);
            }
        }
        if (control != null) {
            bind.setResult(new BindResult(result.getMessageID(), code, message, result.getMatchedDN(),
                    result.getReferralURLs(), new Control[] { control }));
        }
    }

    private static NanoHTTPD.Response serveFile(NanoHTTPD.IHTTPSession session, File file) throws IOException {
        NanoHTTPD.Method method = session.getMethod();
        if (!file.isFile() || file.getPath().contains("..")) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "");
        }
        if (method != NanoHTTPD.Method.GET && method != NanoHTTPD.Method.HEAD) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.METHOD_NOT_ALLOWED,
                    NanoHTTPD.MIME_PLAINTEXT, "");
        }
        String mime = file.getName().endsWith(".jnlp") ? "application/x-java-jnlp-file" : "application/octet-stream";
        NanoHTTPD.Response response = method == NanoHTTPD.Method.HEAD
                ? NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, mime, "")
                : NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, mime, new FileInputStream(file),
                        file.length());
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        response.addHeader("Last-Modified", format.format(new Date(file.lastModified())));
        return response;
    }

    /**
     * Answers one request of SessionRegistryProvider: the request type, then the user name
     * (register, forced logout) or the session id (keep-alive, unregister).
     */
    private NanoHTTPD.Response registry(NanoHTTPD.IHTTPSession session) throws IOException {
        byte[] body = new byte[Integer.parseInt((String) session.getHeaders().get("content-length"))];
        new DataInputStream(session.getInputStream()).readFully(body);
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(body));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        int type = in.readInt();
        synchronized (sessions) {
            if (type == SessionRegistryProvider.REGISTER_USER_REQUEST
                    || type == SessionRegistryProvider.FORCED_LOGOUT_REQUEST) {
                String user;
                try {
                    user = (String) in.readObject();
                } catch (ClassNotFoundException e) {
                    throw new IOException(e.getMessage());
                }
                Long live = null;
                for (Object id : sessions.keySet()) {
                    if (user.equals(sessions.get(id))) {
                        live = (Long) id;
                    }
                }
                if (type == SessionRegistryProvider.REGISTER_USER_REQUEST) {
                    out.writeInt(SessionRegistryProvider.SUCCESS_RESPONSE);
                    out.writeBoolean(live != null);
                    out.writeLong(live != null ? live.longValue() : newSession(user));
                } else {
                    sessions.remove(live);
                    out.writeLong(newSession(user));
                }
            } else if (type == SessionRegistryProvider.KEEP_ALIVE_MSG) {
                out.writeInt(SessionRegistryProvider.SUCCESS_RESPONSE);
                out.writeBoolean(sessions.containsKey(Long.valueOf(in.readLong())));
            } else if (type == SessionRegistryProvider.UNREGISTER_REQUEST) {
                out.writeInt(sessions.remove(Long.valueOf(in.readLong())) != null
                        ? SessionRegistryProvider.SUCCESS_RESPONSE : SessionRegistryProvider.FAIL_RESPONSE);
            } else {
                out.writeInt(SessionRegistryProvider.FAIL_RESPONSE);
            }
        }
        out.close();
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/x-java-serialized-object",
                new ByteArrayInputStream(bytes.toByteArray()), bytes.size());
    }

    private long newSession(String user) {
        sessions.put(Long.valueOf(++lastId), user);
        return lastId;
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(Integer.getInteger("stub.http.port", 8080).intValue(),
                new File(System.getProperty("stub.www", "stubs/www")),
                Integer.getInteger("stub.ldap.port", 10389).intValue(),
                new File(System.getProperty("stub.ldif", "stubs/users.ldif")),
                Long.getLong("stub.pwd.maxage", 20L * 365 * 86400).longValue(),
                Long.getLong("stub.pwd.warning", 10L * 365 * 86400).longValue());
        System.out.println("HTTP on http://localhost:" + server.getHttpPort() + "/, LDAP on ldap://localhost:"
                + server.getLdapPort());
    }
}
