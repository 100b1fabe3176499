/*
 * Stand-in for the SAML 2.0 message library, which can't be had: an ArtifactResponse, whose payload
 * is the message after its Status.
 */
package com.sap.security.saml2.lib.protocols;

import com.sap.security.saml2.lib.common.SAML2Exception;
import com.sap.security.saml2.lib.interfaces.protocols.SAML2ArtifactResponse;
import com.sap.security.saml2.lib.interfaces.protocols.SAML2ProtocolToken;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ArtifactResponse extends StatusResponse implements SAML2ArtifactResponse {

    public ArtifactResponse(Element element) {
        super(element);
    }

    public SAML2ProtocolToken extractPayloadAsProtocolToken() throws SAML2Exception {
        Element status = getStatus();
        Element message = status == null ? null : firstElement(status.getNextSibling());
        if (message == null) {
            return null;
        }
        Document payload = newDocument();
        payload.appendChild(payload.importNode(message, true));
        return new XMLProtocolToken(payload.getDocumentElement());
    }
}
