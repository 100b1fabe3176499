/*
 * Wraps URLEncoder.encode with UTF-8 and turns the checked UnsupportedEncodingException into an
 * IllegalStateException; every Java platform supports UTF-8.
 */
package com.sap.security.saml2.commons;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CommonSAML2Utils {

    /**
     * URL-encodes the value in UTF-8.
     */
    public static String safeEncodeUrl(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
