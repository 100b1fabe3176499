/*
 * Stand-in for the SAML 2.0 message library, which can't be had: an assertion was consumed already.
 */
package com.sap.security.saml2.lib.common.exceptions;

import com.sap.security.saml2.lib.common.SAML2Exception;

public class SAML2AlreadyConsumedException extends SAML2Exception {

    private static final long serialVersionUID = 1L;

    public SAML2AlreadyConsumedException(String message) {
        super(message);
    }
}
