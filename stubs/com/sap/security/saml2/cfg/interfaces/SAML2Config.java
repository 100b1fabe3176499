/*
 * Stand-in for the host's SAML2 configuration, which can't be had: the configuration of all providers, filled by this library's caller.
 */
package com.sap.security.saml2.cfg.interfaces;

import com.sap.security.saml2.cfg.interfaces.read.SAML2TrustedProvider;

public interface SAML2Config {

    /** The trusted provider whose source ID (SHA-1 of its name) is sourceID, or null. */
    SAML2TrustedProvider getTrustedProviderByID(byte[] sourceID);

    SAML2LocalProvidersConfiguration getLocalProvidersConfiguration();
}
