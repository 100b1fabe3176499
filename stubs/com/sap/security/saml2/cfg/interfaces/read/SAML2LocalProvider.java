/*
 * Stand-in for the host's SAML2 configuration, which can't be had: the local provider.
 */
package com.sap.security.saml2.cfg.interfaces.read;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public interface SAML2LocalProvider {

    String getName();

    boolean isToIncludeCertInSignature();

    PrivateKey getPrivateKeyForSignature();

    X509Certificate getCertificateForSignature();

    SAML2CfgAuthenticationContext getAuthenticationContextByName(String name);

    SAML2CfgAuthenticationContext getAuthenticationContextByAlias(String alias);
}
