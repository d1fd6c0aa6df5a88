/*
 * Starts a stub directory once for the class and points the auth configuration property at it,
 * then checks logins. A good login stores the principal and password as system properties; wrong
 * or empty passwords are refused with the server's message; and password policy states of
 * expiring, reset and expired accounts are reported. The test also drives the login dialog, which
 * keeps the lower-cased user name in the user config file, and the usage notice and login options
 * dialogs.
 */
package com.caldazo.jnlp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caldazo.jnlp.JNLPConfig;
import com.caldazo.jnlp.SwingHelper;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.StubServer;
import stubserver.TestStub;

public class LoginCheckTest {

    private static StubServer server;

    @BeforeClass
    public static void startDirectory() throws Exception {
        File www = new File(JNLPConfig.getHomeDir(), "www");
        server = TestStub.start(www);
        // The property holds a file URL of the configuration TestStub writes, so every check in
        // this class uses the same directory.
        System.setProperty("com.caldazo.security.auth.conf",
                TestStub.authConf(server, www, false).toURI().toURL().toString());
    }

    @AfterClass
    public static void stopDirectory() {
        server.stop();
    }

    /**
     * Expects the check to throw LoginAuthenticationException and returns its message; fail
     * throws, so the return after it is never reached but keeps the compiler satisfied.
     */
    private static String refusal(String user, String password) {
        try {
            LoginCheck.check(user, password.toCharArray(), new PasswordValidity());
            fail(user + " logged in");
            return null;
        } catch (LoginException e) {
            assertTrue(e instanceof LoginAuthenticationException);
            return e.getMessage();
        }
    }

    @Test
    public void goodLoginStoresPrincipalAndCredentials() throws Exception {
        PasswordValidity validity = new PasswordValidity();
        LoginCheck.check("alice", "alice123".toCharArray(), validity);
        // With no branch given, the stored principal is the full DN under the users branch.
        assertEquals("uid=alice,ou=users,dc=example,dc=com", System.getProperty("com.caldazo.security.principal"));
        assertEquals("alice123", System.getProperty("com.caldazo.security.credentials"));
        assertFalse(validity.isExpired() || validity.isExpiring());

        // The four-argument form puts the given branch, admins here, into the DN.
        LoginCheck.check("root", "root123".toCharArray(), "admins", validity);
        assertEquals("uid=root,ou=admins,dc=example,dc=com", System.getProperty("com.caldazo.security.principal"));
    }

    @Test
    public void wrongOrEmptyPasswordIsRefused() {
        assertEquals("Invalid credentials", refusal("alice", "wrong"));
        // An empty password gets its own refusal message rather than the invalid credentials one.
        assertEquals("Null password", refusal("alice", ""));
        // The admin account authenticates only under admins, so the default users branch refuses
        // it.
        assertEquals("Invalid credentials", refusal("root", "root123"));
    }

    @Test
    public void passwordPolicyIsReported() throws Exception {
        PasswordValidity validity = new PasswordValidity();
        LoginCheck.check("expiring", "expiring123".toCharArray(), validity);
        assertTrue(validity.isExpiring());
        assertFalse(validity.isExpired());
        // An expiring password still logs in, with a warning text for the user.
        assertTrue(validity.getExpiryMsg(), validity.getExpiryMsg().startsWith("Your password will expire in"));

        validity = new PasswordValidity();
        LoginCheck.check("reset", "reset123".toCharArray(), validity);
        assertTrue(validity.isExpired());
        // A reset password counts as expired, yet the check succeeds, and the validity reports -1
        // grace logins for it.
        assertEquals(-1, validity.getNumGraceLogins());

        // An expired account is refused outright.
        assertEquals("Password expired", refusal("expired", "expired123"));
    }

    @Test
    public void loginDialogClosesOnGoodLoginAndRemembersTheUser() throws Exception {
        // Deleting the config first shows that the saved name comes from this login.
        JNLPConfig.getUserConfigFile().delete();
        final LoginDialog[] dialog = new LoginDialog[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dialog[0] = new LoginDialog("Login");
                // The name is typed in mixed case; the saved and reloaded value below is lower
                // case.
                dialog[0].userNameField.setText("Alice");
                dialog[0].passwordField.setText("wrong");
                dialog[0].eventHandler.actionPerformed(new ActionEvent(dialog[0].loginButton, 0, "login"));
                // A refusal keeps the dialog open and shows the message in its info label.
                assertEquals("Invalid credentials", dialog[0].infoLabel.getText());
                dialog[0].userNameField.setText("Alice");
                dialog[0].passwordField.setText("alice123");
                dialog[0].eventHandler.actionPerformed(new ActionEvent(dialog[0].loginButton, 0, "login"));
            }
        });
        assertEquals(LoginDialog.LOGIN_OPTION, dialog[0].getValue());
        Properties saved = new Properties();
        FileInputStream in = new FileInputStream(JNLPConfig.getUserConfigFile());
        saved.load(in);
        in.close();
        assertEquals("alice", saved.getProperty("user"));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dialog[0] = new LoginDialog("Login");
                // A new dialog reads the saved name back into its field.
                dialog[0].loadUserName();
                assertEquals("alice", dialog[0].userNameField.getText());
            }
        });
    }

    @Test
    public void usageNoticeAndLoginOptionsReturnTheUsersChoice() throws Exception {
        String link = "https://intranet.example.com/policies/acceptable-use/restricted-software.html";
        // The repeated token is longer than a wrapped line can hold, so the checks below require
        // it to be split across lines.
        String message = link + " lists the rules for authorised users; see " + link + " for the details.";
        UsageDialog usage = new UsageDialog("Notice", "Usage Notice", message);
        String text = ((JTextArea) SwingHelper.find(usage, JTextArea.class, null)).getText();
        String[] lines = text.split("\n");
        for (int i = 0; i < lines.length; i++) {
            // No wrapped line may exceed 67 characters.
            assertTrue(lines[i], lines[i].length() <= 67);
        }
        // Removing spaces and line breaks from both sides shows that wrapping only moved breaks
        // and dropped no text.
        assertEquals(message.replaceAll(" ", ""), text.replaceAll("[ \n]", ""));
        // accept blocks while the dialog shows and returns true once the helper thread presses
        // Accept.
        SwingHelper.clickWhenShown(usage, "Accept");
        assertTrue(usage.accept());

        LoginOptionsDialog options = new LoginOptionsDialog("Login Options", "alice");
        SwingHelper.clickWhenShown(options, "Log out the other user with the same user ID.");
        // showDialog returns the force-logout option when that button is pressed.
        assertEquals(LoginOptionsDialog.FORCE_LOGOUT_OPTION, options.showDialog());
    }
}
