/*
 * Stand-in for the host's SAML2 configuration, which can't be had: an endpoint of a provider.
 */
package com.sap.security.saml2.cfg.interfaces.read;

public interface SAML2Endpoint {

    String getLocation();

    String getResponseLocation();

    /** The name of a host HTTP destination to reach the endpoint through, or null. */
    String getDestinationName();
}
