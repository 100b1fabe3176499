/*
 * Checks that SAML2LMProxyingData survives being flattened into a string map of login-module
 * options and rebuilt from it. One constructor takes a provider name and an AuthnRequest,
 * convertToLoginModuleOptions flattens them, and the Map constructor rebuilds every getter, down
 * to the entries of the Scoping's IDP list. The second test checks that unreadable numbers drop
 * the Scoping, and that a map lacking proxying data is not taken as proxying.
 */
package com.sap.security.saml2.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.security.saml2.lib.common.SAML2DataFactory;
import com.sap.security.saml2.lib.interfaces.assertions.SAML2IDPEntry;
import com.sap.security.saml2.lib.interfaces.assertions.SAML2IDPList;
import com.sap.security.saml2.lib.interfaces.assertions.SAML2Scoping;
import com.sap.security.saml2.lib.interfaces.protocols.SAML2AuthRequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SAML2LMProxyingDataTest {

    @Test
    void anAuthnRequestsOptionsComeBackFromTheLoginModuleOptions() throws Exception {
        SAML2DataFactory factory = SAML2DataFactory.getInstance();
        // The first entry sets name and location, the second only its provider ID, so the round
        // trip must keep both set and unset fields.
        SAML2IDPEntry first = factory.createSAML2IDPEntry("https://idp1.example");
        first.setName("IdP One");
        first.setLocation("https://idp1.example/sso");
        // The IDP list is a stub that answers only its two getters; calls to its setters return
        // null and store nothing.
        SAML2IDPList idpList = Stubs.of(SAML2IDPList.class, "getGetComplete", "https://idp.example/complete",
                "getIdPEntries", Arrays.asList(first, factory.createSAML2IDPEntry("https://idp2.example")));
        SAML2Scoping scoping = factory.createSAML2Scoping();
        scoping.setIDPList(idpList);
        scoping.setProxyCount(2);
        scoping.setRequesterIDs(Arrays.asList("https://sp1.example", "https://sp2.example"));
        // isPassive true and isForceAuthn false are checked separately below, so swapped flags
        // would be caught.
        SAML2AuthRequest request = Stubs.of(SAML2AuthRequest.class, "getID", "A-1", "getScoping", scoping,
                "getRequestedAuthnContextClassRefs", Arrays.asList("ctx1", "ctx2"), "isPassive", true, "isForceAuthn", false);

        Map<String, String> options = new SAML2LMProxyingData("https://proxy.example", request).convertToLoginModuleOptions();
        // Only the string map reaches this constructor, so every value checked below must have
        // been encoded in it.
        SAML2LMProxyingData data = new SAML2LMProxyingData(options);

        assertTrue(data.isProxying());
        assertEquals("https://proxy.example", data.getProvider());
        assertEquals("A-1", data.getOriginalRequestID());
        assertTrue(data.isOriginalRequestIsPassive());
        assertFalse(data.isOriginalRequestForceAuthn());
        assertEquals(Arrays.asList("ctx1", "ctx2"), data.getOriginalRequestRequestedAuthnContexts());
        SAML2Scoping restored = data.getOriginalRequestScoping();
        assertEquals(Integer.valueOf(2), restored.getProxyCount());
        assertEquals(Arrays.asList("https://sp1.example", "https://sp2.example"), restored.getRequesterIDs());
        assertEquals("https://idp.example/complete", restored.getIDPList().getGetComplete());
        // The entries come back in the order they were given.
        List<SAML2IDPEntry> entries = restored.getIDPList().getIdPEntries();
        assertEquals(2, entries.size());
        assertEquals("https://idp1.example", entries.get(0).getProviderID());
        assertEquals("IdP One", entries.get(0).getName());
        assertEquals("https://idp1.example/sso", entries.get(0).getLocation());
        assertEquals("https://idp2.example", entries.get(1).getProviderID());
        assertNull(entries.get(1).getName());
    }

    @Test
    void scopingIsLeftOutWhenNoPartOfItCanBeRead() {
        // A Scoping with no proxy count, no IDP list and an empty requester list, sent below with
        // no provider name.
        SAML2Scoping empty = SAML2DataFactory.getInstance().createSAML2Scoping();
        empty.setRequesterIDs(Collections.<String>emptyList());
        SAML2AuthRequest request = Stubs.of(SAML2AuthRequest.class, "getID", "A-2", "getScoping", empty);
        Map<String, String> options = new SAML2LMProxyingData(null, request).convertToLoginModuleOptions();
        // Overwrites the list size and proxy count with text that is not a number. The test then
        // expects the whole Scoping to be null, rather than a partial one or an exception.
        options.put("original_request_idp_list_size", "two");
        options.put("original_request_proxy_count", "many");

        SAML2LMProxyingData data = new SAML2LMProxyingData(options);
        assertNull(data.getOriginalRequestScoping());
        // The request stub does not answer getRequestedAuthnContextClassRefs, so null goes in and
        // null is expected out.
        assertNull(data.getOriginalRequestRequestedAuthnContexts());

        // A map holding only a provider entry is not read as proxying data, and its provider is
        // not reported either.
        assertFalse(new SAML2LMProxyingData(Collections.singletonMap("provider", "x")).isProxying());
        assertNull(new SAML2LMProxyingData(Collections.singletonMap("provider", "x")).getProvider());
    }
}
