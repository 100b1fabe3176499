/*
 * Stand-in for the host's SAML2 configuration, which can't be had: the local providers' part of the configuration.
 */
package com.sap.security.saml2.cfg.interfaces;

import com.sap.security.saml2.cfg.interfaces.read.SAML2LocalProvider;

public interface SAML2LocalProvidersConfiguration {

    SAML2LocalProvider getLocalProvider();
}
