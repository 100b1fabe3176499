/*
 * Stand-in for the SAML 2.0 message library, which can't be had: creates the protocol messages
 * that this library sends.
 */
package com.sap.security.saml2.lib.common;

import com.sap.security.saml2.lib.interfaces.assertions.SAML2Artifact;
import com.sap.security.saml2.lib.interfaces.protocols.SAML2ArtifactResolve;
import com.sap.security.saml2.lib.protocols.ArtifactResolve;

import java.util.Date;

public class SAML2ProtocolFactory {

    private static final SAML2ProtocolFactory INSTANCE = new SAML2ProtocolFactory();

    public static SAML2ProtocolFactory getInstance() {
        return INSTANCE;
    }

    public SAML2ArtifactResolve createArtifactResolve(String id, Date issueInstant, SAML2Artifact artifact) throws SAML2Exception {
        return ArtifactResolve.create(id, issueInstant, artifact);
    }
}
