/*
 * Stand-in for the SAML 2.0 message library, which can't be had: an ArtifactResolve.
 */
package com.sap.security.saml2.lib.interfaces.protocols;

import com.sap.security.saml2.lib.common.SAML2Exception;
import com.sap.security.saml2.lib.interfaces.assertions.SAML2NameID;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public interface SAML2ArtifactResolve extends SAML2ProtocolToken {

    void setIssuer(SAML2NameID issuer);

    void setDestination(String destination);

    /** A digest method URI of XML signatures. */
    void setDigestAlgorithm(String digestAlgorithm);

    void sign(PrivateKey key) throws SAML2Exception;

    void sign(PrivateKey key, X509Certificate certificate) throws SAML2Exception;

    /** The message's XML. */
    String generate() throws SAML2Exception;
}
