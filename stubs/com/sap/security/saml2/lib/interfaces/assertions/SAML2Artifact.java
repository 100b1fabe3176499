/*
 * Stand-in for the SAML 2.0 message library, which can't be had: a SAML 2.0 artifact.
 */
package com.sap.security.saml2.lib.interfaces.assertions;

public interface SAML2Artifact {

    /** The artifact as it travels: Base64 of its bytes. */
    String getValue();

    /** SHA-1 of the issuer's entity ID. */
    byte[] getSourceID();

    int getEndpointIndex();
}
