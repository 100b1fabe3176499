package com.sap.security.saml2.commons.exceptions;

/**
 * Unchecked, so it can pass through methods that declare no exceptions.
 */
public class ResolvedArtifactsException
    extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private String message = null;

    /**
     * Creates message with given description
     * 
     * @param message
     *        Error description
     */
    public ResolvedArtifactsException(String message) {
        this.message = message;
    }

    /**
     * Created exception chaining the original one
     * 
     * @param message
     *        Error description
     * @param cause
     *        Original exception
     */
    public ResolvedArtifactsException(String message, Throwable cause) {
        // initCause may be called only once, so the cause is fixed here.
        initCause(cause);
        this.message = message;
    }

    @Override
    public String toString() {
        // Prints the description, a CRLF, then the cause's text, or "<null>" when no cause was
        // chained.
        return message + ":\r\n" + ((getCause() == null) ? "<null>" : getCause().toString());
    }
}
