/*
 * Gets the artifact service from the shared manager and issues an artifact that maps a protocol
 * token from an issuer to a recipient. It resolves that artifact with the same issuer and
 * recipient and prints the token. A second artifact is issued, and resolving it with another
 * recipient throws a SAML2Exception, whose type and message are printed. It then prints the string
 * that AuthnContextsMapping builds for two context class names. Last, it destroys the manager so
 * that its storages are released.
 */
import com.sap.security.saml2.commons.AuthnContextsMapping;
import com.sap.security.saml2.commons.SAML2CommonServicesManager;
import com.sap.security.saml2.commons.interfaces.services.ArtifactService;
import com.sap.security.saml2.lib.common.SAML2Exception;
import com.sap.security.saml2.lib.interfaces.assertions.SAML2Artifact;

import java.util.Arrays;

/**
 * Issues an artifact for a protocol token, resolves it back, shows the failure for a wrong
 * recipient and prints an authentication context string.
 * Run: mvn -q compile && java -cp target/classes examples/Example.java
 */
public class Example {

    public static void main(String[] args) throws SAML2Exception {
        ArtifactService artifacts = SAML2CommonServicesManager.getInstance().getArtifactService();
        String token = "<samlp:Response ID=\"R-1\"/>";

        // Endpoint index 0 and a validity of 60 seconds; the returned artifact's value is the key
        // the token is stored under.
        SAML2Artifact artifact = artifacts.issueArtifact(0, 60, "https://idp.example", "https://sp.example", token);
        System.out.println("Issued artifact: " + artifact.getValue());
        System.out.println("Resolved token:  " + artifacts.resolveArtifact(artifact, "https://idp.example", "https://sp.example"));

        // A second artifact is needed because the first one's mapping was removed when it resolved
        // successfully.
        SAML2Artifact other = artifacts.issueArtifact(0, 60, "https://idp.example", "https://sp.example", token);
        try {
            artifacts.resolveArtifact(other, "https://idp.example", "https://other-sp.example");
        } catch (SAML2Exception e) {
            System.out.println("Wrong recipient: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }

        System.out.println("Contexts string: " + AuthnContextsMapping.buildAuthnContextString(Arrays.asList(
                "urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport",
                "urn:oasis:names:tc:SAML:2.0:ac:classes:Kerberos")));
        SAML2CommonServicesManager.getInstance().destroy();
    }
}
