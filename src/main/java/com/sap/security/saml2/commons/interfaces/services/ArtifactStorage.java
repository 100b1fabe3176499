package com.sap.security.saml2.commons.interfaces.services;

/**
 * Keeps the mappings from artifact values to the protocol tokens they stand for.
 */
public interface ArtifactStorage {

    /**
     * Stores the mapping; false when a mapping with this value is stored already.
     */
    boolean issueArtifact(String artifactValue, String protocolToken, String issuer, String recipient, long notAfter);

    /**
     * The stored record, with its resolveStatus: 0 resolved, 1 not found, 2 other issuer, 4 other
     * recipient.
     */
    ArtifactRecord resolveArtifact(String artifactValue, String issuer, String recipient);
}
