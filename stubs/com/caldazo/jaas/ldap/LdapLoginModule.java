/*
 * Stand-in for the maker's JAAS LDAP login module, which can't be had: asks the callback handler
 * for name and password and binds through PasswordPolicyBroker, the module options being the LDAP
 * settings (those of auth.properties).
 */
package com.caldazo.jaas.ldap;

import com.caldazo.jaas.ldap.policy.PasswordPolicyBroker;

import java.util.Map;
import java.util.Properties;

import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;
import javax.security.auth.x500.X500Principal;

public final class LdapLoginModule implements LoginModule {

    private Subject subject;
    private CallbackHandler handler;
    private Map options;
    private X500Principal principal = null;
    private boolean committed = false;

    public void initialize(Subject subject, CallbackHandler handler, Map sharedState, Map options) {
        this.subject = subject;
        this.handler = handler;
        this.options = options;
    }

    public boolean login() throws LoginException {
        NameCallback name = new NameCallback("User name: ");
        PasswordCallback password = new PasswordCallback("Password: ", false);
        try {
            handler.handle(new Callback[] { name, password });
        } catch (Exception e) {
            throw new LoginException(e.toString());
        }
        char[] chars = password.getPassword();
        password.clearPassword();
        // an empty password would bind anonymously
        if (name.getName() == null || chars == null || chars.length == 0) {
            throw new FailedLoginException("Name and password must be provided");
        }
        Properties props = new Properties();
        props.putAll(options);
        try {
            PasswordPolicyBroker.connect(props, name.getName(), new String(chars), null);
        } catch (NamingException e) {
            throw new FailedLoginException(e.getMessage());
        }
        principal = new X500Principal(PasswordPolicyBroker.makeJndiName(props, name.getName(), null));
        return true;
    }

    public boolean commit() {
        if (principal == null) {
            return false;
        }
        committed = subject.getPrincipals().add(principal);
        return true;
    }

    public boolean abort() {
        return logout();
    }

    public boolean logout() {
        if (committed) {
            subject.getPrincipals().remove(principal);
        }
        committed = false;
        principal = null;
        return true;
    }
}
