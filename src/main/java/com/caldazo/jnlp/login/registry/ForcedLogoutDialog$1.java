/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.caldazo.jnlp.login.registry;

class ForcedLogoutDialog$1 {}
