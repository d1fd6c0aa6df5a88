/*
 * Runs the session-registry client against a stub server started on free ports, checking in turn a
 * first and a repeat registration, keep-alives, a forced logout that replaces the session, and
 * unregistering; a second test times the forced-logout notice.
 */
package com.caldazo.jnlp.login.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caldazo.jnlp.JNLPConfig;

import java.io.File;

import org.junit.Test;

import stubserver.StubServer;
import stubserver.TestStub;

public class SessionRegistryProviderTest {

    @Test
    public void sessionsAreRegisteredKeptAliveForcedOutAndUnregistered() throws Exception {
        // Port 0 for both HTTP and LDAP lets the stub take free ports, so the real HTTP port is
        // known only after start.
        StubServer server = TestStub.start(new File(JNLPConfig.getHomeDir(), "www"));
        try {
            System.setProperty("com.caldazo.security.auth.conf",
                    "http://localhost:" + server.getHttpPort() + "/auth/auth.properties");
            // The stub answers false and a new id for a user with no live session, then true and
            // that same id once one exists.
            RegisteredUserResponse first = SessionRegistryProvider.registerUser("alice");
            assertFalse(first.getIsRegistered());
            RegisteredUserResponse second = SessionRegistryProvider.registerUser("alice");
            assertTrue(second.getIsRegistered());
            assertEquals(first.getId(), second.getId());
            assertTrue(SessionRegistryProvider.sendKeepAliveMessage(first.getId()));

            // The stub drops the live session and issues the next id, e.g. ids count up from the
            // start time T, giving T+1 for the first session and T+2 here, so only the new id
            // passes keep-alive.
            long forced = SessionRegistryProvider.forceLogout("alice");
            assertTrue(forced != first.getId());
            assertFalse(SessionRegistryProvider.sendKeepAliveMessage(first.getId()));
            assertTrue(SessionRegistryProvider.sendKeepAliveMessage(forced));

            assertEquals(SessionRegistryProvider.SUCCESS_RESPONSE, SessionRegistryProvider.unregisterUser(forced));
            // The id is already gone, so the stub answers FAIL, and the next registration starts a
            // fresh session.
            assertEquals(SessionRegistryProvider.FAIL_RESPONSE, SessionRegistryProvider.unregisterUser(forced));
            assertFalse(SessionRegistryProvider.registerUser("alice").getIsRegistered());
        } finally {
            // Stopping in finally frees both ports even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void forcedLogoutNoticeClosesByItselfAfterTwentySeconds() {
        long start = System.currentTimeMillis();
        // The call must block for at least 20000 ms and still return true.
        assertTrue(ForcedLogoutDialog.showForceLogMessage());
        assertTrue(System.currentTimeMillis() - start >= 20000);
    }
}
