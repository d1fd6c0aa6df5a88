package com.caldazo.jnlp.login;

/**
 * Local exception to the login package
 */
public final class LoginAuthenticationException extends LoginException
{
    //Fields

	private static final long serialVersionUID = -2732608535253331875L;

	/**
     *
     * <p> Constructs a LoginAuthenticationException with no message. 
     *
     */

    public LoginAuthenticationException() 
    {
        // Thrown by LoginCheck for a null or empty password and for credentials the LDAP server
        // rejects.
        super();
    }

    /**
     * <p> Constructs a LoginAuthenticationException with the specified detail
     * message.
     *
     * @param msg the detail message.
     */

    public LoginAuthenticationException(String msg) 
    {
        super(msg);
    }

  }
