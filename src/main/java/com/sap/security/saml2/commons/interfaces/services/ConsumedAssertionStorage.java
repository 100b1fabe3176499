/*
 * Storage behind the consumed-assertion service, keyed by the trusted provider's name together
 * with the assertion ID, so one ID from two issuers counts as two entries.
 * SAML2CommonServicesManager calls init() before first use and destroy() on release.
 */
package com.sap.security.saml2.commons.interfaces.services;

import com.sap.security.saml2.cfg.exceptions.SAML2ConfigurationException;
import com.sap.security.saml2.lib.common.SAML2Exception;
import com.sap.security.saml2.lib.common.exceptions.SAML2AlreadyConsumedException;

import java.util.Date;

/**
 * Keeps consumed assertions by their issuer's name and ID.
 */
public interface ConsumedAssertionStorage {

    void consume(String trustedProviderName, String assertionId, Date subjectConfirmationNotOnOrAfterWithClockSkew)
            throws SAML2AlreadyConsumedException, SAML2Exception;

    boolean isAlreadyConsumed(String trustedProviderName, String assertionId) throws SAML2Exception;

    void init() throws SAML2ConfigurationException, SAML2Exception;

    void destroy();
}
