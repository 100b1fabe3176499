/*
 * Resolves the trusted provider's configured verification certificate and passes its public key to
 * the token's own verifySignature. A missing certificate fails first, with a SAML2Exception that
 * names the provider. This method returns normally only when the token's verification call does,
 * so reporting a bad signature is left to that call.
 */
package com.sap.security.saml2.commons;

import com.sap.security.saml2.cfg.interfaces.read.SAML2LocalProvider;
import com.sap.security.saml2.cfg.interfaces.read.SAML2TrustedProvider;
import com.sap.security.saml2.lib.common.SAML2Exception;
import com.sap.security.saml2.lib.interfaces.protocols.SAML2ProtocolToken;

import java.security.cert.X509Certificate;

/**
 * Checks the XML signature of a message received from a trusted provider.
 */
public class SignatureValidator {

    /**
     * Returns when the message's signature verifies with the trusted provider's signing
     * certificate, and throws otherwise.
     */
    public void validateSignature(SAML2ProtocolToken token, SAML2LocalProvider localProvider, SAML2TrustedProvider trustedProvider)
            throws SAML2Exception {
        X509Certificate certificate = trustedProvider.getCertificateForSignatureVerification();
        if (certificate == null) {
            throw new SAML2Exception("No signing certificate is configured for trusted provider " + trustedProvider.getName() + ".");
        }
        token.verifySignature(certificate.getPublicKey());
    }
}
