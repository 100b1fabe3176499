/*
 * Stand-in for the SAML 2.0 message library, which can't be had: a protocol message.
 */
package com.sap.security.saml2.lib.interfaces.protocols;

import com.sap.security.saml2.lib.common.SAML2Exception;

import java.security.PublicKey;

public interface SAML2ProtocolToken {

    String getID();

    boolean isSigned();

    String getXMLRepresentation();

    void setParentSAML2TokenSignatureVerified(boolean verified);

    void setParentTokenId(String parentTokenId);

    /** Throws where the message's own XML signature does not verify with the key. */
    void verifySignature(PublicKey key) throws SAML2Exception;
}
