package com.caldazo.jnlp.login;

import com.caldazo.jaas.ldap.policy.PasswordPolicyBroker;
import com.caldazo.jaas.ldap.policy.PasswordPolicyResponse;
import com.caldazo.jnlp.JNLPLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.naming.AuthenticationException;
import javax.naming.NamingException;

/**
 * Settings load once, in the static initializer, and every method reads that one shared property
 * set.
 */
public final class LoginCheck
{
	//static private fields
	private static Properties props = null;
    private static final String LDAP_PROVIDER = "com.sun.jndi.ldap.LdapCtxFactory";

	//static block to load login module defaults and properties
	static {
        
        // try to read the config from webserver
        String confServer = System.getProperty( "com.caldazo.security.auth.conf" );
        // A remote config named by the system property takes precedence. The bundled resource is
        // used only when that property is unset or its load fails.
        if( confServer != null )
        {
            JNLPLogger.trace( "Getting auth settings from " + confServer );
            InputStream input = null;
            try
            {
                URL url = new URL( confServer );
                
                input = url.openStream();
                props = new Properties();
                props.load( input);
            }
            catch (IOException ie) 
            {
                JNLPLogger.error( "Failed to load auth conf from server" );
                // Discards anything partly read so that the local resource is loaded in its place.
                props = null;
            }
            finally
            {
                try { if( input != null ) input.close();} catch( IOException ioe ) {}
            }

        }
        if( props == null )
        {
            JNLPLogger.trace( "Getting local auth settings" );
            //load the default login properties
            InputStream input = LoginCheck.class.
                getResourceAsStream("/resources/jnlp/auth.properties");

            if (null != input)
            {
                props = new Properties();

                try
                {
                    props.load(input);
                }
                catch (IOException ie) 
                {
                    JNLPLogger.fatal("Internal error\nError Code: 06");
                }
                finally
                {
                    try { input.close(); } catch (IOException ie2) {}
                }
            }
            else
                JNLPLogger.fatal("Internal error\nError Code: 07");            
        }

        // load the auth server property
        String authServer = props.getProperty( "com.caldazo.security.auth.server" );
        // A server value in the properties wins and is copied to the system property. Otherwise
        // the system property fills the properties, so both agree whenever either is set.
        if( authServer == null )
        {
            authServer = System.getProperty( "com.caldazo.security.auth.server" );
            if( authServer != null )
                props.setProperty( "com.caldazo.security.auth.server", authServer );
        }
        else
            System.setProperty( "com.caldazo.security.auth.server", authServer );

	}

    public static void check( String user, char[] password,
                                    PasswordValidity validity )
                                       throws LoginException
    {
        check( user, password, null, validity );
    }
    
	/**
     * 
     * 
     * @param user The plain user name.
     * @param password The password to use.
	 * @param domain User domain.
	 * @param validity Receives the password expiry state.
     * @exception LoginException if the login fails
	 *
     */
    protected static void
    check( String user, char[] password,
                                    String domain,
                                    PasswordValidity validity )
                                       throws LoginException
    {
        // just try to access the server with the user
        JNLPLogger.trace( "userName: " + user );
        
        // build the distinguished name for jndi from the user name
        // and the domain.
        String jndiUser = PasswordPolicyBroker
                            .makeJndiName( props, user, domain );
        // pwd is null only for a null password, and that case is rejected below before pwd is
        // used.
        String pwd = (password == null) ? null : new String( password );
        
        JNLPLogger.trace("java.naming.security.principal: " +	jndiUser);
        JNLPLogger.trace("java.naming.factory.initial: " + 
            props.getProperty("java.naming.factory.initial"));
        JNLPLogger.trace("java.naming.provider.url: " + 
            props.getProperty("com.caldazo.security.auth.server"));
        JNLPLogger.trace("java.naming.security.authentication: " + 
            props.getProperty("java.naming.security.authentication"));
        JNLPLogger.trace(
            "java.naming.provider.url=" + 
            props.getProperty("com.caldazo.security.auth.server"));

        //check if password is specified
        if (password == null || password.length == 0)
        {
            // An empty password is refused before the server is contacted, since an LDAP bind with
            // an empty password counts as anonymous and would succeed.
            throw new LoginAuthenticationException("Null password");
        }

        //check for correct login context
        if (!LDAP_PROVIDER.equals(
            props.getProperty("java.naming.factory.initial")))
        {
            // This only logs; the connect attempt below still runs.
            JNLPLogger.fatal("Only LDAP Authentication is supported." + 
                "\nThe system is not configure properly");
        }

        // AuthenticationException extends NamingException, so it must be caught first. Rejected
        // credentials then map to LoginAuthenticationException and all other naming errors to
        // LoginAuthServerException.
        try
        {
            JNLPLogger.trace("connecting to LDAP...");
            PasswordPolicyResponse response = PasswordPolicyBroker
                .connect( props, user, pwd, domain );
                                       
            JNLPLogger.trace("connected to LDAP...");
            // The validity object is filled only when connect returns without throwing.
            validity.setExpired( response.isPwdExpired() );
            validity.setExpiring(response.isPwdExpiring());
            validity.setExpiryMsg( response.toString() );
            validity.setNumGraceLogins( response.getGraceLoginsRemaining() );            
        }
        catch (AuthenticationException ae)
        {
            // authentication error
            JNLPLogger.error( ae.getMessage() );
			String  msg = PasswordPolicyBroker
				.processAuthenticationException( ae );
            throw new  LoginAuthenticationException(msg );
        }
        catch (NamingException ae)
        {
            JNLPLogger.fatal("Could not access LDAP Server:" 
                         + "\n" + ae.getMessage());
            throw new LoginAuthServerException("Could not access LDAP Server:" 
                         + "\n" + ae.getMessage());
        }

        // store successful login username/password
        System.setProperty("com.caldazo.security.principal", jndiUser);
        // Set only after a successful connect, so these properties hold the last login that
        // succeeded.
        System.setProperty("com.caldazo.security.credentials", pwd);        

    }

    /**
     * Get the login authentication prompt retrieved from the jnlp login
     * properties.
     */
    static String getUsageMessage()
    {
        String value = props.getProperty( "com.caldazo.security.auth.usage.notice" );
        // A blank value counts as unset, so "  " returns null.
        if( value != null && value.trim().length() == 0 )
            value = null;
        return value;
    }
    
    /**
     * Get the Tomcat Server associated for the Authentication Module, retrieved
     * from the jnlp login properties.
     */
    public static String getTomcatServer()
    {
        // A blank value counts as unset and returns null.
        String value = props.getProperty( "com.caldazo.security.auth.tomcatserver" );
        if( value != null && value.trim().length() == 0 )
            value = null;
        return value;
    }

    /**
     * Get the keep alive interval retrieved from the jnlp login properties.
     * @exception NumberFormatException represents that the property value is missing or not a valid number
     * @return keepalive interval value
     */
    public static long getKeepAliveinterval() throws NumberFormatException
    {
        String value = props.getProperty( "com.caldazo.security.auth.keepalive.interval" );
        if( value != null && value.trim().length() == 0 )
            value = null;
        // A missing or blank value makes Long.valueOf throw NumberFormatException. Surrounding
        // spaces are trimmed, so " 30 " gives 30.
        long interval = Long.valueOf(value != null ? value.trim() : null);
        return interval;
    }
    
    /**
     * Get the session mgmt enabled property value.
     * @return true if the client session management is enabled else false
     */
    public static boolean isClientSessionMgmtEnabled() {
        String value = props.getProperty( "com.caldazo.security.auth.clientsessionmgmt.enabled" );
        if( value != null && value.trim().length() == 0 )
            value = null;
         
    	// True only for "true" in any case. A missing or blank value, or any other text, gives
    	// false.
    	return value != null && Boolean.valueOf(value.trim());
    
    
}
}
