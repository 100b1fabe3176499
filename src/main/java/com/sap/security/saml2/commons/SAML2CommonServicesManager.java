/*
 * Holds one lazily created set of common services: an artifact service over its own in-memory
 * artifact storage, a consumed-assertion service over a consumed-assertion storage, and a
 * signature validator. The constructor initialises the consumed-assertion storage and turns any
 * failure into IllegalStateException, so getInstance() propagates it and leaves the field null.
 * getInstance() and destroy() lock the same class monitor, so the shared field changes under one
 * lock.
 */
package com.sap.security.saml2.commons;

import com.sap.security.saml2.commons.interfaces.services.ArtifactService;
import com.sap.security.saml2.commons.interfaces.services.ConsumedAssertionService;
import com.sap.security.saml2.commons.ljsadapters.ArtifactStorageLJSAdapter;
import com.sap.security.saml2.commons.ljsadapters.ConsumedAssertionStorageLJSAdapter;

/**
 * Creates the common services over their storages and hands them out. destroy() releases the
 * storages and drops the instance, so a later getInstance() starts afresh.
 */
public class SAML2CommonServicesManager {

    private static SAML2CommonServicesManager instance;

    private final ConsumedAssertionStorageLJSAdapter consumedAssertionStorage = new ConsumedAssertionStorageLJSAdapter();
    /**
     * The artifact storage is reachable only through this service, so its mappings end with this
     * manager, and a later instance starts with none.
     */
    private final ArtifactService artifactService = new ArtifactServiceImpl(new ArtifactStorageLJSAdapter());
    private final ConsumedAssertionService consumedAssertionService = new ConsumedAssertionServiceImpl(consumedAssertionStorage);
    private final SignatureValidator signatureValidator = new SignatureValidator();

    private SAML2CommonServicesManager() {
        try {
            consumedAssertionStorage.init();
        } catch (Exception e) {
            throw new IllegalStateException("Could not initialize the consumed assertion storage", e);
        }
    }

    public static synchronized SAML2CommonServicesManager getInstance() {
        if (instance == null) {
            instance = new SAML2CommonServicesManager();
        }
        return instance;
    }

    public ArtifactService getArtifactService() {
        return artifactService;
    }

    public ConsumedAssertionService getConsumedAssertionService() {
        return consumedAssertionService;
    }

    public SignatureValidator getSignatureValidator() {
        return signatureValidator;
    }

    public void destroy() {
        synchronized (SAML2CommonServicesManager.class) {
            // Only the current instance clears the field, so destroying an older manager cannot
            // drop a newer one; the storage is destroyed in either case.
            if (instance == this) {
                instance = null;
            }
        }
        consumedAssertionStorage.destroy();
    }
}
