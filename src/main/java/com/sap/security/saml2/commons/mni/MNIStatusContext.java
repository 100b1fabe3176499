package com.sap.security.saml2.commons.mni;

/**
 * Context to transport the parameters of the MNI messages.
 */
public class MNIStatusContext {

	/** The Referrer URL to be used to build the MNI response page. */
    private String referrerUrl;
	/** The top level status code to be set in the SAML response sent to the SP or IdP. */
    private String topLevelCode;
	/** The second level status code to be set in the SAML response sent to the SP or IdP. */
    private String secondLevelCode;
	/** The status message to be set in the SAML response sent to the SP or IdP. */
    private String statusMessage;
	/** The identifier of the local identity provider. */
    private String localProvider;
	/** The identifier of the SP or remote identity provider. */
    private String trustedProvider;
	/** Flag whether the configured terminate page after MNI should be shown. */
    private boolean isTerminate;

    /**
     * Lists every field, including the referrer URL and status message as they are; add new fields
     * here too so log output stays complete.
     */
    @Override
    public String toString() {
        return "MNIStatusContext [referrerUrl=" + referrerUrl + ", topLevelCode=" + topLevelCode + 
	      		", secondLevelCode=" + secondLevelCode + ", statusMessage=" + statusMessage + 
	      		", localProvider=" + localProvider + ", trustedProvider=" + trustedProvider + 
	      		", isTerminate=" + isTerminate + "]";
    }
    
	/**
	 * Plain holder: setters store values as given, with no null or format checks, and getters
	 * return them unchanged.
	 */
	public String getReferrerUrl() {
		return referrerUrl;
	}

	public void setReferrerUrl(String referrerUrl) {
		this.referrerUrl = referrerUrl;
	}

	public String getTopLevelCode() {
		return topLevelCode;
	}

	public void setTopLevelCode(String topLevelCode) {
		this.topLevelCode = topLevelCode;
	}

	public String getSecondLevelCode() {
		return secondLevelCode;
	}

	public void setSecondLevelCode(String secondLevelCode) {
		this.secondLevelCode = secondLevelCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getLocalProvider() {
		return localProvider;
	}

	public void setLocalProvider(String localProvider) {
		this.localProvider = localProvider;
	}

	public String getTrustedProvider() {
		return trustedProvider;
	}

	public void setTrustedProvider(String trustedProvider) {
		this.trustedProvider = trustedProvider;
	}

	public boolean isTerminate() {
		return isTerminate;
	}

	/**
	 * False until set.
	 */
	public void setTerminate(boolean isTerminate) {
		this.isTerminate = isTerminate;
	}
}
