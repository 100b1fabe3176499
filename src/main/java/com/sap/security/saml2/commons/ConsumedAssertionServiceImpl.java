/*
 * Detects reuse of SAML 2.0 assertions by keying each assertion on its issuer name and ID and
 * delegating the check and the recording to the supplied storage. Both methods derive the same key
 * pair, so an assertion recorded by consume is the one a later isAlreadyConsumed call finds. The
 * constructor rejects a null storage, which is why neither method checks it.
 */
package com.sap.security.saml2.commons;

import com.sap.security.saml2.commons.interfaces.services.ConsumedAssertionService;
import com.sap.security.saml2.commons.interfaces.services.ConsumedAssertionStorage;
import com.sap.security.saml2.lib.common.SAML2Exception;
import com.sap.security.saml2.lib.common.exceptions.SAML2AlreadyConsumedException;
import com.sap.security.saml2.lib.interfaces.assertions.SAML2Assertion;

import java.util.Date;

/**
 * Default implementation of the {@link ConsumedAssertionService}.
 * Assertions are identified by their issuer name and ID and are kept
 * in the given {@link ConsumedAssertionStorage}.
 */
public class ConsumedAssertionServiceImpl implements ConsumedAssertionService {

    private ConsumedAssertionStorage assertionStorage;

    /**
     * Package-private, so instances come only from code in this package.
     */
    ConsumedAssertionServiceImpl(ConsumedAssertionStorage assertionStorage) {
        if (assertionStorage == null) {
            throw new IllegalArgumentException("Storage for consumed assertions cannot be null");
        }
        this.assertionStorage = assertionStorage;
    }

    public boolean isAlreadyConsumed(SAML2Assertion saml2Assertion)
            throws SAML2Exception {
        // Dereferences getIssuer(), so an assertion without an issuer fails here with
        // NullPointerException.
        return assertionStorage.isAlreadyConsumed(
                saml2Assertion.getIssuer().getName(), saml2Assertion.getID());
    }

    public void consume(SAML2Assertion assertion, Date subjectConfirmationNotAfterWithClockSkew)
            throws SAML2AlreadyConsumedException, SAML2Exception {
        // Passes the confirmation expiry with clock skew through unchanged; rejection of a
        // repeated assertion is left to the storage.
        assertionStorage.consume(assertion.getIssuer().getName(), 
                assertion.getID(), subjectConfirmationNotAfterWithClockSkew);
    }
}
