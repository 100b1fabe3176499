/*
 * Mutable holder that the storage fills field by field and returns. The resolveStatus bits can add
 * up: a wrong issuer and a wrong recipient together give 2|4 = 6.
 */
package com.sap.security.saml2.commons.interfaces.services;

/**
 * An artifact mapping as the storage answers it.
 */
public class ArtifactRecord {

    /** 0 resolved, 1 not found, 2 other issuer, 4 other recipient. */
    public int resolveStatus;

    public String issuer;

    public String recipient;

    /** Epoch milliseconds after which the mapping is expired. */
    public long validity;

    public String saml2Token;
}
