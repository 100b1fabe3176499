/*
 * Stand-in for the SAML 2.0 message library, which can't be had: an artifact's mapping has expired.
 */
package com.sap.security.saml2.lib.common.exceptions;

import com.sap.security.saml2.lib.common.SAML2Exception;

public class SAML2ArtifactExpiredException extends SAML2Exception {

    private static final long serialVersionUID = 1L;

    public SAML2ArtifactExpiredException(String message) {
        super(message);
    }
}
