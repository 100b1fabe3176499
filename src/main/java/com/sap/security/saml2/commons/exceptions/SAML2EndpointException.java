/*
 * Carries an error raised at a SAML2 endpoint together with what is needed to answer it: an HTTP
 * status code, SAML top- and second-level status codes, a message ID and a trusted provider name.
 * The constructor chosen sets the reply mode: the form ending in a provider name sets
 * sendResponseToIdP, the form ending in a boolean sets sendSOAPFault, and the message-only forms
 * leave both false.
 */
package com.sap.security.saml2.commons.exceptions;

import javax.servlet.http.HttpServletResponse;

public class SAML2EndpointException
    extends Exception {

    private static final long serialVersionUID = 7217237258684271248L;

    /**
     * Stays 500 unless the (int, String) constructor supplies a code; every status-code
     * constructor leaves it at 500.
     */
    private int responseCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;

    private String statusCodeTopLevel;

    private String statusCodeSecondLevel;

    private String messageId;

    private String trustedProviderName;

    private boolean sendResponseToIdP = false;

    private boolean sendSOAPFault = false;

    public SAML2EndpointException(String message) {
        super(message);
    }

    public SAML2EndpointException(int responseCode, String message) {
        super(message);
        this.responseCode = responseCode;
    }

    public SAML2EndpointException(
        String message,
        String statusCodeTopLevel,
        String statusCodeSecondLevel,
        String messageId,
        String trustedProviderName) {
        super(message);
        this.statusCodeTopLevel = statusCodeTopLevel;
        this.statusCodeSecondLevel = statusCodeSecondLevel;
        this.messageId = messageId;
        this.trustedProviderName = trustedProviderName;
        // Only this constructor turns on a SAML response to the IdP, and sendSOAPFault stays false
        // on this path.
        this.sendResponseToIdP = true;
    }

    public SAML2EndpointException(
        String message,
        String statusCodeTopLevel,
        String statusCodeSecondLevel,
        String messageId,
        boolean sendSOAPFault) {
        super(message);
        this.statusCodeTopLevel = statusCodeTopLevel;
        this.statusCodeSecondLevel = statusCodeSecondLevel;
        this.messageId = messageId;
        // trustedProviderName is not set here, so getTrustedProviderName returns null for errors
        // built this way.
        this.sendSOAPFault = sendSOAPFault;
    }

    public String getStatusCodeTopLevel() {
        return statusCodeTopLevel;
    }

    public String getStatusCodeSecondLevel() {
        return statusCodeSecondLevel;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTrustedProviderName() {
        return trustedProviderName;
    }

    /**
     * @return the sendResponseToIdP
     */
    public boolean shouldSendResponseToIdP() {
        return sendResponseToIdP;
    }

    /**
     * @return the responseCode
     */
    public int getResponseCode() {
        return responseCode;
    }

    public boolean shouldSendSOAPFault() {
        return sendSOAPFault;
    }
}
