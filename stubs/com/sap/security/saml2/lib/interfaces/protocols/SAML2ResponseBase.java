/*
 * Stand-in for the SAML 2.0 message library, which can't be had: the status of a response.
 */
package com.sap.security.saml2.lib.interfaces.protocols;

public interface SAML2ResponseBase {

    String getTopLevelStatusCode();

    String getSecondLevelStatusCode();

    String getStatusMessage();
}
