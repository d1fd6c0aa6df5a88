/*
 * Checks the authentication helper: the Basic header built from the principal and credentials held
 * in system properties, and which URLs count as secure, either by an https scheme or through a
 * configured SOCKS proxy.
 */
package com.caldazo.jnlp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URL;

import org.junit.Test;

public class JNLPAuthTest {

    @Test
    public void basicHeaderCarriesTheLoggedInPrincipal() {
        System.setProperty(JNLPAuth.AUTH_PRINCIPAL, "uid=alice,ou=users");
        // These properties are never cleared, so later tests in this JVM see them set.
        System.setProperty(JNLPAuth.AUTH_CREDENTIALS, "s\u00e9cret");
        assertEquals("Basic dWlkPWFsaWNlLG91PXVzZXJzOnPDqWNyZXQ=", JNLPAuth.getAuthHeader());
    }

    @Test
    public void onlyHttpsOrSocksTunnelsAreSecure() throws Exception {
        assertTrue(JNLPAuth.isSecureURL(new URL("HTTPS://localhost/app.jnlp")));
        assertFalse(JNLPAuth.isSecureURL(new URL("http://localhost/app.jnlp")));
        assertFalse(JNLPAuth.isSecureURL(null));
        // A SOCKS proxy host makes plain http count as secure; the property is cleared in finally
        // so later tests see it unset.
        System.setProperty("socksProxyHost", "localhost");
        try {
            assertTrue(JNLPAuth.isSecureURL(new URL("http://localhost/app.jnlp")));
        } finally {
            System.clearProperty("socksProxyHost");
        }
    }
}
