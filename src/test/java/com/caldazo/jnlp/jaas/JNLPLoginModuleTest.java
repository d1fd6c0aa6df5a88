/*
 * Runs a JAAS login through the module with options loaded from the stub server's auth
 * configuration. A good password adds one X.500 principal with the directory's full name and
 * logout removes it; a wrong password fails with the directory's message.
 */
package com.caldazo.jnlp.jaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caldazo.jnlp.JNLPConfig;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.x500.X500Principal;

import org.junit.Test;

import stubserver.StubServer;
import stubserver.TestStub;

public class JNLPLoginModuleTest {

    /**
     * Builds a context from an in-memory configuration holding only this module, as required, and
     * a handler that answers the name callback first and the password second; it relies on that
     * callback order.
     */
    private static LoginContext context(Subject subject, final Properties options, final String password)
            throws Exception {
        return new LoginContext("app", subject, new CallbackHandler() {
            public void handle(Callback[] callbacks) {
                ((NameCallback) callbacks[0]).setName("alice");
                ((PasswordCallback) callbacks[1]).setPassword(password.toCharArray());
            }
        }, new Configuration() {
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                // The Properties object is passed as the module options through a raw Map cast.
                return new AppConfigurationEntry[] { new AppConfigurationEntry(JNLPLoginModule.class.getName(),
                        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, (Map) options) };
            }
        });
    }

    @Test
    public void delegatesToTheLdapModuleOfTheApplicationsClassLoader() throws Exception {
        File www = new File(JNLPConfig.getHomeDir(), "www");
        StubServer server = TestStub.start(www);
        try {
            Properties options = new Properties();
            FileInputStream in = new FileInputStream(TestStub.authConf(server, www, false));
            options.load(in);
            in.close();
            // The module delegates to the LDAP module found through this loader, so the test hands
            // it its own context loader before any login.
            JNLPLoginModule.setModuleClassLoader(Thread.currentThread().getContextClassLoader());

            Subject subject = new Subject();
            LoginContext context = context(subject, options, "alice123");
            context.login();
            assertEquals(1, subject.getPrincipals().size());
            assertTrue(subject.getPrincipals().contains(new X500Principal("uid=alice,ou=users,dc=example,dc=com")));
            context.logout();
            // Logout removes the principal that login added to the same subject.
            assertEquals(0, subject.getPrincipals().size());

            try {
                // A fresh subject and context; the failure surfaces as FailedLoginException
                // carrying the server's result text.
                context(new Subject(), options, "wrong").login();
                fail("wrong password");
            } catch (FailedLoginException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("Invalid credentials"));
            }
        } finally {
            server.stop();
        }
    }
}
