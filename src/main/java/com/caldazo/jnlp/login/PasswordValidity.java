package com.caldazo.jnlp.login;

/**
 * Class to store the expiry state of a password.
 * */
public class PasswordValidity {

    /**
     * Both flags start false and are set independently, so a caller may see expiring and expired
     * true at the same time.
     */
    private boolean expiring,expired;
    /**
     * Stays null until a message is set, so callers must allow for no message.
     */
    private String expiryMsg = null;
    /**
     * -1 until set; any non-negative value comes only from setNumGraceLogins.
     */
    private int numGraceLogins = -1;
    /**
     * Default constructor
     * */
    public PasswordValidity() {
        // Neither expiring nor expired; the message stays null and the grace count stays -1.
        this(false,false);
    }
    /**
     * Constructor that sets the expiry states.
     * @param expiring true if the password is about to expire
     * @param expired true if the password has expired
     * */
    public PasswordValidity(boolean expiring,boolean expired) {
        this.expired = expired;
        this.expiring = expiring;
    }
    /**
     * Indicates whether the password has expired
     * */
    public boolean isExpired() {
        return expired;
    }
    /**
     * Set the expired flag
     * @param expired true if password has expired
     * */
    public void setExpired(boolean expired) {
        this.expired = expired;
    }
    /**
     * Indicates whether the password is about to expire
     * */
    public boolean isExpiring() {
        return expiring;
    }
    /**
     * Set the expiring flag
     * @param expiring true if the password is about to expire
     * */
    public void setExpiring(boolean expiring) {
        this.expiring = expiring;
    }
    /**
     * Returns the expiry message
     * @return the message
     * */
    public String getExpiryMsg() {
        return expiryMsg;
    }
    /**
     * Set the expiry message
     * @param expiryMsg the message to set
     * */
    public void setExpiryMsg(String expiryMsg) {
        this.expiryMsg = expiryMsg;
    }
    /**
     * Get the number of grace logins remaining.
     * @return number of grace logins remaining
     * */
    public int getNumGraceLogins() {
        return numGraceLogins;
    }
    /**
     * Set the number of grace logins remaining.
     * @param numGraceLogins the number of grace logins remaining
     * */
    public void setNumGraceLogins(int numGraceLogins) {
        this.numGraceLogins = numGraceLogins;
    }
    
}
