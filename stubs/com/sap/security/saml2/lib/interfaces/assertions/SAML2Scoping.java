/*
 * Stand-in for the SAML 2.0 message library, which can't be had: the Scoping of an AuthnRequest.
 */
package com.sap.security.saml2.lib.interfaces.assertions;

import java.util.List;

public interface SAML2Scoping {

    Integer getProxyCount();

    void setProxyCount(Integer proxyCount);

    List<String> getRequesterIDs();

    void setRequesterIDs(List<String> requesterIDs);

    SAML2IDPList getIDPList();

    void setIDPList(SAML2IDPList idpList);
}
