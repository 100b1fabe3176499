/*
 * Tests AuthnContextList: adding replaces an entry whose name matches ignoring case, the list
 * stays consistent under concurrent adds, queries count only contexts stamped strictly after a
 * given time, and sufficiency compares names ignoring case.
 */
package com.sap.security.saml2.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class AuthnContextListTest {

    private static final String PASSWORD = "urn:oasis:names:tc:SAML:2.0:ac:classes:Password";
    private static final String KERBEROS = "urn:oasis:names:tc:SAML:2.0:ac:classes:Kerberos";

    @Test
    void addReplacesAContextOfTheSameNameIgnoringCase() {
        AuthnContextList list = new AuthnContextList(new AuthnContext(PASSWORD));
        list.add(new AuthnContext(KERBEROS));
        AuthnContext replacement = new AuthnContext(PASSWORD.toUpperCase(), "pwd", true, true, false, false);
        list.add(replacement);

        // The old Password entry leaves its first position and the replacement goes to the end,
        // after Kerberos.
        assertEquals(Arrays.asList(KERBEROS, PASSWORD.toUpperCase()), list.getNames());
        assertEquals(replacement, list.entrySet().get(1));
        // A clone must compare equal to the list it was taken from.
        assertEquals(list, list.clone());
    }

    @Test
    void twoThreadsAddingToOneListKeepOneContextEachName() throws Exception {
        AuthnContextList list = new AuthnContextList();
        List<Throwable> failures = new CopyOnWriteArrayList<Throwable>();
        List<Thread> threads = new ArrayList<Thread>();
        // Two threads each add 20000 contexts cycling over 20 names (i % 20), so every name is
        // added 2000 times per thread; a lost replacement or duplicate would show as more than 20
        // names or a repeated one.
        for (int t = 0; t < 2; t++) {
            Thread thread = new Thread(() -> {
                try {
                    for (int i = 0; i < 20000; i++) {
                        list.add(new AuthnContext("context" + (i % 20)));
                    }
                } catch (Throwable e) {
                    failures.add(e);
                }
            });
            threads.add(thread);
            thread.start();
        }
        for (Thread thread : threads) {
            thread.join();
        }

        // Comparing with an empty list puts any exception a thread threw into the failure message.
        assertEquals(Arrays.asList(), failures);
        assertEquals(20, list.getNames().size());
        assertEquals(20, new HashSet<String>(list.getNames()).size());
    }

    @Test
    void findsContextsCreatedStrictlyAfterATime() {
        AuthnContext silent = new AuthnContext(KERBEROS);
        AuthnContext interactive = new AuthnContext(PASSWORD, null, true, true, false, false);
        AuthnContextList list = new AuthnContextList(silent);
        // One millisecond before the silent context's timestamp, so that context counts as
        // strictly later.
        long before = silent.getTimeStamp() - 1;

        assertTrue(list.hasAuthnContext(before, false));
        // An equal timestamp does not count, because the comparison is strict.
        assertFalse(list.hasAuthnContext(silent.getTimeStamp(), false));
        assertFalse(list.hasAuthnContext(before, true), "only interactive contexts count");
        assertFalse(list.hasAuthnContext(null, false));

        list.add(interactive);
        assertTrue(list.hasAuthnContext(before, true));
        AuthnContextList wanted = new AuthnContextList(new AuthnContext(PASSWORD.toLowerCase()));
        // The wanted name is lowercase and still matches the interactive Password context.
        assertTrue(list.hasAuthnContext(interactive.getTimeStamp() - 1, wanted));
        assertFalse(list.hasAuthnContext(interactive.getTimeStamp(), wanted));
        assertFalse(list.hasAuthnContext(before, new AuthnContextList(new AuthnContext(KERBEROS))), "Kerberos is not interactive");
    }

    @Test
    void sufficiencyMatchesNamesIgnoringCase() {
        AuthnContextList list = new AuthnContextList(new AuthnContext(PASSWORD));

        assertTrue(list.isSufficient(new AuthnContext(PASSWORD.toUpperCase())));
        assertFalse(list.isSufficient(new AuthnContext(KERBEROS)));
        AuthnContextList wanted = new AuthnContextList(new AuthnContext(KERBEROS));
        assertFalse(list.hasSufficient(wanted));
        wanted.add(new AuthnContext(PASSWORD));
        assertTrue(list.hasSufficient(wanted));
        // An empty wanted list is never satisfied.
        assertFalse(list.hasSufficient(new AuthnContextList()));
    }
}
