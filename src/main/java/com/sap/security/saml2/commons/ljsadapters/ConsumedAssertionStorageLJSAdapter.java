/*
 * Each consume purges expired records before inserting the provider-and-ID pair in one atomic
 * step. isAlreadyConsumed only reads, and counts an expired record as not consumed. init does
 * nothing and destroy clears every record.
 */
package com.sap.security.saml2.commons.ljsadapters;

import com.sap.security.saml2.cfg.exceptions.SAML2ConfigurationException;
import com.sap.security.saml2.commons.interfaces.services.ConsumedAssertionStorage;
import com.sap.security.saml2.lib.common.SAML2Exception;
import com.sap.security.saml2.lib.common.exceptions.SAML2AlreadyConsumedException;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the consumed assertions in memory, by their provider's name and ID, until their subject
 * confirmation date has passed; till then a second consume throws SAML2AlreadyConsumedException.
 */
public class ConsumedAssertionStorageLJSAdapter
    implements ConsumedAssertionStorage {

    /**
     * Keys are two-element lists of provider name and assertion ID, which compare by content;
     * values hold the expiry in epoch milliseconds.
     */
    private final Map<List<String>, Long> consumed = new ConcurrentHashMap<List<String>, Long>();

    public void consume(
        String trustedProviderName,
        String assertionId,
        Date subjectConfirmationNotOnOrAfterWithClockSkew)
        throws SAML2AlreadyConsumedException,
        SAML2Exception {
        long now = System.currentTimeMillis();
        // Removes records expiring at or before now, which bounds the map and lets an expired pair
        // be consumed again.
        consumed.values().removeIf(notOnOrAfter -> notOnOrAfter <= now);
        // putIfAbsent checks and inserts atomically, so of two concurrent consumes of one pair
        // exactly one succeeds.
        if (consumed.putIfAbsent(Arrays.asList(trustedProviderName, assertionId),
            subjectConfirmationNotOnOrAfterWithClockSkew.getTime()) != null) {
            throw new SAML2AlreadyConsumedException(
                "Assertion " + assertionId + " from " + trustedProviderName + " was consumed already");
        }
    }

    public boolean isAlreadyConsumed(
        String trustedProviderName,
        String assertionId)
        throws SAML2Exception {
        Long notOnOrAfter = consumed.get(Arrays.asList(trustedProviderName, assertionId));
        // No purge runs here, so expiry is rechecked; expiry equal to now counts as not consumed,
        // matching the purge rule.
        return notOnOrAfter != null && notOnOrAfter > System.currentTimeMillis();
    }

    /**
     * init has nothing to set up; destroy releases the records.
     */
    public void init()
        throws SAML2ConfigurationException,
        SAML2Exception {
    }

    public void destroy() {
        consumed.clear();
    }
}
