/*
 * Stand-in for the SAML 2.0 message library, which can't be had: a SAML 2.0 response read for its
 * Status (top and second level StatusCode and StatusMessage).
 */
package com.sap.security.saml2.lib.protocols;

import com.sap.security.saml2.lib.interfaces.protocols.SAML2ResponseBase;

import org.w3c.dom.Element;

public class StatusResponse extends XMLProtocolToken implements SAML2ResponseBase {

    public StatusResponse(Element element) {
        super(element);
    }

    protected Element getStatus() {
        return child(element, PROTOCOL_NS, "Status");
    }

    public String getTopLevelStatusCode() {
        return codeValue(getStatus());
    }

    public String getSecondLevelStatusCode() {
        Element status = getStatus();
        return status == null ? null : codeValue(child(status, PROTOCOL_NS, "StatusCode"));
    }

    public String getStatusMessage() {
        Element status = getStatus();
        Element message = status == null ? null : child(status, PROTOCOL_NS, "StatusMessage");
        return message == null ? null : message.getTextContent();
    }

    /** The Value of the StatusCode inside parent, or null. */
    private static String codeValue(Element parent) {
        Element code = parent == null ? null : child(parent, PROTOCOL_NS, "StatusCode");
        return code == null || !code.hasAttribute("Value") ? null : code.getAttribute("Value");
    }
}
