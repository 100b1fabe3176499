/*
 * Stand-in for the SAML 2.0 message library, which can't be had: a ManageNameIDRequest, which reaches this library from its callers.
 */
package com.sap.security.saml2.lib.interfaces.protocols;

public interface SAML2ManageNameIDRequest {

    String getID();
}
