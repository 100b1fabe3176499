/*
 * Stand-in for the SAML 2.0 message library, which can't be had: its byte and Base64 helpers.
 */
package com.sap.security.saml2.lib.common;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

public class SAML2Utils {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Random bytes of the given length. */
    public static byte[] generateUUID(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    public static String byteArrayToHEXString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** Base64 of the string's UTF-8 bytes. */
    public static String encodeBase64AsString(String value) {
        return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    public static String decodeBase64AsString(String value) {
        return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
    }
}
