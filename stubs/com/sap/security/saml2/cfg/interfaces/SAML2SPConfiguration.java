/*
 * Stand-in for the host's SAML2 configuration, which can't be had: a service provider's configuration, filled by this library's caller.
 */
package com.sap.security.saml2.cfg.interfaces;

import com.sap.security.saml2.cfg.interfaces.read.SAML2LocalProvider;
import com.sap.security.saml2.cfg.interfaces.read.SAML2TrustedProvider;

public interface SAML2SPConfiguration {

    /** The trusted identity provider whose source ID is sourceID, or null. */
    SAML2TrustedProvider getTrustedIdP(byte[] sourceID);

    SAML2LocalProvider getLocalSP();
}
