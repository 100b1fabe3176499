/*
 * Stand-in for the SAML 2.0 message library, which can't be had: creates artifacts (SAML 2.0 type
 * 0x0004), name IDs and the parts of a Scoping.
 */
package com.sap.security.saml2.lib.common;

import com.sap.security.saml2.lib.interfaces.assertions.SAML2Artifact;
import com.sap.security.saml2.lib.interfaces.assertions.SAML2IDPEntry;
import com.sap.security.saml2.lib.interfaces.assertions.SAML2IDPList;
import com.sap.security.saml2.lib.interfaces.assertions.SAML2NameID;
import com.sap.security.saml2.lib.interfaces.assertions.SAML2Scoping;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

public class SAML2DataFactory {

    private static final SAML2DataFactory INSTANCE = new SAML2DataFactory();

    public static SAML2DataFactory getInstance() {
        return INSTANCE;
    }

    /**
     * A type 0x0004 artifact: the type code, the endpoint index in two bytes, SHA-1 of the issuer
     * as its source ID and the 20-byte message handle.
     */
    public SAML2Artifact createSAML2Artifact(int endpointIndex, String issuer, byte[] messageHandle) throws SAML2Exception {
        try {
            byte[] sourceID = MessageDigest.getInstance("SHA-1").digest(issuer.getBytes(StandardCharsets.UTF_8));
            ByteBuffer bytes = ByteBuffer.allocate(4 + sourceID.length + messageHandle.length);
            bytes.putShort((short) 0x0004).putShort((short) endpointIndex).put(sourceID).put(messageHandle);
            return new Artifact(Base64.getEncoder().encodeToString(bytes.array()), sourceID, endpointIndex);
        } catch (NoSuchAlgorithmException e) {
            throw new SAML2Exception(e);
        }
    }

    public SAML2NameID createSAML2NameID(final String name) {
        return new SAML2NameID() {
            public String getName() {
                return name;
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    public SAML2IDPEntry createSAML2IDPEntry(String providerID) throws SAML2Exception {
        if (providerID == null || providerID.isEmpty()) {
            throw new SAML2Exception("An IDPEntry needs a ProviderID");
        }
        return new IDPEntry(providerID);
    }

    public SAML2IDPList createSAML2IDPList() {
        return new IDPList();
    }

    public SAML2Scoping createSAML2Scoping() {
        return new Scoping();
    }

    private static class Artifact implements SAML2Artifact {
        private final String value;
        private final byte[] sourceID;
        private final int endpointIndex;

        Artifact(String value, byte[] sourceID, int endpointIndex) {
            this.value = value;
            this.sourceID = sourceID;
            this.endpointIndex = endpointIndex;
        }

        public String getValue() {
            return value;
        }

        public byte[] getSourceID() {
            return Arrays.copyOf(sourceID, sourceID.length);
        }

        public int getEndpointIndex() {
            return endpointIndex;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private static class IDPEntry implements SAML2IDPEntry {
        private final String providerID;
        private String name;
        private String location;

        IDPEntry(String providerID) {
            this.providerID = providerID;
        }

        public String getProviderID() {
            return providerID;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }
    }

    private static class IDPList implements SAML2IDPList {
        private String getComplete;
        private List<SAML2IDPEntry> idpEntries;

        public String getGetComplete() {
            return getComplete;
        }

        public void setGetComplete(String getComplete) {
            this.getComplete = getComplete;
        }

        public List<SAML2IDPEntry> getIdPEntries() {
            return idpEntries;
        }

        public void setIdPEntries(List<SAML2IDPEntry> idpEntries) {
            this.idpEntries = idpEntries;
        }
    }

    private static class Scoping implements SAML2Scoping {
        private Integer proxyCount;
        private List<String> requesterIDs;
        private SAML2IDPList idpList;

        public Integer getProxyCount() {
            return proxyCount;
        }

        public void setProxyCount(Integer proxyCount) {
            this.proxyCount = proxyCount;
        }

        public List<String> getRequesterIDs() {
            return requesterIDs;
        }

        public void setRequesterIDs(List<String> requesterIDs) {
            this.requesterIDs = requesterIDs;
        }

        public SAML2IDPList getIDPList() {
            return idpList;
        }

        public void setIDPList(SAML2IDPList idpList) {
            this.idpList = idpList;
        }
    }
}
