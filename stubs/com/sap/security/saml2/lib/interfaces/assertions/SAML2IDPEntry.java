/*
 * Stand-in for the SAML 2.0 message library, which can't be had: an IDPEntry of a Scoping's IDPList.
 */
package com.sap.security.saml2.lib.interfaces.assertions;

public interface SAML2IDPEntry {

    String getProviderID();

    String getName();

    void setName(String name);

    String getLocation();

    void setLocation(String location);
}
