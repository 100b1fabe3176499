/*
 * Declares the one check made before a back-channel SOAP endpoint is served: checkPermission
 * receives the request, response, the endpoint's back-channel policy and its path, and refuses
 * access by throwing AccessControlException.
 */
package com.sap.security.saml2.commons.interfaces.services;

import com.sap.security.saml2.cfg.interfaces.read.SAML2BackChannelSecurityPolicy;

import java.security.AccessControlException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface EndpointSecurityManager {

    String ENDPOINT_SECURITY_ACTION = "SOAP Endpoint Access";

    void checkPermission(
        HttpServletRequest request,
        HttpServletResponse response,
        SAML2BackChannelSecurityPolicy endpointPolicy,
        String endpointPath)
        throws AccessControlException;
}
