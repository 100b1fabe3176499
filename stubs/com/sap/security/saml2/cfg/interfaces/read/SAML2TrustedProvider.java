/*
 * Stand-in for the host's SAML2 configuration, which can't be had: a trusted (remote) provider.
 */
package com.sap.security.saml2.cfg.interfaces.read;

import com.sap.security.saml2.cfg.enums.SignatureOption;

import java.security.cert.X509Certificate;

public interface SAML2TrustedProvider {

    String getName();

    /** The artifact resolution endpoint with that index, or null. */
    SAML2Endpoint getArtifactResolutionEndpoint(int index);

    SignatureOption isToSignArtifactResolutionMessages();

    SignatureOption isToRequireSignedArtifactResolutionMessages();

    /** A digest method URI of XML signatures. */
    String getDigestAlgorithm();

    /** The certificate whose key checks this provider's signatures. */
    X509Certificate getCertificateForSignatureVerification();
}
