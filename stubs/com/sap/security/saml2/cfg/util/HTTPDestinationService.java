/*
 * Stand-in for the host's SAML2 configuration, which can't be had: the host's named HTTP destinations. A
 * destination's URL is the setting (system property) saml2.destination.NAME.
 */
package com.sap.security.saml2.cfg.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPDestinationService {

    public static final String PROPERTY_PREFIX = "saml2.destination.";

    /** A connection to the URL set for the destination name, or null for an unknown name. */
    public HttpURLConnection getHttpURLConnection(String destinationName) throws IOException {
        String url = System.getProperty(PROPERTY_PREFIX + destinationName);
        return url == null ? null : (HttpURLConnection) new URL(url).openConnection();
    }
}
