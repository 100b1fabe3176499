/*
 * Tests AuthnContextsMapping's conversions between context class names and short names, through
 * its static and instance methods, and through a local provider's configured aliases. Unknown
 * names are dropped in both directions instead of failing. The provider is a stub that answers
 * lookups by name or by alias only for the configured contexts.
 */
package com.sap.security.saml2.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sap.security.saml2.cfg.interfaces.read.SAML2CfgAuthenticationContext;
import com.sap.security.saml2.cfg.interfaces.read.SAML2LocalProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

class AuthnContextsMappingTest {

    private static final String PREFIX = "urn:oasis:names:tc:SAML:2.0:ac:classes:";

    @Test
    void shortNamesBothWaysSkipUnknownOnes() {
        String contexts = AuthnContextsMapping.buildAuthnContextString(Arrays.asList(
                PREFIX + "Password", PREFIX + "Smartcard", PREFIX + "PasswordProtectedTransport", PREFIX + "Kerberos", PREFIX + "TLSClient"));
        // Smartcard has no short name and is dropped; the others keep their input order.
        assertEquals("password;passwordprotected;kerberos;tlsclient", contexts);
        // When every name is unknown, the result is an empty string.
        assertEquals("", AuthnContextsMapping.buildAuthnContextString(Collections.singletonList(PREFIX + "Smartcard")));

        // Parsing ignores case and surrounding spaces and skips empty and unknown parts; the
        // repeated kerberos appears once, and each name keeps the position where it first
        // appeared.
        assertEquals(Arrays.asList(PREFIX + "Password", PREFIX + "TLSClient", PREFIX + "Kerberos", PREFIX + "PasswordProtectedTransport"),
                AuthnContextsMapping.parseAuthnContextString("PASSWORD;;tlsclient;smartcard; kerberos;kerberos;passwordprotected"));

        AuthnContextsMapping mapping = new AuthnContextsMapping();
        // The array form skips the unknown "x" in the same way.
        assertEquals("password;kerberos", mapping.generateAuthnContextsString(new String[] { PREFIX + "Password", "x", PREFIX + "Kerberos" }));
        // Mixed-case short names such as "passwordProtected" are still recognised.
        assertEquals(Arrays.asList(PREFIX + "TLSClient", PREFIX + "PasswordProtectedTransport"),
                mapping.parseAuthnContextsString("TLSClient;other;passwordProtected"));
    }

    @Test
    void providerAliasesBothWaysSkipUnknownOnes() {
        SAML2CfgAuthenticationContext password = context(PREFIX + "Password", "pwd");
        SAML2CfgAuthenticationContext noAlias = context(PREFIX + "Kerberos", "");
        SAML2LocalProvider provider = Stubs.of(SAML2LocalProvider.class,
                "getAuthenticationContextByName", (Function<Object[], Object>) args -> (PREFIX + "Password").equals(args[0]) ? password
                        : (PREFIX + "Kerberos").equals(args[0]) ? noAlias : null,
                "getAuthenticationContextByAlias", (Function<Object[], Object>) args -> "pwd".equals(args[0]) ? password : null);

        // Kerberos has an empty alias and the unknown name has no context, so both are skipped;
        // the repeated Password keeps both of its aliases, unlike parsing, which removes repeats.
        assertEquals("pwd;pwd", AuthnContextsMapping.buildAuthnContextString(provider,
                Arrays.asList(PREFIX + "Password", PREFIX + "Kerberos", "unknown", PREFIX + "Password")));
        // " pwd " is trimmed before the alias lookup; "other" and the empty parts yield nothing.
        assertEquals(Collections.singletonList(PREFIX + "Password"), AuthnContextsMapping.parseAuthnContextString(provider, "other; pwd ;;"));
    }

    private static SAML2CfgAuthenticationContext context(String name, String alias) {
        return Stubs.of(SAML2CfgAuthenticationContext.class, "getName", name, "getAlias", alias);
    }
}
