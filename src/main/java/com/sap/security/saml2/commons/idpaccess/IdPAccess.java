package com.sap.security.saml2.commons.idpaccess;

/**
 * Interface to access APIs, which should only be exposed to IdP applications.
 */
public interface IdPAccess {

    /**
     * Starts logout of all service providers available in the cluster of the current identity provider
     * NOTE: This should only be used by IdP applications
     */
    void logoutServiceProviders();

    /**
     * Starts logout of the service provider available in the cluster of the current identity provider which is
     * associated with the given name
     * NOTE: This should only be used by IdP applications
     * 
     * @param serviceProviderAlias
     *        Alias of the service provider to logout
     */
    void logoutServiceProviders(String serviceProviderAlias);
}
