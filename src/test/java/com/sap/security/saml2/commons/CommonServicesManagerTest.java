/*
 * Tests the shared manager's consumed-assertion service and the ending of the manager through
 * InitServlet.destroy(). The replay test shows the issuer's name being part of the key and a past
 * date leaving nothing recorded. The lifecycle test shows that a manager obtained after destroy()
 * is a new one whose artifact storage starts empty.
 */
package com.sap.security.saml2.commons;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.security.saml2.commons.interfaces.services.ArtifactService;
import com.sap.security.saml2.commons.interfaces.services.ConsumedAssertionService;
import com.sap.security.saml2.lib.common.SAML2DataFactory;
import com.sap.security.saml2.lib.common.exceptions.SAML2AlreadyConsumedException;
import com.sap.security.saml2.lib.common.exceptions.SAML2ArtifactMissingException;
import com.sap.security.saml2.lib.interfaces.assertions.SAML2Artifact;
import com.sap.security.saml2.lib.interfaces.assertions.SAML2Assertion;

import java.util.Date;

import org.junit.jupiter.api.Test;

class CommonServicesManagerTest {

    private static SAML2Assertion assertion(String issuer, String id) throws Exception {
        // The stub answers getIssuer with a name ID built from the issuer string and getID with
        // the given ID, which together form the storage key.
        return Stubs.of(SAML2Assertion.class,
                "getIssuer", SAML2DataFactory.getInstance().createSAML2NameID(issuer), "getID", id);
    }

    @Test
    void consumedAssertionServiceRefusesAReplayUntilItsDatePasses() throws Exception {
        ConsumedAssertionService service = SAML2CommonServicesManager.getInstance().getConsumedAssertionService();
        SAML2Assertion assertion = assertion("https://idp-one.test/saml2", "_a1");

        service.consume(assertion, new Date(System.currentTimeMillis() + 60000));
        assertTrue(service.isAlreadyConsumed(assertion));
        // Same ID under another issuer is a different key, so it is not consumed.
        assertFalse(service.isAlreadyConsumed(assertion("https://idp-two.test/saml2", "_a1")));
        // Consuming again before the recorded date is refused.
        assertThrows(SAML2AlreadyConsumedException.class,
                () -> service.consume(assertion, new Date(System.currentTimeMillis() + 60000)));

        SAML2Assertion past = assertion("https://idp-one.test/saml2", "_a2");
        service.consume(past, new Date(System.currentTimeMillis() - 1000));
        // An assertion consumed with a date already past does not count as consumed, so consuming
        // it again a line later does not throw.
        assertFalse(service.isAlreadyConsumed(past));
        service.consume(past, new Date(System.currentTimeMillis() + 60000));
    }

    @Test
    void initServletDestroyEndsTheManager() throws Exception {
        SAML2CommonServicesManager manager = SAML2CommonServicesManager.getInstance();
        assertSame(manager, SAML2CommonServicesManager.getInstance());
        SAML2Artifact artifact = manager.getArtifactService().issueArtifact(1, 60, "https://idp.example", "https://sp.example", "token");

        // The test expects this to destroy the shared manager, so the next getInstance() returns a
        // different one.
        new InitServlet().destroy();

        ArtifactService fresh = SAML2CommonServicesManager.getInstance().getArtifactService();
        assertNotSame(manager, SAML2CommonServicesManager.getInstance());
        // Each manager creates its own artifact storage, so the new manager's service cannot find
        // an artifact issued through the old one.
        assertThrows(SAML2ArtifactMissingException.class, () -> fresh.resolveArtifact(artifact, "https://idp.example", "https://sp.example"));
    }
}
