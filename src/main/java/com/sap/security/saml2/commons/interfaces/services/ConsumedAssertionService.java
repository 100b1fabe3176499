/*
 * Replay guard for received assertions: consume records an assertion until the given date and
 * throws SAML2AlreadyConsumedException while it is still recorded; isAlreadyConsumed only checks.
 */
package com.sap.security.saml2.commons.interfaces.services;

import com.sap.security.saml2.lib.common.SAML2Exception;
import com.sap.security.saml2.lib.common.exceptions.SAML2AlreadyConsumedException;
import com.sap.security.saml2.lib.interfaces.assertions.SAML2Assertion;

import java.util.Date;

/**
 * Tells assertions that were consumed already from new ones.
 */
public interface ConsumedAssertionService {

    boolean isAlreadyConsumed(SAML2Assertion saml2Assertion) throws SAML2Exception;

    void consume(SAML2Assertion assertion, Date subjectConfirmationNotAfterWithClockSkew)
            throws SAML2AlreadyConsumedException, SAML2Exception;
}
