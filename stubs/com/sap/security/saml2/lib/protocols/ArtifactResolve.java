/*
 * Stand-in for the SAML 2.0 message library, which can't be had: an ArtifactResolve as SAML 2.0
 * XML (Issuer, then Artifact), signed with an enveloped XML signature.
 */
package com.sap.security.saml2.lib.protocols;

import com.sap.security.saml2.lib.common.SAML2Exception;
import com.sap.security.saml2.lib.interfaces.assertions.SAML2Artifact;
import com.sap.security.saml2.lib.interfaces.assertions.SAML2NameID;
import com.sap.security.saml2.lib.interfaces.protocols.SAML2ArtifactResolve;

import java.security.PrivateKey;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ArtifactResolve extends XMLProtocolToken implements SAML2ArtifactResolve {

    public ArtifactResolve(Element element) {
        super(element);
    }

    public static ArtifactResolve create(String id, Date issueInstant, SAML2Artifact artifact) throws SAML2Exception {
        Document doc = newDocument();
        Element root = doc.createElementNS(PROTOCOL_NS, "samlp:ArtifactResolve");
        // The declarations stand as attributes, so that the signature sees them as a reader will.
        root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:samlp", PROTOCOL_NS);
        root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:saml", ASSERTION_NS);
        root.setAttributeNS(null, "ID", id);
        root.setAttributeNS(null, "Version", "2.0");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        root.setAttributeNS(null, "IssueInstant", format.format(issueInstant));
        Element artifactElement = doc.createElementNS(PROTOCOL_NS, "samlp:Artifact");
        artifactElement.setTextContent(artifact.getValue());
        root.appendChild(artifactElement);
        doc.appendChild(root);
        return new ArtifactResolve(root);
    }

    /** The Artifact's value as the message carries it. */
    public String getArtifactValue() {
        Element artifact = child(element, PROTOCOL_NS, "Artifact");
        return artifact == null ? null : artifact.getTextContent();
    }

    public void setIssuer(SAML2NameID issuer) {
        Element old = child(element, ASSERTION_NS, "Issuer");
        Element issuerElement = element.getOwnerDocument().createElementNS(ASSERTION_NS, "saml:Issuer");
        issuerElement.setTextContent(issuer.getName());
        if (old != null) {
            element.replaceChild(issuerElement, old);
        } else {
            element.insertBefore(issuerElement, element.getFirstChild());
        }
    }

    /** A null destination leaves the attribute out. */
    public void setDestination(String destination) {
        if (destination != null) {
            element.setAttributeNS(null, "Destination", destination);
        }
    }

    public void sign(PrivateKey key) throws SAML2Exception {
        sign(key, null);
    }

    public String generate() {
        return getXMLRepresentation();
    }
}
