/*
 * Stand-in for the SAML 2.0 message library, which can't be had: the SAML SOAP binding, which posts
 * a message in a SOAP 1.1 envelope and reads the SAML response in the answer's Body.
 */
package com.sap.security.saml2.lib.bindings;

import com.sap.security.saml2.lib.common.SAML2Exception;
import com.sap.security.saml2.lib.interfaces.protocols.SAML2ResponseBase;
import com.sap.security.saml2.lib.protocols.ArtifactResponse;
import com.sap.security.saml2.lib.protocols.StatusResponse;
import com.sap.security.saml2.lib.protocols.XMLProtocolToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.w3c.dom.Element;

public class SOAPHTTPBinding {

    public static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The SAML response in the answer's Body, or null where the Body is empty. */
    public static SAML2ResponseBase sendSOAPRequest(HttpURLConnection connection, String samlMessage) throws SAML2Exception {
        String envelope = "<soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>" + samlMessage + "</soap:Body></soap:Envelope>";
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "http://www.oasis-open.org/committees/security");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(envelope.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new SAML2Exception("The SOAP request to " + connection.getURL() + " was answered with HTTP status " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                Element message = XMLProtocolToken.firstElement(bodyOf(XMLProtocolToken.parse(in).getDocumentElement()).getFirstChild());
                if (message == null) {
                    return null;
                }
                return "ArtifactResponse".equals(message.getLocalName()) ? new ArtifactResponse(message) : new StatusResponse(message);
            }
        } catch (IOException e) {
            throw new SAML2Exception("The SOAP request to " + connection.getURL() + " failed", e);
        } finally {
            connection.disconnect();
        }
    }

    /** The Body of a SOAP 1.1 envelope. */
    public static Element bodyOf(Element envelope) throws SAML2Exception {
        Element body = SOAP_NS.equals(envelope.getNamespaceURI()) && "Envelope".equals(envelope.getLocalName())
                ? XMLProtocolToken.child(envelope, SOAP_NS, "Body") : null;
        if (body == null) {
            throw new SAML2Exception("The answer is not a SOAP 1.1 envelope with a Body");
        }
        return body;
    }
}
