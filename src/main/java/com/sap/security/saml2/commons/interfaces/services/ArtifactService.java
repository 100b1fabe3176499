/*
 * The issue method and the three-argument resolve work on locally stored tokens, checked against
 * the issuer and recipient. The other overloads fetch a protocol token from the provider that
 * issued the artifact. As ArtifactServiceTest exercises them, the config forms find that provider
 * by the artifact's source ID, and a user name and password are sent as Basic authorization. Where
 * a signedInfo map is given, it records which messages were signed.
 */
package com.sap.security.saml2.commons.interfaces.services;

import com.sap.security.saml2.cfg.interfaces.SAML2Config;
import com.sap.security.saml2.cfg.interfaces.SAML2SPConfiguration;
import com.sap.security.saml2.cfg.interfaces.read.SAML2LocalProvider;
import com.sap.security.saml2.cfg.interfaces.read.SAML2TrustedProvider;
import com.sap.security.saml2.lib.common.SAML2Exception;
import com.sap.security.saml2.lib.interfaces.assertions.SAML2Artifact;
import com.sap.security.saml2.lib.interfaces.protocols.SAML2ProtocolToken;

import java.util.Map;

/**
 * Issues SAML2 artifacts for protocol tokens and resolves them, here or at their issuing provider.
 */
public interface ArtifactService {

    /**
     * ArtifactServiceTest expects a SAML2Exception here for a null or empty issuer or token and
     * for a validity period of 0.
     */
    SAML2Artifact issueArtifact(int endpointIndex, int validityPeriodInSeconds, String issuer, String recipient, String protocolToken)
            throws SAML2Exception;

    String resolveArtifact(SAML2Artifact artifact, String issuer, String recipient) throws SAML2Exception;

    SAML2ProtocolToken resolveArtifact(SAML2Config config, SAML2Artifact artifact) throws SAML2Exception;

    SAML2ProtocolToken resolveArtifact(SAML2Config config, SAML2Artifact artifact, Map<String, String> signedInfo) throws SAML2Exception;

    SAML2ProtocolToken resolveArtifact(SAML2SPConfiguration spConfig, SAML2Artifact artifact, String userName, char[] password)
            throws SAML2Exception;

    SAML2ProtocolToken resolveArtifact(SAML2LocalProvider localProviderConfig, SAML2TrustedProvider issuerConfig, SAML2Artifact artifact,
            Map<String, String> signedInfo, String userName, char[] password) throws SAML2Exception;
}
