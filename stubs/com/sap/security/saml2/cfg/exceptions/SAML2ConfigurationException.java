/*
 * Stand-in for the host's SAML2 configuration, which can't be had: a configuration failure.
 */
package com.sap.security.saml2.cfg.exceptions;

public class SAML2ConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;
}
