/*
 * Issues SAML2 artifacts by storing a mapping from the artifact value to a protocol token, and
 * resolves them again, either locally from that storage or remotely from a trusted provider.
 * issueArtifact builds the artifact and writes the mapping with an expiry time, and the
 * three-argument resolveArtifact reads it back, checking issuer, recipient and expiry. The
 * configuration-based resolveArtifact overloads find the trusted provider from the artifact's
 * source ID and hand off to the six-argument overload. That overload builds an ArtifactResolve,
 * signs it if configured, sends it over SOAP, checks the response's signature and status, and
 * extracts the payload token. The only state is the storage, fixed at construction and shared by
 * all issue and local-resolve calls.
 */
package com.sap.security.saml2.commons;

import com.sap.security.saml2.cfg.enums.SAML2Binding;
import com.sap.security.saml2.cfg.enums.SignatureOption;
import com.sap.security.saml2.cfg.interfaces.SAML2Config;
import com.sap.security.saml2.cfg.interfaces.SAML2SPConfiguration;
import com.sap.security.saml2.cfg.interfaces.read.SAML2Endpoint;
import com.sap.security.saml2.cfg.interfaces.read.SAML2LocalProvider;
import com.sap.security.saml2.cfg.interfaces.read.SAML2TrustedProvider;
import com.sap.security.saml2.cfg.util.SAML2CfgServicesManager;
import com.sap.security.saml2.commons.interfaces.services.ArtifactRecord;
import com.sap.security.saml2.commons.interfaces.services.ArtifactService;
import com.sap.security.saml2.commons.interfaces.services.ArtifactStorage;
import com.sap.security.saml2.lib.bindings.SOAPHTTPBinding;
import com.sap.security.saml2.lib.common.SAML2DataFactory;
import com.sap.security.saml2.lib.common.SAML2Exception;
import com.sap.security.saml2.lib.common.SAML2ProtocolFactory;
import com.sap.security.saml2.lib.common.SAML2Utils;
import com.sap.security.saml2.lib.common.exceptions.SAML2ArtifactExpiredException;
import com.sap.security.saml2.lib.common.exceptions.SAML2ArtifactInvalidProviderException;
import com.sap.security.saml2.lib.common.exceptions.SAML2ArtifactMissingException;
import com.sap.security.saml2.lib.interfaces.assertions.SAML2Artifact;
import com.sap.security.saml2.lib.interfaces.assertions.SAML2NameID;
import com.sap.security.saml2.lib.interfaces.protocols.SAML2ArtifactResolve;
import com.sap.security.saml2.lib.interfaces.protocols.SAML2ArtifactResponse;
import com.sap.security.saml2.lib.interfaces.protocols.SAML2ProtocolToken;
import com.sap.security.saml2.lib.interfaces.protocols.SAML2ResponseBase;
import com.sap.tc.logging.Location;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

public class ArtifactServiceImpl implements ArtifactService {

	private static final Location LOCATION = Location.getLocation(ArtifactServiceImpl.class);

	/**
	 * Holds every issued artifact mapping; assigned once by the constructor and never null
	 * afterwards, so the methods dereference it without checks.
	 */
	private ArtifactStorage artifactStorage = null;

	/**
	 * Package-private, so instances are made within this package; rejecting null here is what lets
	 * issueArtifact and resolveArtifact skip their own null checks.
	 */
	ArtifactServiceImpl(ArtifactStorage artifactStorage) {
		if (artifactStorage == null) {
			throw new IllegalArgumentException("Artifact storage cannot be null");
		}
		this.artifactStorage = artifactStorage;
	}

	/**
	 * Issuer, recipient and protocolToken must all be non-empty and the validity at least one
	 * second; endpointIndex is passed into the artifact without any range check.
	 */
	public SAML2Artifact issueArtifact(int endpointIndex, int validityPeriodInSeconds, String issuer, String recipient, String protocolToken) throws SAML2Exception {
		final String SIGNATURE = "issueArtifact(int, int, String, String, String)";
		if (LOCATION.bePath()) {
			LOCATION.entering(SIGNATURE, new Object[]{endpointIndex, validityPeriodInSeconds, issuer, recipient, protocolToken});
		}
		if (!(issuer != null && issuer.length() > 0 && recipient != null && recipient.length() > 0 && protocolToken != null && protocolToken.length() > 0)) {
			throw new SAML2Exception("Missing or empty arguments. issuer: \"" + issuer + "\" recipient: \"" + recipient + "\" protocolToken: \"" + protocolToken + "\".");
		}
		if (validityPeriodInSeconds < 1) {
			throw new SAML2Exception("Invalid validity period: \"" + validityPeriodInSeconds + "\". Should be positive.");
		}
		// The artifact combines the endpoint index, the issuer and this 20-byte message handle,
		// and its string value becomes the storage key.
		byte[] messageHandle = SAML2Utils.generateUUID(20);
		SAML2Artifact artifact = SAML2DataFactory.getInstance().createSAML2Artifact(endpointIndex, issuer, messageHandle);
		String artifactValue = artifact.getValue();
		if (LOCATION.beDebug()) {
			LOCATION.debugT("Generated artifact is: " + artifact);
		}
		long currentTime = System.currentTimeMillis();
		// Expiry in epoch milliseconds; for example a validity of 300 gives now + 300000, and the
		// long literal keeps the multiplication in long so a large int validity cannot overflow.
		long notAfter = currentTime + 1000L * validityPeriodInSeconds;
		boolean stored = false;
		// Any storage exception is wrapped in a SAML2Exception, while a false return is reported
		// separately below as an existing record for that artifact.
		try {
			stored = this.artifactStorage.issueArtifact(artifactValue, protocolToken, issuer, recipient, notAfter);
		} catch(Exception e) {
			throw new SAML2Exception("Failed to store the artifact mapping into DB storage", e);
		}

		if (!stored) {
			throw new SAML2Exception("Failed to store the artifact there is already existing record");
		}
		if (LOCATION.bePath()) {
			LOCATION.exiting(SIGNATURE, artifact);
		}
		return artifact;
	}

	/**
	 * Looks up the stored token by artifact value, issuer and recipient; the artifact must be
	 * non-null and both provider names non-empty.
	 */
	public String resolveArtifact(SAML2Artifact artifact, String issuer, String recipient) throws SAML2Exception {
		final String SIGNATURE = "resolveArtifact(SAML2Artifact, String, String)";
		if (LOCATION.bePath()) {
			LOCATION.entering(SIGNATURE, new Object[]{artifact, issuer, recipient});
		}
		if (!(artifact != null && issuer != null && issuer.length() > 0 && recipient != null && recipient.length() > 0)) {
			throw new SAML2Exception("Missing or empty arguments. artifact: \"" + artifact + "\" issuer: \"" + issuer + "\" recipient: \"" + recipient + "\".");
		}
		ArtifactRecord record = null;
		try {
			record = this.artifactStorage.resolveArtifact(artifact.getValue(), issuer, recipient);
		} catch(Exception e) {
			throw new SAML2Exception("Failed to resolve the artifact mapping from the DB storage", e);
		}
		// resolve status: 0 resolved, 1 not found, 2 other issuer, 4 other recipient
		if (0 != record.resolveStatus) {
			if (1 == record.resolveStatus) {
				if (LOCATION.beDebug()) {
					LOCATION.debugT("The artifact: " + artifact + " was not resolved from the storage.");
				}
				throw new SAML2ArtifactMissingException("There isn't stored mapping for the artifact: " + artifact);
			} else if (2 == record.resolveStatus) {
				if (LOCATION.beDebug()) {
					LOCATION.debugT("The artifact: " + artifact + " was issued from provider: " + record.issuer + ", but attempt to be resolved from provider: " + issuer);
				}
				throw new SAML2ArtifactInvalidProviderException("The artifact: " + artifact + " was issued from provider different from the provider which performs the resolving: " + issuer);
			} else if (4 == record.resolveStatus) {
				if (LOCATION.beDebug()) {
					LOCATION.debugT("The artifact: " + artifact + " was issued for provider: " + record.recipient + ", but attempt to be resolved for provider: " + recipient);
				}
				throw new SAML2ArtifactInvalidProviderException("The artifact: " + artifact + " was issued for provider different from the provider for which the resolving is performed: " + recipient);
			}
			throw new SAML2Exception("Failed to resolve the artifact mapping from the DB storage. Resolve failure reason: " + record.resolveStatus);
		}
		long notAfter = record.validity;
		long currentTime = System.currentTimeMillis();
		// The check is strict, so an artifact is still accepted at exactly its notAfter
		// millisecond; with notAfter 5000 and a current time of 5000 the token is returned.
		if (currentTime > notAfter) {
			throw new SAML2ArtifactExpiredException("The artifact mapping is expired. Current time: " + currentTime + " artifact is valid not after: " + notAfter);
		}
		String result = record.saml2Token;
		if (LOCATION.bePath()) {
			LOCATION.exiting(SIGNATURE, result);
		}
		return result;
	}

	/**
	 * Resolves remotely without collecting signing flags.
	 */
	public SAML2ProtocolToken resolveArtifact(SAML2Config config, SAML2Artifact artifact) throws SAML2Exception {
		return resolveArtifact(config, artifact, null);
	}

	/**
	 * When signedInfo is non-null it receives "ArtifactResolveSigned" and "ArtifactResponseSigned"
	 * entries set to "true" as each signing step happens; no Basic authentication credentials are
	 * used here.
	 */
	public SAML2ProtocolToken resolveArtifact(SAML2Config config, SAML2Artifact artifact, Map<String, String> signedInfo)
			throws SAML2Exception {

		// find the trusted provider in configuration from its ID
		byte[] sourceID = artifact.getSourceID();
		SAML2TrustedProvider issuerConfig = config.getTrustedProviderByID(sourceID);

		if (issuerConfig == null) {
			// The source ID is binary, so it is rendered as hex to be readable in the message.
			String text = "Cannot find trusted provider by ID (hex): " + SAML2Utils.byteArrayToHEXString(sourceID);

			if (LOCATION.beDebug()) {
				LOCATION.debugT(text);
			}
			throw new SAML2Exception(text);
		}

		// The local provider of the given configuration acts as the issuer of the outgoing
		// request.
		return resolveArtifact(config.getLocalProvidersConfiguration().getLocalProvider(), issuerConfig, artifact, signedInfo, null, null);
	}

	/**
	 * Service-provider variant: the issuer is looked up among trusted identity providers, and the
	 * user name and password are passed on for HTTP Basic authentication.
	 */
	public SAML2ProtocolToken resolveArtifact(SAML2SPConfiguration spConfig, SAML2Artifact artifact, String userName, char[] password) throws SAML2Exception {

		// find the trusted provider in configuration from its ID
		byte[] sourceID = artifact.getSourceID();
		SAML2TrustedProvider issuerConfig = spConfig.getTrustedIdP(sourceID);

		if (issuerConfig == null) {
			String text = "Cannot find trusted provider by ID (hex): " + SAML2Utils.byteArrayToHEXString(sourceID);

			if (LOCATION.beDebug()) {
				LOCATION.debugT(text);
			}
			throw new SAML2Exception(text);
		}

		return resolveArtifact(spConfig.getLocalSP(), issuerConfig, artifact, null, userName, password);
	}

	/**
	 * Performs the remote artifact resolution: pick the endpoint, build and optionally sign the
	 * request, open the connection, send, then validate the response before extracting its
	 * payload.
	 */
	public SAML2ProtocolToken resolveArtifact(SAML2LocalProvider localProviderConfig, SAML2TrustedProvider issuerConfig, SAML2Artifact artifact,
			Map<String, String> signedInfo, String userName, char[] password) throws SAML2Exception {

		// Every exception in this block, including the SAML2Exceptions thrown here, is wrapped
		// once more into a new SAML2Exception by the catch at the end.
		try {
			// get the artifact resolution end point referenced in the artifact
			SAML2Endpoint endPoint = issuerConfig.getArtifactResolutionEndpoint(artifact.getEndpointIndex());

			// The endpoint index comes from the artifact itself, so an index the issuer's
			// configuration lacks ends resolution here.
			if (endPoint == null) {
				String text = "The referenced end point with index " + artifact.getEndpointIndex() + " does not exist in the configuration for trusted provider "
						+ issuerConfig.getName() + ".";
				if (LOCATION.beDebug()) {
					LOCATION.debugT(text);
				}
				throw new SAML2Exception(text);
			}

			// generate the SAML2 Artifact Resolve message
			SAML2ArtifactResolve artifactResolve = SAML2ProtocolFactory.getInstance().createArtifactResolve("R-ART-" + UUID.randomUUID().toString(), new Date(),
					artifact);

			// set Issuer as SAML2 name ID
			SAML2NameID localProviderNameID = SAML2DataFactory.getInstance().createSAML2NameID(localProviderConfig.getName());
			artifactResolve.setIssuer(localProviderNameID);

			// set the destination from the endpoint's location in the configuration
			artifactResolve.setDestination(endPoint.getLocation());

			// sign the message, if the configuration mandates that it must be signed
			boolean signArtifactResolve = issuerConfig.isToSignArtifactResolutionMessages().equals(SignatureOption.ALWAYS);

			// Only the ALWAYS option leads to signing; any other option sends the request
			// unsigned.
			if (signArtifactResolve) {

				// The digest algorithm comes from the trusted provider's configuration and must be
				// set before signing.
				artifactResolve.setDigestAlgorithm(issuerConfig.getDigestAlgorithm().toString());

				// sign the message, using only the private key or using the private key and the public
				// certificate used in the signature
				if (localProviderConfig.isToIncludeCertInSignature()) {
					artifactResolve.sign(localProviderConfig.getPrivateKeyForSignature(), localProviderConfig.getCertificateForSignature());
				} else {
					artifactResolve.sign(localProviderConfig.getPrivateKeyForSignature());
				}
				if (signedInfo != null) {
					signedInfo.put("ArtifactResolveSigned", "true");
				}
			}

			// create the HTTP URL connection as configured

			HttpURLConnection connection = null;
			// A configured destination name takes precedence; the raw location URL is used only
			// when no destination name is set.
			String destName = endPoint.getDestinationName();
			if (destName != null && destName.length() > 0) {
				connection = SAML2CfgServicesManager.getInstance().getHTTPDestinationServiceInstance().getHttpURLConnection(destName);
				if (connection == null) {
					throw new SAML2Exception("Could not found URL connection specified with the destination name: " + destName);
				}
			} else {
				String location = endPoint.getLocation();
				if (location == null || location.length() < 1) {
					throw new SAML2Exception("ARS endpoint with index: " + artifact.getEndpointIndex() + " has no destionation or location configured.");
				}

				if (LOCATION.beDebug()) {
					LOCATION.debugT("Destination is not configured. Artifact resolution will be performed using the configured location URL: " + location);
				}

				// The cast assumes an HTTP or HTTPS URL; any failure here, such as a malformed
				// URL, is caught and wrapped by the outer catch.
				URL url = new URL(location);
				connection = (HttpURLConnection) url.openConnection();
			}

			// add basic authentication header to the HTTP request headers
			if ((userName != null && userName.length() > 0) && (password != null && password.length > 0)) {
				String auth = SAML2Utils.encodeBase64AsString(userName + ':' + new String(password));
				connection.setRequestProperty("Authorization", "Basic " + auth);
				if (LOCATION.beDebug()) {
					LOCATION.debugT("Basic Authentication header specified in the HTTP URL connection for user: {0}", new Object[] { userName });
				}
			}

			if (LOCATION.beInfo()) {
				LOCATION.infoT("Artifact resolve token created: {0} ", new Object[] { artifactResolve });
			}

			// send the message to the destination URL
			String SAMLMessage = artifactResolve.generate();
			if (LOCATION.beInfo()) {
				LOCATION.infoT("Sending ArtifactResolve to Trusted Provider (name: " + issuerConfig.getName() + ", location: " + connection + ") with binding: "
						+ SAML2Binding.SOAP_BINDING + "\nSAML2 message:\n" + artifactResolve.getXMLRepresentation());
			}

			SAML2ResponseBase response = SOAPHTTPBinding.sendSOAPRequest(connection, SAMLMessage);

			if (response == null) {
				String text = "Did not receive an artifact resolve response from trusted provider " + issuerConfig.getName() + ".";
				if (LOCATION.beDebug()) {
					LOCATION.debugT(text);
				}
				throw new SAML2Exception(text);
			}

			if (!(response instanceof SAML2ArtifactResponse)) {
				String text = "The SAML2 message received from trusted provider " + issuerConfig.getName() + " is not an artifact resolve response. Its Java type is "
						+ response.getClass().getName() + ".";
				if (LOCATION.beDebug()) {
					LOCATION.debugT(text);
				}
				throw new SAML2Exception(text);
			}

			// first check for signatures etc. before extracting the artifact payload of the artifact response message

			SAML2ArtifactResponse artifactResponse = (SAML2ArtifactResponse) response;

			if (LOCATION.beInfo()) {
				LOCATION.infoT("Received ArtifactResponse (top level status code: {0}, second level status code: {1}) from provider: {2} through binding: {3}\n SAML2 message:\n {4}",
						new Object[] { artifactResponse.getTopLevelStatusCode(), artifactResponse.getSecondLevelStatusCode(), issuerConfig.getName(), SAML2Binding.SOAP_BINDING.getName(),
								artifactResponse.getXMLRepresentation() });
			}

			boolean artifactResponseSignatureVerified = false;
			// A signed response is always validated, whatever the configuration says; the verified
			// flag is set only once validateSignature has returned.
			if (artifactResponse.isSigned()) {
				SAML2CommonServicesManager.getInstance().getSignatureValidator().validateSignature(artifactResponse, localProviderConfig, issuerConfig);
				artifactResponseSignatureVerified = true;
				if (signedInfo != null) {
					signedInfo.put("ArtifactResponseSigned", "true");
				}
				if (LOCATION.beDebug()) {
					LOCATION.debugT("Artifact signature successfully validated.");
				}
			} else if (issuerConfig.isToRequireSignedArtifactResolutionMessages().equals(SignatureOption.ALWAYS)) {
				String text = "The artifact response message is not signed, but has to be according to the configuration for trusted provider " + issuerConfig.getName()
						+ ".";
				if (LOCATION.beDebug()) {
					LOCATION.debugT(text);
				}
				throw new SAML2Exception(text);
			}

			String topLevelStatusCode = artifactResponse.getTopLevelStatusCode();
			if (topLevelStatusCode == null) {
				String text = "The artifact response has no top level status code set.";
				if (LOCATION.beDebug()) {
					LOCATION.debugT(text);
				}
				throw new SAML2Exception(text);

			}
			// Anything other than the SAML 2.0 Success status is an error, reported with the
			// second-level code and the status message.
			if (!"urn:oasis:names:tc:SAML:2.0:status:Success".equals(topLevelStatusCode)) {
				String secondLevelStatusCode = artifactResponse.getSecondLevelStatusCode();
				String statusMessage = artifactResponse.getStatusMessage();
				String errMsg = "Error code found in artifact response. Artifact resolution of artifact " + artifact + " failed:\nTop level status code="
						+ topLevelStatusCode + "\nSecond level status code=" + secondLevelStatusCode + "\nStatus message=" + statusMessage;
				if (LOCATION.beDebug()) {
					LOCATION.debugT(errMsg);
				}
				throw new SAML2Exception(errMsg);
			}

			// the message is OK - extract the protocol token from its payload
			SAML2ProtocolToken result = artifactResponse.extractPayloadAsProtocolToken();

			// A null payload is returned as is; a token gets recorded whether its enclosing
			// response's signature was verified and that response's ID.
			if (result != null) {
				result.setParentSAML2TokenSignatureVerified(artifactResponseSignatureVerified);
				result.setParentTokenId(artifactResponse.getID());
			}

			return result;
		} catch (Exception e) {
			throw new SAML2Exception(e);
		}
	}

}
