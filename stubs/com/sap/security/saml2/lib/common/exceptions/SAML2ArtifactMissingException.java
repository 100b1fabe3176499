/*
 * Stand-in for the SAML 2.0 message library, which can't be had: no mapping is stored for an artifact.
 */
package com.sap.security.saml2.lib.common.exceptions;

import com.sap.security.saml2.lib.common.SAML2Exception;

public class SAML2ArtifactMissingException extends SAML2Exception {

    private static final long serialVersionUID = 1L;

    public SAML2ArtifactMissingException(String message) {
        super(message);
    }
}
