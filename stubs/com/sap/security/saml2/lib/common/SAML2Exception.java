/*
 * Stand-in for the SAML 2.0 message library, which can't be had: its checked exception.
 */
package com.sap.security.saml2.lib.common;

public class SAML2Exception extends Exception {

    private static final long serialVersionUID = 1L;

    public SAML2Exception(String message) {
        super(message);
    }

    public SAML2Exception(String message, Throwable cause) {
        super(message, cause);
    }

    public SAML2Exception(Throwable cause) {
        super(cause);
    }
}
