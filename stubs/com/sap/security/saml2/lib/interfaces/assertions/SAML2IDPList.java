/*
 * Stand-in for the SAML 2.0 message library, which can't be had: the IDPList of a Scoping.
 */
package com.sap.security.saml2.lib.interfaces.assertions;

import java.util.List;

public interface SAML2IDPList {

    String getGetComplete();

    void setGetComplete(String getComplete);

    List<SAML2IDPEntry> getIdPEntries();

    void setIdPEntries(List<SAML2IDPEntry> idpEntries);
}
