/*
 * Keeps artifact mappings in a ConcurrentHashMap keyed by artifact value. Issuing uses
 * putIfAbsent, so a duplicate value is refused instead of overwriting the stored token. Resolving
 * copies the stored fields into a fresh record and sets status bits. Only a full match removes the
 * mapping and hands out the token. The validity is stored and returned but not compared with the
 * clock here; the caller acts on it.
 */
package com.sap.security.saml2.commons.ljsadapters;

import com.sap.security.saml2.commons.interfaces.services.ArtifactRecord;
import com.sap.security.saml2.commons.interfaces.services.ArtifactStorage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the artifact mappings in memory. A mapping is removed when it is resolved, so each
 * artifact resolves once.
 */
public class ArtifactStorageLJSAdapter implements ArtifactStorage {

    private final Map<String, ArtifactRecord> records = new ConcurrentHashMap<String, ArtifactRecord>();

    public boolean issueArtifact(String artifactValue, String protocolToken, String issuer, String recipient, long notAfter) {
        ArtifactRecord record = new ArtifactRecord();
        record.issuer = issuer;
        record.recipient = recipient;
        record.validity = notAfter;
        record.saml2Token = protocolToken;
        return records.putIfAbsent(artifactValue, record) == null;
    }

    /**
     * Status 1 when nothing is stored; otherwise 2 for another issuer and 4 for another recipient,
     * added up, or 0 when both match, which removes the mapping.
     */
    public ArtifactRecord resolveArtifact(String artifactValue, String issuer, String recipient) {
        ArtifactRecord stored = records.get(artifactValue);
        ArtifactRecord result = new ArtifactRecord();
        if (stored == null) {
            result.resolveStatus = 1;
            return result;
        }
        result.issuer = stored.issuer;
        result.recipient = stored.recipient;
        result.validity = stored.validity;
        // Example: a wrong issuer with the right recipient gives 2|0 = 2; both wrong gives 2|4 =
        // 6, the reason ArtifactServiceTest expects in its message.
        result.resolveStatus = (stored.issuer.equals(issuer) ? 0 : 2) | (stored.recipient.equals(recipient) ? 0 : 4);
        if (result.resolveStatus == 0) {
            // The two-argument remove succeeds only if this same record is still mapped, so when
            // two callers resolve at once only one gets the token and the other reports not found.
            if (!records.remove(artifactValue, stored)) {
                result.resolveStatus = 1;
                return result;
            }
            // The token is copied only on a full match, so a mismatch result never carries it.
            result.saml2Token = stored.saml2Token;
        }
        return result;
    }
}
