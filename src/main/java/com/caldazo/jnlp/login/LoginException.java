package com.caldazo.jnlp.login;

/**
 * General exception representing there was a problem logging the user in.
 */
public class LoginException extends java.lang.Exception
{

    private static final long serialVersionUID = -1827641357062485253L;

    /**
     * Constructs a LoginException wrapping the given cause.
     * 
     * @param e
     *            the cause
     */
    public LoginException (Exception e)
    {
        // The cause's toString() becomes the message.
        super (e);
    }

    /**
     * Carries neither message nor cause, so getMessage() returns null.
     */
    public LoginException ()
    {
    }

    /**
     * Constructs a LoginException with the specified detail message. A detail message is a String that describes this
     * particular exception.
     * 
     * @param msg
     *            the detail message
     */
    public LoginException (String msg)
    {
        super (msg);
    }
}
