/*
 * Stand-in for the host's SAML2 configuration, which can't be had: whether a provider signs, or requires signed, messages.
 */
package com.sap.security.saml2.cfg.enums;

public enum SignatureOption {
    ALWAYS, NEVER
}
