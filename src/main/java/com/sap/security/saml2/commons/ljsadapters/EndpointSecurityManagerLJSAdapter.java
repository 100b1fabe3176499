/*
 * Implements the endpoint security contract with an empty checkPermission body, so the call
 * returns normally and throws no AccessControlException for any request, response, policy or
 * endpoint path it is given.
 */
package com.sap.security.saml2.commons.ljsadapters;

import com.sap.security.saml2.cfg.interfaces.read.SAML2BackChannelSecurityPolicy;
import com.sap.security.saml2.commons.interfaces.services.EndpointSecurityManager;

import java.security.AccessControlException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EndpointSecurityManagerLJSAdapter implements EndpointSecurityManager {

	@Override
	public void checkPermission(HttpServletRequest request, HttpServletResponse response,
			SAML2BackChannelSecurityPolicy endpointPolicy, String endpointPath) throws AccessControlException {
	}

}
