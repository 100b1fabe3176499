/*
 * Holds shared string keys for the SAML 2.0 code: request parameter names, request and session
 * attribute names, short names for NameID formats and bindings, ManageNameID parameters and status
 * keys. The class has no behaviour; each value is matched textually wherever it is read, so
 * renaming a value changes what the request, session or login module lookups find. Several values
 * coincide, so the constant used, not the text alone, tells which kind of value is meant.
 */
package com.sap.security.saml2.commons;

public class Constants {
	/**
	 * Common request parameters.
	 */
	public static final String REQUEST_PARAMETER_BINDING = "saml2binding";
	public static final String REQUEST_PARAMETER_NAMEIDFORMAT = "saml2nameidformat";
	public static final String REQUEST_PARAMETER_AUTHN_CONTEXTS = "saml2authncontexts";
	/**
	 * The servlet parameter lookup is case-sensitive, so this mixed-case "RelayState" and the
	 * lower-case MNI_RELAYSTATE_PARAMETER name two different parameters.
	 */
	public static final String REQUEST_PARAMETER_RELAY_STATE = "RelayState";
	public static final String REQUEST_PARAMETER_SP = "saml2sp";
	public static final String REQUEST_PARAMETER_IDP = "saml2idp";
	public static final String REQUEST_PARAMETER_IDP_SELECTED = "saml2idpselected";
	/**
	 * The only two values defined here for saml2idpselected; their comparison rule depends on the
	 * reading code.
	 */
	public static final String REQUEST_PARAMETER_IDP_SELECTED_LOGONAPP = "logonapp"; // request parameter saml2idpselected
	public static final String REQUEST_PARAMETER_IDP_SELECTED_CDC = "cdc"; // request parameter saml2idpselected
	public static final String REQUEST_PARAMETER_SPURL = "saml2spurl";
	public static final String REQUEST_PARAMETER_IDPURL = "saml2idpurl";
	public static final String REQUEST_PARAMETER_AFFILIATION= "saml2affiliation";

	public static final String REQUEST_ATTRIBUTE_LOGIN_POST_PARAMETERS = "sap.com/login_post_parameters";
	/**				
	 * NameIDFormat short names.
	 */
	public static final String NAMEIDFORMAT_PERSISTENT_SHORTNAME = "persistent";
	public static final String NAMEIDFORMAT_TRANSIENT_SHORTNAME = "transient";
	public static final String NAMEIDFORMAT_UNSPECIFIED_SHORTNAME = "unspecified";
	public static final String NAMEIDFORMAT_EMAIL_SHORTNAME = "email";
	public static final String NAMEIDFORMAT_X509_SHORTNAME = "x509";
	public static final String NAMEIDFORMAT_WINDOWSNAME_SHORTNAME = "windowsname";
	/**
	 * Same text as AuthnContextsMapping.AUTHNCONTEXT_KERBEROS_SHORTNAME, so "kerberos" is read as
	 * a NameID format or an authentication context only according to the parameter that carries
	 * it.
	 */
	public static final String NAMEIDFORMAT_KERBEROS_SHORTNAME = "kerberos";
	/**
	 * Common binding short names.
	 */
	public static final String POST_BINDING_SHORT_NAME = "post";
	public static final String REDIRECT_BINDING_SHORT_NAME = "redirect";
	public static final String ARTIFACT_BINDING_SHORT_NAME = "artifact";
	public static final String SOAP_BINDING_SHORT_NAME = "soap";
	public static final String PAOS_BINDING_SHORT_NAME = "paos";

	public static final String MNI_TERMINATE_NAMEID_ACTION = "terminate";
	public static final String MNI_CHANGE_NAMEID_ACTION = "change";
	public static final String MNI_ACTION_PARAMETER = "action";
	/**
	 * Aliases the common binding parameter, so MNI requests read the binding from "saml2binding"
	 * as well.
	 */
	public static final String MNI_BINDING_PARAMETER = REQUEST_PARAMETER_BINDING;	// common request parameter
	public static final String MNI_RELAYSTATE_PARAMETER = "relaystate";
	public static final String MNI_PROVIDER_PARAMETER = "provider";
        /**
         * Request attribute key under which MNIStatusUtils stores the MNIStatusContext right
         * before forwarding to the status page.
         */
        public static final String MNI_STATUS_CONTEXT = "mnistatus";

	/**
	 * Same ";" text as the private separator in AuthnContextsMapping, though the two are declared
	 * separately.
	 */
	public static final String IDP_LIST_DELIMITER = ";";

    public static final String REQUEST_ATTRIBUTE_CONSENT_IDENTIFIER =
        "SAML2ConsentIdentifier";

    public static final String REQUEST_ATTRIBUTE_FEDERATION_REQUIRED =
        "federationRequired";

    public static final String SESSION_ATTRIBUTE_PROXY_FEDERATION_REQUIRED =
        "proxyFederationRequired";

    public static final String REQUEST_ATTRIBUTE_AUTOMATIC_ACCOUNT_CREATION =
        "automaticAccountCreation";

    /**
     * Lower-case spellings, matching what Boolean.toString produces.
     */
    public static final String VALUE_TRUE = "true";
    public static final String VALUE_FALSE = "false";

    public static final String USER_LOCKING_NAMESPACE = "com.sap.security.saml2.sp";
    public static final String USER_LOCKING_ATTRIBUTE = "isUserLockedForBackendAccess";

    // SAP Monitoring
    public static final String REQUEST_ATTRIBUTE_NAME_SAML2_MONITORING = "SAML2PMonitoring";
    public static final String REQUEST_ATTRIBUTE_VALUE_SKIP_CURRENT_REQUEST = "skipCurrentRequest";
    public static final String REQUEST_ATTRIBUTE_VALUE_ERROR_CASE = "errorCase";
    /**
     * The leading blank is part of the value, so text concatenated in front of it stays separated.
     */
    public static final String ERROR = " ERROR";

    /*
     * Request attribute carrying SAML2 error messages.
     */
    public static final String REQUEST_ATTRIBUTE_NAME_ERROR_MESSAGES = "errorMessages";

    public static final String REQUEST_ATTRIBUTE_NAME_SP_INIT_SSO = "spInitiatedSSO";
    public static final String REQUEST_ATTRIBUTE_VALUE_SP_INIT_SSO_CASE = "spInitiatedSSOCase";

    public static final String TOP_LEVEL_STATUS_KEY = "topLevelStatus";
    public static final String SECOND_LEVEL_STATUS_KEY = "secondLevelStatus";
    public static final String MESSAGE_STATUS_KEY = "messageStatus";
    public static final String IDP_HOST_KEY = "idpHost";

    /**
     * Constants for canceling IdP logon.
     */
    public static final String CANCEL_IDP_LOGON_ACTION = "cancelIdPLogon";
    public static final String CANCEL = "Cancel";

    /*
     * Login module property to define whether the Salt check must be performed.
     */
    public static final String SALT_CHECK = "com.sap.engine.security.authentication.salt_check";

    public static final String PARAMETER_SAML2Return = "saml2_return";
    
    public static final String YES = "yes";
}
