/*
 * Stand-in for the host's SAML2 configuration, which can't be had: a back-channel endpoint's security policy.
 */
package com.sap.security.saml2.cfg.interfaces.read;

public interface SAML2BackChannelSecurityPolicy {
}
