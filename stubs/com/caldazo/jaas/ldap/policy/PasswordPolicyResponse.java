/*
 * Stand-in for the maker's LDAP password-policy library, which can't be had: what a bind's
 * password-policy response control (draft-behera-ldap-password-policy) told about the password.
 */
package com.caldazo.jaas.ldap.policy;

public final class PasswordPolicyResponse {

    private final boolean expired;
    private final boolean expiring;
    private final int graceLoginsRemaining;
    private final String message;

    PasswordPolicyResponse(boolean expired, boolean expiring, int graceLoginsRemaining, String message) {
        this.expired = expired;
        this.expiring = expiring;
        this.graceLoginsRemaining = graceLoginsRemaining;
        this.message = message;
    }

    /** True on passwordExpired or changeAfterReset. */
    public boolean isPwdExpired() {
        return expired;
    }

    /** True on a timeBeforeExpiration warning. */
    public boolean isPwdExpiring() {
        return expiring;
    }

    /** The grace logins the server still allows, or -1 when it told none. */
    public int getGraceLoginsRemaining() {
        return graceLoginsRemaining;
    }

    public String toString() {
        return message;
    }
}
