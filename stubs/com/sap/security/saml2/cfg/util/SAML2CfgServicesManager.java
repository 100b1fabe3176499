/*
 * Stand-in for the host's SAML2 configuration, which can't be had: the host's services, of which this library uses the named HTTP destinations.
 */
package com.sap.security.saml2.cfg.util;

public class SAML2CfgServicesManager {

    private static final SAML2CfgServicesManager INSTANCE = new SAML2CfgServicesManager();

    private final HTTPDestinationService destinations = new HTTPDestinationService();

    public static SAML2CfgServicesManager getInstance() {
        return INSTANCE;
    }

    public HTTPDestinationService getHTTPDestinationServiceInstance() {
        return destinations;
    }
}
