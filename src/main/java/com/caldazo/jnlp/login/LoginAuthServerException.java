package com.caldazo.jnlp.login;

/**
 * Local exception to the login package
 */
final class LoginAuthServerException extends LoginException
{
    //Fields

	private static final long serialVersionUID = -5103764977354975673L;

	/**
     *
     * <p> Constructs a LoginAuthServerException with no message. 
     *
     */

    public LoginAuthServerException() 
    {
        // Thrown by LoginCheck when the LDAP server cannot be reached, as distinct from rejected
        // credentials.
        super();
    }

    /**
     * <p> Constructs a LoginAuthServerException with the specified detail
     * message.
     *
     * @param msg the detail message.
     */

    public LoginAuthServerException(String msg) 
    {
        super(msg);
    }

  }
