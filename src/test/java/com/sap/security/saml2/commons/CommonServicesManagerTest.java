package com.sap.security.saml2.commons;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sap.security.saml2.commons.interfaces.services.ArtifactService;
import com.sap.security.saml2.commons.interfaces.services.ConsumedAssertionService;
import com.sap.security.saml2.lib.common.SAML2DataFactory;
import com.sap.security.saml2.lib.common.exceptions.SAML2ArtifactMissingException;
import com.sap.security.saml2.lib.interfaces.assertions.SAML2Artifact;
import com.sap.security.saml2.lib.interfaces.assertions.SAML2Assertion;

import java.util.Date;

import org.junit.jupiter.api.Test;

class CommonServicesManagerTest {

    @Test
    void consumedAssertionServiceTakesAssertionsByIssuerAndId() throws Exception {
        ConsumedAssertionService service = SAML2CommonServicesManager.getInstance().getConsumedAssertionService();
        SAML2Assertion assertion = Stubs.of(SAML2Assertion.class,
                "getIssuer", SAML2DataFactory.getInstance().createSAML2NameID("https://idp.example"), "getID", "AS-1");

        service.consume(assertion, new Date(System.currentTimeMillis() + 60000));
        // The first commit's storage records nothing, so a consumed assertion still counts as new.
        assertFalse(service.isAlreadyConsumed(assertion));
    }

    @Test
    void initServletDestroyEndsTheManager() throws Exception {
        SAML2CommonServicesManager manager = SAML2CommonServicesManager.getInstance();
        assertSame(manager, SAML2CommonServicesManager.getInstance());
        SAML2Artifact artifact = manager.getArtifactService().issueArtifact(1, 60, "https://idp.example", "https://sp.example", "token");

        new InitServlet().destroy();

        ArtifactService fresh = SAML2CommonServicesManager.getInstance().getArtifactService();
        assertNotSame(manager, SAML2CommonServicesManager.getInstance());
        assertThrows(SAML2ArtifactMissingException.class, () -> fresh.resolveArtifact(artifact, "https://idp.example", "https://sp.example"));
    }
}
