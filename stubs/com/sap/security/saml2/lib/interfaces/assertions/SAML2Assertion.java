/*
 * Stand-in for the SAML 2.0 message library, which can't be had: an assertion, which reaches this library from its callers.
 */
package com.sap.security.saml2.lib.interfaces.assertions;

public interface SAML2Assertion {

    SAML2NameID getIssuer();

    String getID();
}
