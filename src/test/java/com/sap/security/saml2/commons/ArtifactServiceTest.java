/*
 * Tests the shared artifact service locally and against a local HTTP server that answers artifact
 * resolve requests as the issuing provider. Before each test a signing key and certificate are
 * loaded from a PKCS12 test resource, an artifact with endpoint index 3 is created for the issuer,
 * and the server starts on a free port; it stops after each test. Fields set by a test decide what
 * the server answers, and the handler records what the request carried for the test to assert.
 * Provider and config objects come from Stubs.of, given method names paired with return values or
 * with functions of the call's arguments.
 */
package com.sap.security.saml2.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.security.saml2.cfg.enums.SignatureOption;
import com.sap.security.saml2.cfg.interfaces.SAML2Config;
import com.sap.security.saml2.cfg.interfaces.SAML2LocalProvidersConfiguration;
import com.sap.security.saml2.cfg.interfaces.SAML2SPConfiguration;
import com.sap.security.saml2.cfg.interfaces.read.SAML2Endpoint;
import com.sap.security.saml2.cfg.interfaces.read.SAML2LocalProvider;
import com.sap.security.saml2.cfg.interfaces.read.SAML2TrustedProvider;
import com.sap.security.saml2.commons.interfaces.services.ArtifactService;
import com.sap.security.saml2.lib.bindings.SOAPHTTPBinding;
import com.sap.security.saml2.lib.common.SAML2DataFactory;
import com.sap.security.saml2.lib.common.SAML2Exception;
import com.sap.security.saml2.lib.common.SAML2Utils;
import com.sap.security.saml2.lib.common.exceptions.SAML2ArtifactExpiredException;
import com.sap.security.saml2.lib.common.exceptions.SAML2ArtifactInvalidProviderException;
import com.sap.security.saml2.lib.common.exceptions.SAML2ArtifactMissingException;
import com.sap.security.saml2.lib.interfaces.assertions.SAML2Artifact;
import com.sap.security.saml2.lib.interfaces.protocols.SAML2ProtocolToken;
import com.sap.security.saml2.lib.protocols.ArtifactResolve;
import com.sap.security.saml2.lib.protocols.ArtifactResponse;
import com.sap.security.saml2.lib.protocols.XMLProtocolToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.xml.crypto.dsig.DigestMethod;

import org.w3c.dom.Element;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ArtifactServiceTest {

    private static final String IDP = "https://idp.example";
    private static final String SP = "https://sp.example";
    private static final String SUCCESS = "urn:oasis:names:tc:SAML:2.0:status:Success";

    /**
     * JUnit Jupiter creates a new test instance per method, so this picks up a fresh manager if
     * another test destroyed the previous one.
     */
    private final ArtifactService service = SAML2CommonServicesManager.getInstance().getArtifactService();
    private PrivateKey key;
    private X509Certificate certificate;
    private SAML2Artifact artifact;

    /** The issuing provider's stand-in: what it answers, and what it saw. */
    private HttpServer idp;
    /**
     * topCode starts as the success code; a null secondCode leaves out the nested status code.
     */
    private String topCode = SUCCESS;
    private String secondCode;
    private boolean signResponse;
    private boolean alterAfterSigning;
    private String seenArtifact;
    private String seenDestination;
    private String seenAuthorization;
    /**
     * A Boolean so that null means the request arrived unsigned; otherwise it holds whether the
     * request verified with the test certificate.
     */
    private Boolean seenRequestSignatureValid;

    @BeforeEach
    void startIssuer() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("/test-signing.p12")) {
            store.load(in, "changeit".toCharArray());
        }
        key = (PrivateKey) store.getKey("test", "changeit".toCharArray());
        certificate = (X509Certificate) store.getCertificate("test");
        // Index 3 is the only index the issuer stub answers with an endpoint; an artifact with
        // index 4 produces the "does not exist" failure.
        artifact = SAML2DataFactory.getInstance().createSAML2Artifact(3, IDP, SAML2Utils.generateUUID(20));
        // Port 0 lets the system pick a free port, which arsUrl reads back; a backlog of 0 means
        // the system default.
        idp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        idp.createContext("/ars", this::answer);
        idp.start();
    }

    @AfterEach
    void stopIssuer() {
        idp.stop(0);
    }

    private void answer(HttpExchange exchange) {
        try {
            // The resolve request is the first element inside the SOAP body of the posted
            // envelope.
            Element request = XMLProtocolToken.firstElement(
                    SOAPHTTPBinding.bodyOf(XMLProtocolToken.parse(exchange.getRequestBody()).getDocumentElement()).getFirstChild());
            ArtifactResolve resolve = new ArtifactResolve(request);
            seenArtifact = resolve.getArtifactValue();
            seenDestination = request.getAttribute("Destination");
            seenAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
            // The signature is checked only on signed requests, so seenRequestSignatureValid stays
            // null for unsigned ones.
            if (resolve.isSigned()) {
                try {
                    resolve.verifySignature(certificate.getPublicKey());
                    seenRequestSignatureValid = true;
                } catch (SAML2Exception e) {
                    seenRequestSignatureValid = false;
                }
            }
            // InResponseTo echoes the request's ID, and the carried LogoutRequest with ID P-1 is
            // the payload the tests expect back as the resolved token.
            String response = "<samlp:ArtifactResponse xmlns:samlp=\"" + XMLProtocolToken.PROTOCOL_NS + "\" xmlns:saml=\""
                    + XMLProtocolToken.ASSERTION_NS + "\" ID=\"AR-1\" InResponseTo=\"" + resolve.getID()
                    + "\" Version=\"2.0\" IssueInstant=\"2026-12-16T00:00:00Z\"><saml:Issuer>" + IDP + "</saml:Issuer>"
                    + "<samlp:Status><samlp:StatusCode Value=\"" + topCode + "\">"
                    + (secondCode == null ? "" : "<samlp:StatusCode Value=\"" + secondCode + "\"/>")
                    + "</samlp:StatusCode><samlp:StatusMessage>status text</samlp:StatusMessage></samlp:Status>"
                    + "<samlp:LogoutRequest ID=\"P-1\" Version=\"2.0\"><saml:Issuer>" + IDP + "</saml:Issuer></samlp:LogoutRequest>"
                    + "</samlp:ArtifactResponse>";
            if (signResponse) {
                ArtifactResponse signed = new ArtifactResponse(XMLProtocolToken.parse(response).getDocumentElement());
                signed.sign(key, certificate);
                response = signed.getXMLRepresentation();
            }
            // The edit happens inside already signed content, so the client's verification must
            // fail with "does not verify".
            if (alterAfterSigning) {
                response = response.replace("P-1", "P-2");
            }
            byte[] body = ("<soap:Envelope xmlns:soap=\"" + SOAPHTTPBinding.SOAP_NS + "\"><soap:Body>" + response
                    + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            // The handler cannot throw checked exceptions, so failures are wrapped; the finally
            // block closes the exchange even then.
            throw new IllegalStateException(e);
        } finally {
            exchange.close();
        }
    }

    private String arsUrl() {
        return "http://127.0.0.1:" + idp.getAddress().getPort() + "/ars";
    }

    /**
     * With a null destinationName, the endpoint's location is used directly as the request target
     * and Destination. Both signing options and the verification certificate come from the
     * arguments and the test key pair.
     */
    private SAML2TrustedProvider issuer(SignatureOption sign, SignatureOption requireSigned, String destinationName) {
        SAML2Endpoint endpoint = Stubs.of(SAML2Endpoint.class, "getLocation", arsUrl(), "getDestinationName", destinationName);
        return Stubs.of(SAML2TrustedProvider.class, "getName", IDP,
                "getArtifactResolutionEndpoint", (Function<Object[], Object>) args -> args[0].equals(3) ? endpoint : null,
                "isToSignArtifactResolutionMessages", sign, "isToRequireSignedArtifactResolutionMessages", requireSigned,
                "getDigestAlgorithm", DigestMethod.SHA256, "getCertificateForSignatureVerification", certificate);
    }

    private SAML2LocalProvider localProvider() {
        return Stubs.of(SAML2LocalProvider.class, "getName", SP, "isToIncludeCertInSignature", true,
                "getPrivateKeyForSignature", key, "getCertificateForSignature", certificate);
    }

    /**
     * The trusted provider is returned only when the requested bytes equal the artifact's source
     * ID, so an artifact from any other issuer gives "Cannot find trusted provider".
     */
    private SAML2Config config(SAML2TrustedProvider trusted) {
        return Stubs.of(SAML2Config.class,
                "getTrustedProviderByID", (Function<Object[], Object>) args -> Arrays.equals((byte[]) args[0], artifact.getSourceID()) ? trusted : null,
                "getLocalProvidersConfiguration", Stubs.of(SAML2LocalProvidersConfiguration.class, "getLocalProvider", localProvider()));
    }

    /**
     * Calls the six-argument overload without credentials, so no Authorization header is sent.
     */
    private SAML2ProtocolToken resolve(SAML2TrustedProvider trusted, Map<String, String> signedInfo) throws SAML2Exception {
        return service.resolveArtifact(localProvider(), trusted, artifact, signedInfo, null, null);
    }

    /**
     * assertThrows also accepts subclasses of SAML2Exception; the actual message is shown when the
     * expected text is missing.
     */
    private static void assertRefused(String expected, Executable call) {
        SAML2Exception e = assertThrows(SAML2Exception.class, call::run);
        assertTrue(e.getMessage().contains(expected), e.getMessage());
    }

    /**
     * Lets lambdas throw checked exceptions; call::run adapts one to the executable type that
     * JUnit's assertThrows takes.
     */
    interface Executable {
        void run() throws Exception;
    }

    @Test
    void aLocalTokenComesBackOnce() throws Exception {
        SAML2Artifact issued = service.issueArtifact(2, 60, IDP, SP, "<token/>");

        // The endpoint index given at issue time is carried in the artifact.
        assertEquals(2, issued.getEndpointIndex());
        assertEquals("<token/>", service.resolveArtifact(issued, IDP, SP));
        // The first successful resolve removed the mapping, so the second finds nothing.
        assertThrows(SAML2ArtifactMissingException.class, () -> service.resolveArtifact(issued, IDP, SP));
    }

    @Test
    void eachLocalFailureGivesItsException() throws Exception {
        SAML2Artifact issued = service.issueArtifact(0, 60, IDP, SP, "<token/>");

        assertThrows(SAML2ArtifactInvalidProviderException.class, () -> service.resolveArtifact(issued, "https://other.example", SP));
        assertThrows(SAML2ArtifactInvalidProviderException.class, () -> service.resolveArtifact(issued, IDP, "https://other.example"));
        // Each single mismatch has its own exception, but both mismatching at once (status 2|4 =
        // 6) gives a plain SAML2Exception that names the reason.
        assertRefused("Resolve failure reason: 6", () -> service.resolveArtifact(issued, "https://other.example", "https://other.example"));
        assertRefused("Missing or empty arguments", () -> service.issueArtifact(0, 60, null, SP, "<token/>"));
        assertRefused("Missing or empty arguments", () -> service.issueArtifact(0, 60, "", SP, "<token/>"));
        assertRefused("Missing or empty arguments", () -> service.issueArtifact(0, 60, IDP, SP, ""));
        assertRefused("Invalid validity period", () -> service.issueArtifact(0, 0, IDP, SP, "<token/>"));

        SAML2Artifact shortLived = service.issueArtifact(0, 1, IDP, SP, "<token/>");
        // 1100 ms exceeds the 1 s validity; the mapping is still stored because it was never
        // resolved, so the failure is expiry rather than missing.
        Thread.sleep(1100);
        assertThrows(SAML2ArtifactExpiredException.class, () -> service.resolveArtifact(shortLived, IDP, SP));
    }

    @Test
    void aRemotePayloadComesBackThroughBothConfigurations() throws Exception {
        // With NEVER for both options and no destination name, the request must arrive unsigned,
        // without authorization, and addressed to the endpoint's location.
        SAML2ProtocolToken payload = service.resolveArtifact(config(issuer(SignatureOption.NEVER, SignatureOption.NEVER, null)), artifact);
        assertEquals("P-1", payload.getID());
        assertEquals(artifact.getValue(), seenArtifact);
        assertEquals(arsUrl(), seenDestination, "the Destination is the endpoint's location");
        assertNull(seenAuthorization);
        assertNull(seenRequestSignatureValid, "the request is signed only where the option is ALWAYS");

        // Within this test, the destination name "idp-ars" resolves to the server's URL through
        // this system property; the property stays set afterwards.
        System.setProperty("saml2.destination.idp-ars", arsUrl());
        SAML2TrustedProvider trusted = issuer(SignatureOption.NEVER, SignatureOption.NEVER, "idp-ars");
        SAML2SPConfiguration spConfig = Stubs.of(SAML2SPConfiguration.class, "getLocalSP", localProvider(),
                "getTrustedIdP", (Function<Object[], Object>) args -> Arrays.equals((byte[]) args[0], artifact.getSourceID()) ? trusted : null);
        assertEquals("P-1", service.resolveArtifact(spConfig, artifact, "user", "secret".toCharArray()).getID());
        // The header is "Basic" plus the Base64 of the user name and password joined by a colon.
        assertEquals("Basic " + SAML2Utils.encodeBase64AsString("user:secret"), seenAuthorization);

        assertRefused("Cannot find trusted provider", () -> service.resolveArtifact(config(trusted),
                SAML2DataFactory.getInstance().createSAML2Artifact(3, "https://unknown.example", SAML2Utils.generateUUID(20))));
        assertRefused("index 4 does not exist", () -> service.resolveArtifact(localProvider(), trusted,
                SAML2DataFactory.getInstance().createSAML2Artifact(4, IDP, SAML2Utils.generateUUID(20)), null, null, null));
        // No property is set for "nowhere", so resolving the destination fails and the message
        // names it.
        assertRefused("destination name: nowhere", () -> resolve(issuer(SignatureOption.NEVER, SignatureOption.NEVER, "nowhere"), null));
    }

    @Test
    void theRequestIsSignedWhereTheOptionIsAlways() throws Exception {
        Map<String, String> signedInfo = new HashMap<String, String>();
        // The server verifies with the same certificate the local provider signs with, since both
        // use the one test key pair.
        resolve(issuer(SignatureOption.ALWAYS, SignatureOption.NEVER, null), signedInfo);

        assertEquals(Boolean.TRUE, seenRequestSignatureValid);
        assertEquals("true", signedInfo.get("ArtifactResolveSigned"));
        // The response was not signed, so no ArtifactResponseSigned entry is written.
        assertNull(signedInfo.get("ArtifactResponseSigned"));
    }

    @Test
    void aSignedResponseIsAcceptedAndRefusedOnceAltered() throws Exception {
        signResponse = true;
        Map<String, String> signedInfo = new HashMap<String, String>();
        // Signing is required and the server signs, so the response is accepted and its signing is
        // recorded in signedInfo.
        assertEquals("P-1", resolve(issuer(SignatureOption.NEVER, SignatureOption.ALWAYS, null), signedInfo).getID());
        assertEquals("true", signedInfo.get("ArtifactResponseSigned"));

        alterAfterSigning = true;
        assertRefused("does not verify", () -> resolve(issuer(SignatureOption.NEVER, SignatureOption.ALWAYS, null), null));
    }

    @Test
    void anUnsignedResponseIsRefusedWhereSigningIsRequired() {
        assertRefused("is not signed, but has to be", () -> resolve(issuer(SignatureOption.NEVER, SignatureOption.ALWAYS, null), null));
    }

    @Test
    void aStatusOtherThanSuccessIsRefusedWithItsCodes() {
        // A non-success top code with a nested code makes the server answer with both, which the
        // refusal message must list.
        topCode = "urn:oasis:names:tc:SAML:2.0:status:Responder";
        secondCode = "urn:oasis:names:tc:SAML:2.0:status:RequestDenied";

        // The expected message joins the top code, the second code and the status message,
        // separated by newlines.
        assertRefused("Top level status code=" + topCode + "\nSecond level status code=" + secondCode + "\nStatus message=status text",
                () -> resolve(issuer(SignatureOption.NEVER, SignatureOption.NEVER, null), null));
    }
}
