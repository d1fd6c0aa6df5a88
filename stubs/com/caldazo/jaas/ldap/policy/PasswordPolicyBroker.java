/*
 * Stand-in for the maker's LDAP password-policy library, which can't be had: binds through JNDI
 * with the password-policy request control and decodes the response control with UnboundID's
 * DraftBeheraLDAPPasswordPolicy10ResponseControl.
 */
package com.caldazo.jaas.ldap.policy;

import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.experimental.DraftBeheraLDAPPasswordPolicy10ErrorType;
import com.unboundid.ldap.sdk.experimental.DraftBeheraLDAPPasswordPolicy10ResponseControl;
import com.unboundid.ldap.sdk.experimental.DraftBeheraLDAPPasswordPolicy10WarningType;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.BasicControl;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

public final class PasswordPolicyBroker {

    public static final String PASSWORD_POLICY_OID = "1.3.6.1.4.1.42.2.27.8.5.1";

    private PasswordPolicyBroker() {
    }

    /**
     * The DN of a user: the auth pattern with {0} the user and {1} the domain, the configured
     * domain when none is given.
     */
    public static String makeJndiName(Properties props, String user, String domain) {
        if (domain == null) {
            domain = props.getProperty("com.caldazo.security.auth.domain", "");
        }
        return MessageFormat.format(props.getProperty("com.caldazo.security.auth.pattern", "{0}"),
                new Object[] { user, domain });
    }

    /**
     * Binds as the user to the auth server, asking for the password policy state.
     *
     * @throws AuthenticationException when the directory refuses the bind
     */
    public static PasswordPolicyResponse connect(Properties props, String user, String password, String domain)
            throws NamingException {
        Hashtable env = new Hashtable(props);
        env.put(Context.PROVIDER_URL, props.getProperty("com.caldazo.security.auth.server"));
        env.put(Context.SECURITY_PRINCIPAL, makeJndiName(props, user, domain));
        env.put(Context.SECURITY_CREDENTIALS, password);
        LdapContext ctx = new InitialLdapContext(env, new Control[] { new BasicControl(PASSWORD_POLICY_OID) });
        try {
            Control[] controls = ctx.getResponseControls();
            for (int i = 0; controls != null && i < controls.length; i++) {
                if (PASSWORD_POLICY_OID.equals(controls[i].getID())) {
                    return decode(controls[i].getEncodedValue());
                }
            }
            return new PasswordPolicyResponse(false, false, -1, "");
        } finally {
            ctx.close();
        }
    }

    private static PasswordPolicyResponse decode(byte[] value) throws NamingException {
        DraftBeheraLDAPPasswordPolicy10ResponseControl control;
        try {
            control = new DraftBeheraLDAPPasswordPolicy10ResponseControl(PASSWORD_POLICY_OID, false,
                    new ASN1OctetString(value));
        } catch (LDAPException e) {
            throw new NamingException("Bad password policy response: " + e.getMessage());
        }
        DraftBeheraLDAPPasswordPolicy10ErrorType error = control.getErrorType();
        DraftBeheraLDAPPasswordPolicy10WarningType warning = control.getWarningType();
        int grace = warning == DraftBeheraLDAPPasswordPolicy10WarningType.GRACE_LOGINS_REMAINING
                ? control.getWarningValue() : -1;
        if (error == DraftBeheraLDAPPasswordPolicy10ErrorType.PASSWORD_EXPIRED) {
            return new PasswordPolicyResponse(true, false, grace,
                    "Your password has expired. Grace logins remaining: " + grace + ".");
        }
        if (error == DraftBeheraLDAPPasswordPolicy10ErrorType.CHANGE_AFTER_RESET) {
            return new PasswordPolicyResponse(true, false, grace,
                    "Your password has been reset and must be changed.");
        }
        if (warning == DraftBeheraLDAPPasswordPolicy10WarningType.TIME_BEFORE_EXPIRATION) {
            return new PasswordPolicyResponse(false, true, grace,
                    "Your password will expire in " + describe(control.getWarningValue()) + ".");
        }
        return new PasswordPolicyResponse(false, false, grace, "");
    }

    private static String describe(int seconds) {
        if (seconds >= 86400) {
            return seconds / 86400 + " day(s)";
        }
        if (seconds >= 3600) {
            return seconds / 3600 + " hour(s)";
        }
        return Math.max(1, seconds / 60) + " minute(s)";
    }

    /**
     * The reason the directory gave for refusing a bind, read from "[LDAP: error code 49 - reason]".
     */
    public static String processAuthenticationException(AuthenticationException ae) {
        String msg = ae.getMessage();
        int start = msg == null ? -1 : msg.indexOf(" - ");
        if (start >= 0) {
            int end = msg.indexOf(']', start);
            String reason = msg.substring(start + 3, end > 0 ? end : msg.length()).trim();
            if (reason.length() > 0) {
                return reason;
            }
        }
        return "Invalid user name or password.";
    }
}
