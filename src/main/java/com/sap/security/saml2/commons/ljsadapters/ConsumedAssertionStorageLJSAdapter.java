package com.sap.security.saml2.commons.ljsadapters;

import com.sap.security.saml2.cfg.exceptions.SAML2ConfigurationException;
import com.sap.security.saml2.commons.interfaces.services.ConsumedAssertionStorage;
import com.sap.security.saml2.lib.common.SAML2Exception;
import com.sap.security.saml2.lib.common.exceptions.SAML2AlreadyConsumedException;

import java.util.Date;

/**
 * Records nothing: consume never throws SAML2AlreadyConsumedException and isAlreadyConsumed always
 * returns false, so every assertion ID counts as new.
 */
public class ConsumedAssertionStorageLJSAdapter
    implements ConsumedAssertionStorage {

    public void consume(
        String trustedProviderName,
        String assertionId,
        Date subjectConfirmationNotOnOrAfterWithClockSkew)
        throws SAML2AlreadyConsumedException,
        SAML2Exception {
    }

    public boolean isAlreadyConsumed(
        String trustedProviderName,
        String assertionId)
        throws SAML2Exception {
        return false;
    }

    /**
     * init and destroy hold no state to set up or release.
     */
    public void init()
        throws SAML2ConfigurationException,
        SAML2Exception {
    }

    public void destroy() {
    }
}
