/*
 * Stand-in for the SAML 2.0 message library, which can't be had: an ArtifactResponse.
 */
package com.sap.security.saml2.lib.interfaces.protocols;

import com.sap.security.saml2.lib.common.SAML2Exception;

public interface SAML2ArtifactResponse extends SAML2ResponseBase, SAML2ProtocolToken {

    /** The message after the Status, or null where there is none. */
    SAML2ProtocolToken extractPayloadAsProtocolToken() throws SAML2Exception;
}
