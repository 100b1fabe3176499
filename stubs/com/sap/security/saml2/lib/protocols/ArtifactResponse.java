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
import org.w3c.dom.Node;

public class ArtifactResponse extends StatusResponse implements SAML2ArtifactResponse {

    public ArtifactResponse(Element element) {
        super(element);
    }

    public SAML2ProtocolToken extractPayloadAsProtocolToken() throws SAML2Exception {
        Element status = getStatus();
        for (Node n = status == null ? null : status.getNextSibling(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Document payload = newDocument();
                payload.appendChild(payload.importNode(n, true));
                return new XMLProtocolToken(payload.getDocumentElement());
            }
        }
        return null;
    }
}
