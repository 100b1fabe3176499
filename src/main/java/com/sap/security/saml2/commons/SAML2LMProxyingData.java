/*
 * Carries the parts of an original SAML2 authentication request through the login-module options,
 * which hold only string keys and values. The first constructor stores a provider and the request,
 * and convertToLoginModuleOptions flattens the request into that string map: its ID, its scoping
 * (proxy count, requester IDs, IdP list entries under numbered keys), requested context class
 * refs, isPassive and forceAuthn. The map constructor reads the same keys back, rebuilds a
 * SAML2Scoping through SAML2DataFactory and splits the semicolon-joined lists.
 * convertToLoginModuleOptions reads the request held by the first constructor, while the getters
 * for original values return fields that only the map constructor fills.
 */
package com.sap.security.saml2.commons;

import com.sap.security.saml2.lib.common.SAML2DataFactory;
import com.sap.security.saml2.lib.common.SAML2Exception;
import com.sap.security.saml2.lib.interfaces.assertions.SAML2IDPEntry;
import com.sap.security.saml2.lib.interfaces.assertions.SAML2IDPList;
import com.sap.security.saml2.lib.interfaces.assertions.SAML2Scoping;
import com.sap.security.saml2.lib.interfaces.protocols.SAML2AuthRequest;
import com.sap.tc.logging.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * This class is a container for all information required for proxying in IdP Chaining I<br>
 * Since the LoginModule options do restrict the values considerably, it is not possible to store objects like SAML2AuthRequest<br>
 * 
 */
public class SAML2LMProxyingData {

    private static final Location LOCATION = Location.getLocation(SAML2LMProxyingData.class);

    /**
     * These keys are shared by the writer and the reader, so renaming one on either side stops
     * that value from surviving the round trip through the options map.
     */
    private static final String KEY_PROXYING = "proxying";
    private static final String KEY_PROVIDER = "provider";
    private static final String KEY_REQUEST_ID = "original_request_id";
    private static final String KEY_REQUEST_REQUESTER_IDS = "original_request_requester_ids";
    private static final String KEY_REQUEST_FORCE_AUTHN = "original_request_force_authn";
    private static final String KEY_REQUEST_IS_PASSIVE = "original_request_is_passive";
    private static final String KEY_REQUESTED_AUTHN_CONTEXTS = "original_request_requested_authn_contexts";
    private static final String KEY_REQUEST_PROXY_COUNT = "original_request_proxy_count";
    private static final String KEY_REQUEST_IDP_LIST_SIZE = "original_request_idp_list_size";
    private static final String KEY_REQUEST_IDP_LIST_GETCOMPLETE = "original_request_idp_list_getcomplete";
    /**
     * The provider ID, name and location keys get a 1-based entry index appended, for example
     * "original_request_idp_list_providerid1" for the first IdP entry.
     */
    private static final String KEY_REQUEST_IDP_LIST_PROVIDER_ID = "original_request_idp_list_providerid";
    private static final String KEY_REQUEST_IDP_LIST_NAME = "original_request_idp_list_name";
    private static final String KEY_REQUEST_IDP_LIST_LOCATION = "original_request_idp_list_location";

    private boolean isProxying = false;
    private String provider;
    /**
     * Set only by the first constructor; convertToLoginModuleOptions reads it for every value
     * except provider and proxying.
     */
    private SAML2AuthRequest authnRequest;

    /**
     * Fields from here on are filled only by the map constructor, and only when the options say
     * proxying.
     */
    private String originalRequestID;
    private SAML2Scoping originalRequestScoping;
    private boolean originalRequestIsPassive;
    private boolean originalRequestForceAuthn;
    private List<String> originalRequestRequestedAuthnContexts;

    /**
     * Always marks the data as proxying, so the options it produces carry "true" under the
     * proxying key.
     */
    public SAML2LMProxyingData(String provider, SAML2AuthRequest originalAuthnRequest) {
        this.isProxying = true;
        this.provider = provider;
        this.authnRequest = originalAuthnRequest;
    }

    public SAML2LMProxyingData(Map<String, String> saml2LMOptions) {

        // Boolean.parseBoolean gives false for null or any text other than "true" in any case, so
        // a missing key leaves all other fields null or false.
        this.isProxying = Boolean.parseBoolean(saml2LMOptions.get(KEY_PROXYING));

        if (!isProxying) {
            return;
        }

        this.provider = saml2LMOptions.get(KEY_PROVIDER);
        this.originalRequestID = saml2LMOptions.get(KEY_REQUEST_ID);
        // May be null when the options hold no IdP list, proxy count or requester IDs.
        this.originalRequestScoping = parseScoping(saml2LMOptions);
        this.originalRequestIsPassive = Boolean.parseBoolean(saml2LMOptions.get(KEY_REQUEST_IS_PASSIVE));
        this.originalRequestForceAuthn = Boolean.parseBoolean(saml2LMOptions.get(KEY_REQUEST_FORCE_AUTHN));
        // Null when the key is absent, an empty list when its value is the empty string.
        this.originalRequestRequestedAuthnContexts = convertLMOptionValueToList(saml2LMOptions.get(KEY_REQUESTED_AUTHN_CONTEXTS));

    }

    private SAML2Scoping parseScoping(Map<String, String> saml2LMOptions) {

        SAML2IDPList originalRequestIDPList = null;

        // Create IDPList
        String idpListSizeOption = saml2LMOptions.get(KEY_REQUEST_IDP_LIST_SIZE);
        // A missing or empty size skips the IdP list entirely, even if numbered entry keys are
        // present.
        if (idpListSizeOption != null && idpListSizeOption.length() > 0) {

            List<SAML2IDPEntry> idpEntries = new ArrayList<SAML2IDPEntry>();

            int idpListSize = 0;
            try {
                // On a parse failure the size stays 0, so the loop below reads no entries and no
                // IdP list is built.
                idpListSize = Integer.parseInt(idpListSizeOption);
            } catch (NumberFormatException e) {
                LOCATION.warningT("Could not parse IdP List size from value: [{0}]. Details: [{1}]", new Object[] { idpListSizeOption, e.getMessage() });
            }

            // Reads indices 1 to size inclusive; a size of 2 reads the keys ending in 1 and 2.
            for (int i = 1; i < (idpListSize + 1); ++i) {
                String providerId = saml2LMOptions.get(KEY_REQUEST_IDP_LIST_PROVIDER_ID + i);
                // An index without a provider ID is skipped, along with its name and location.
                if (providerId == null || providerId.length() <= 0) {
                    continue;
                }
                try {
                    SAML2IDPEntry idpEntry = SAML2DataFactory.getInstance().createSAML2IDPEntry(providerId);
                    // Name and location are null when their numbered keys are absent.
                    idpEntry.setName(saml2LMOptions.get(KEY_REQUEST_IDP_LIST_NAME + i));
                    idpEntry.setLocation(saml2LMOptions.get(KEY_REQUEST_IDP_LIST_LOCATION + i));
                    idpEntries.add(idpEntry);
                } catch (SAML2Exception e) {
                    if (LOCATION.beWarning()) {
                        LOCATION.warningT("Could not create SAML2 IdP entry for providerId: [{0}]. Reason: [{1}]", new Object[] { providerId, e.getMessage() });
                    }
                }
            }

            // The IdP list exists only if at least one entry was built; getComplete may still be
            // null.
            if (!idpEntries.isEmpty()) {
                originalRequestIDPList = SAML2DataFactory.getInstance().createSAML2IDPList();
                originalRequestIDPList.setIdPEntries(idpEntries);
                originalRequestIDPList.setGetComplete(saml2LMOptions.get(KEY_REQUEST_IDP_LIST_GETCOMPLETE));
            }
        }

        List<String> originalRequestRequesterIDs = convertLMOptionValueToList(saml2LMOptions.get(KEY_REQUEST_REQUESTER_IDS));

        // Parse Proxy Count
        String proxyCountValue = saml2LMOptions.get(KEY_REQUEST_PROXY_COUNT);
        // Stays null both when the key is absent and when its value is not a number.
        Integer proxyCount = null;
        if (proxyCountValue != null && proxyCountValue.length() > 0) {
            try {
                proxyCount = Integer.parseInt(proxyCountValue);
            } catch (NumberFormatException e) {
                if (LOCATION.beWarning()) {
                    LOCATION.warningT("Could not parse ProxyCount from value: [{0}]. Details: [{1}]", new Object[] { proxyCountValue, e.getMessage() });
                }
            }
        }

        // An empty requester list counts as absent here, so scoping is null unless one of the
        // three parts has content.
        if (originalRequestIDPList == null && proxyCount == null && (originalRequestRequesterIDs == null || originalRequestRequesterIDs.isEmpty())) {
            return null;
        }

        // Individual parts of the returned scoping may still be null.
        SAML2Scoping scoping = SAML2DataFactory.getInstance().createSAML2Scoping();
        scoping.setIDPList(originalRequestIDPList);
        scoping.setRequesterIDs(originalRequestRequesterIDs);
        scoping.setProxyCount(proxyCount);

        return scoping;
    }

    /**
     * Converts this object to a loginmodule options map, so it can be easily added to the loginmodule options in one method call<br>
     * for the chained IdP<br>
     * 
     * @return Map<String, String> with LoginModule options
     */
    public Map<String, String> convertToLoginModuleOptions() {

        Map<String, String> result = new HashMap<String, String>();

        // provider
        if (provider != null) {
            result.put(KEY_PROVIDER, provider);
        }

        // proxying
        result.put(KEY_PROXYING, isProxying + "");

        // original request id
        result.put(KEY_REQUEST_ID, authnRequest.getID());

        // scoping
        SAML2Scoping scoping = authnRequest.getScoping();
        if (scoping != null) {

            // proxy count
            Integer originalProxyCount = scoping.getProxyCount();
            // Written only when set, matching the reader, which leaves the count null when the key
            // is missing.
            if (originalProxyCount != null) {
                result.put(KEY_REQUEST_PROXY_COUNT, originalProxyCount.toString());
            }

            // requesters
            List<String> requesterIDs = scoping.getRequesterIDs();
            // An empty requester list is not written, so it reads back as null rather than as an
            // empty list.
            if (requesterIDs != null && !requesterIDs.isEmpty()) {
                String lmOptionValue = convertListToLMOptionValue(requesterIDs);
                result.put(KEY_REQUEST_REQUESTER_IDS, lmOptionValue);
            }

            // idp list
            SAML2IDPList idpList = scoping.getIDPList();
            if (idpList != null) {

                // getcomplete
                String getComplete = idpList.getGetComplete();
                if (getComplete != null) {
                    result.put(KEY_REQUEST_IDP_LIST_GETCOMPLETE, getComplete);
                }

                // idp entries
                List<SAML2IDPEntry> idpEntries = idpList.getIdPEntries();
                if (idpEntries != null) {

                    // Pre-incremented before use, so the first entry is written at index 1,
                    // matching the reader's loop that starts at 1.
                    int counter = 0;
                    for (SAML2IDPEntry entry : idpEntries) {

                        ++counter;

                        // providerId
                        String providerId = entry.getProviderID();
                        // An entry with a null provider ID still advances the counter, so the
                        // reader skips only that index and later entries keep their positions.
                        if (providerId != null) {
                            result.put(KEY_REQUEST_IDP_LIST_PROVIDER_ID + counter, providerId);
                        }

                        // Name
                        String name = entry.getName();
                        if (name != null) {
                            result.put(KEY_REQUEST_IDP_LIST_NAME + counter, name);
                        }

                        // Location
                        String location = entry.getLocation();
                        if (location != null) {
                            result.put(KEY_REQUEST_IDP_LIST_LOCATION + counter, location);
                        }
                    }

                    // and the size
                    result.put(KEY_REQUEST_IDP_LIST_SIZE, counter + "");
                }

            }

        }

        // RequestedAuthnContext
        List<String> requestedAuthnContexts = authnRequest.getRequestedAuthnContextClassRefs();
        if (requestedAuthnContexts != null && !requestedAuthnContexts.isEmpty()) {
            String lmOptionValue = convertListToLMOptionValue(requestedAuthnContexts);
            result.put(KEY_REQUESTED_AUTHN_CONTEXTS, lmOptionValue);
        }

        // isPassive
        result.put(KEY_REQUEST_IS_PASSIVE, authnRequest.isPassive() + "");

        // forceAuthn
        result.put(KEY_REQUEST_FORCE_AUTHN, authnRequest.isForceAuthn() + "");

        return result;
    }

    /**
     * Joins elements with ';' and no leading or trailing separator; ["A","B"] gives "A;B", and an
     * empty list gives "".
     */
    private String convertListToLMOptionValue(List<String> list) {

        // A null list stays null, keeping absent distinct from empty for the reader.
        if (list == null) {
            return null;
        }

        StringBuilder result = new StringBuilder();

        for (String element : list) {
            if (result.length() > 0) {
                result.append(';');
            }

            result.append(element);
        }

        return result.toString();
    }

    private List<String> convertLMOptionValueToList(String value) {

        if (value == null) {
            return null;
        }

        // We differ between null and empty string. We return an empty list in this case.
        if (value.length() < 1) {
            return new ArrayList<String>(0);
        }

        List<String> result = new ArrayList<String>();
        // StringTokenizer does not return empty tokens between adjacent separators, and the trim
        // below drops tokens of only whitespace; " a ;; b" gives ["a","b"].
        final StringTokenizer tokenizer = new StringTokenizer(value, ";");

        while (tokenizer.hasMoreTokens()) {
            String element = tokenizer.nextToken().trim();

            if (element == null || element.length() <= 0) {
                continue;
            }

            result.add(element);
        }

        return result;
    }

    public boolean isProxying() {
        return isProxying;
    }

    public String getProvider() {
        return provider;
    }

    /**
     * Null when the option was absent, empty when it was present but empty.
     */
    public List<String> getOriginalRequestRequestedAuthnContexts() {
        return originalRequestRequestedAuthnContexts;
    }

    public String getOriginalRequestID() {
        return originalRequestID;
    }

    /**
     * Null when no scoping data was found in the options or when proxying is off.
     */
    public SAML2Scoping getOriginalRequestScoping() {
        return originalRequestScoping;
    }

    /**
     * False when the option is absent, unparsable or proxying is off.
     */
    public boolean isOriginalRequestIsPassive() {
        return originalRequestIsPassive;
    }

    public boolean isOriginalRequestForceAuthn() {
        return originalRequestForceAuthn;
    }

}
