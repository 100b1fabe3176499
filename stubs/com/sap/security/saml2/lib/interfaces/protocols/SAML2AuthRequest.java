/*
 * Stand-in for the SAML 2.0 message library, which can't be had: an AuthnRequest, which reaches this library from its callers.
 */
package com.sap.security.saml2.lib.interfaces.protocols;

import com.sap.security.saml2.lib.interfaces.assertions.SAML2Scoping;

import java.util.List;

public interface SAML2AuthRequest {

    String getID();

    SAML2Scoping getScoping();

    List<String> getRequestedAuthnContextClassRefs();

    boolean isPassive();

    boolean isForceAuthn();
}
