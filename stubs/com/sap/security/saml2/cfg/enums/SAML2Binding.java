/*
 * Stand-in for the host's SAML2 configuration, which can't be had: the SAML 2.0 bindings.
 */
package com.sap.security.saml2.cfg.enums;

public enum SAML2Binding {

    SOAP_BINDING("urn:oasis:names:tc:SAML:2.0:bindings:SOAP");

    private final String name;

    SAML2Binding(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
