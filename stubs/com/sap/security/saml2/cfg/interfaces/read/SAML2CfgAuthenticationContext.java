/*
 * Stand-in for the host's SAML2 configuration, which can't be had: a configured authentication context.
 */
package com.sap.security.saml2.cfg.interfaces.read;

public interface SAML2CfgAuthenticationContext {

    String getName();

    String getAlias();
}
