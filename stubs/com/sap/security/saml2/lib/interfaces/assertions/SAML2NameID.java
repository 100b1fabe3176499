/*
 * Stand-in for the SAML 2.0 message library, which can't be had: a name identifier.
 */
package com.sap.security.saml2.lib.interfaces.assertions;

public interface SAML2NameID {

    String getName();
}
