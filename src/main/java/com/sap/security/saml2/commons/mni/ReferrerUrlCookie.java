package com.sap.security.saml2.commons.mni;

import com.sap.security.saml2.commons.CommonSAML2Utils;
import com.sap.security.saml2.lib.common.SAML2Exception;
import com.sap.security.saml2.lib.common.SAML2Utils;
import com.sap.tc.logging.Location;

import java.net.URLDecoder;
import java.security.NoSuchAlgorithmException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Detailed information about reading, handling and removing MNI referrer URL cookies.
 */
public class ReferrerUrlCookie {
	
	/** Location for RAS logging and tracing */
    private static final Location LOCATION = Location.getLocation(ReferrerUrlCookie.class);
    /** Prefix for the MNI referrer URL cookies. */
    private static final String COOKIE_NAME_PREFIX = "msc";
    /** Path for the MNI referrer URL cookies. */
    private static final String COOKIE_PATH = "/";
    /** Delimiter for the MNI referrer URL cookie parts. */
    private static final String COOKIE_PARTS_DELIMITER = ";";
    /** ID to interpret the Referrer URL. */
    private static final String REFERRER_URL = "refUrl";
    /** ID to interpret the Terminate flag for the MNI referrer URL cookie. */
    private static final String IS_TERMINATE = "term";
    
    /**
     * The cookie value is "refUrl=Base64(url);term=Base64(flag)", Base64 encoded as a whole and
     * then URL encoded; the refUrl part is left out when no referrer URL is set.
     */
    private String referrerUrl;
    private boolean isTerminate;
    private String cookiePath;
    private boolean isSecure;
    private String cookieName;
    
    /**
     * Creates a new ReferrerUrlCookie.
     * The cookie path must be the prefix of the referrer URL to allow referrer URL cookie to 
     * be published.
     *
     * @param cookiePath        Cookie path. 
     * @param isSecure          specifies whether the cookies are secure.
     */
    public ReferrerUrlCookie(String cookiePath, boolean isSecure) {
    	// A null path falls back to "/".
    	if (cookiePath == null) {
    		cookiePath = COOKIE_PATH;
    	}
    	this.cookiePath = cookiePath;
        this.isSecure = isSecure;
        if (LOCATION.beDebug()) {
        	LOCATION.debugT("Created ReferrerUrlCookie: Path [{0}], Secure [{1}]", 
        			new Object[] { cookiePath, isSecure });
        }
    }

    /**
     * Creates a new empty ReferrerUrlCookie with set cookie name.
     * 
     * @param cookieName	The name of the read cookie
     * @param cookiePath	The path it was written with
     */
    private ReferrerUrlCookie(String cookieName, String cookiePath) {
    	// Cookies read from a request get the request's context path, the path they were written
    	// with, so that removeCookie names it; isSecure stays false.
    	this(cookiePath, false);
    	this.cookieName = cookieName;
    }
    
    /**
     * Retrieves the referrer URL cookie from the request for the given cookie name.
     * 
     * @param req		the HttpServletRequest in which the cookie lies.
     * @param cookieName the cookie name.
     * 
     * @return the ReferrerUrlCookie or null.
     * @throws Exception
     */
    public static ReferrerUrlCookie getCookie(HttpServletRequest req, 
    		String cookieName) throws Exception {
    	ReferrerUrlCookie cookie = null;
    	// A null name or one without the "msc" prefix yields null without reading the request.
    	if (!isReferrerUrlCookieName(cookieName)) {
    		if (LOCATION.beDebug()) {
    			LOCATION.debugT("Could not parse referrer URL cookie because the provided name is invalid: {0}", 
    					new Object[] { cookieName });
    		}
    	} else {
	    	// read cookies and get single parts
	        String cookieValue = getCookieFromRequest(req, cookieName);
	        if (cookieValue != null) {
	        	if (LOCATION.beDebug()) {
	                LOCATION.debugT("Referrer URL cookie value: {0}", 
	                	new Object[] { cookieValue });
	        	}
	        	// Decoding runs in reverse order of generateCookieValue: URL decoding first, then
	        	// Base64, then splitting into pairs.
	        	String decodedValue = URLDecoder.decode(cookieValue, "UTF-8");
	        	if (LOCATION.beDebug()) {
	                LOCATION.debugT("URLDecoded referrer URL cookie value: {0}", 
	                	new Object[] { decodedValue });
	        	}
	        	String base64DecodedValue = SAML2Utils.decodeBase64AsString(decodedValue);
	        	if (LOCATION.beDebug()) {
	                LOCATION.debugT("Base64 decoded referrer URL cookie value: {0}", 
	                	new Object[] { base64DecodedValue });
	        	}
	        	// Splitting on ";" holds because every value inside is Base64, whose alphabet has
	        	// no ";".
	        	String []parts = base64DecodedValue.split(COOKIE_PARTS_DELIMITER);
	        	cookie = new ReferrerUrlCookie(cookieName, req.getContextPath());
	        	// Throws if a pair lacks "=" or the referrer URL does not start with "/", so the
	        	// caller gets an exception rather than null.
	        	cookie.handleCookieParts(parts);
	        } else {
	        	LOCATION.warningT("Referrer URL cookie not found in HTTP request.");
	        }
    	}
    	return cookie;
    }
    
	public String getReferrerUrl() {
		return referrerUrl;
	}

	public void setReferrerUrl(String referrerUrl) {
		this.referrerUrl = referrerUrl;
	}

	public boolean isTerminate() {
		return isTerminate;
	}

	public void setTerminate(boolean isTerminate) {
		this.isTerminate = isTerminate;
	}

    /**
     * Processes the current referrer URL information into a cookie and appends it to
     * the http response.
     * 
     * @param resp      HTTP response to append the cookie to.
     * @param samlId    SAML request ID to aid cookie naming.
     * 
     * @return the cookie name generated for this instance.
     * @throws Exception
     */
    public String addCookie(HttpServletResponse resp, String samlId) throws Exception {
    	// samlId must not be null, since its hashCode is used; the same samlId always yields the
    	// same name.
    	String name = generateCookieName(samlId);
    	String value = generateCookieValue();
    	addCookieToResponse(resp, name, value);
    	if (LOCATION.beDebug()) {
    		LOCATION.debugT("Referrer URL [{0}] set as cookie: name = [{1}], value = [{2}]", 
    				new Object[] { referrerUrl, name, value });
    	}
    	// Callers need this name to read or remove the cookie later; it is not stored on this
    	// instance.
    	return name;
    }

    /**
     * Remove the referrer URL cookie via the HTTP response.
     * 
     * @param resp the HttpServletResponse in which the cookie is set for removal.
     */
    public void removeCookie(HttpServletResponse resp) {
    	// Only instances read through getCookie carry a name; one built with the public
    	// constructor has a null name and is skipped here.
    	if (!isReferrerUrlCookieName(cookieName)) {
    		if (LOCATION.beDebug()) {
    			LOCATION.debugT("Removing referrer url cookie failed. This cookie has no name.");
    		}
    	} else {
	    		
	        Cookie newCookie = new Cookie(cookieName, "");
	        // Max age 0 asks the browser to drop the cookie now; it matches only when name and
	        // path equal those it was stored with.
	        newCookie.setMaxAge(0);
	        newCookie.setPath(cookiePath);
	        resp.addCookie(newCookie);
			if (LOCATION.beDebug()) {
				LOCATION.debugT("Referrer URL cookie [{0}] set for removal.", 
						new Object[] { cookieName });
			}
    	}
    }
    
    /**
     * This method is used to retrieve a cookie value from a request.
     * 
     * @param request the HTTP request.
     * @param cookieName name of the cookie to retrieve.
     * 
     * @return The cookie value or null if no cookie was found.
     */
    private static String getCookieFromRequest(HttpServletRequest request, String cookieName) {
        String cookie = null;

        // get the referrer URL cookie
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				// Name comparison ignores case, and the first match wins.
				if (cookies[i].getName().equalsIgnoreCase(cookieName)) {
	                cookie = cookies[i].getValue();
	                break;
				}
			}
        } else {
        	LOCATION.debugT("HTTP request contains no cookies. Referrer URL cookie not found in request.");
        }

        return cookie;
    }

    /**
     * Adds the cookie with its path, secure flag and HttpOnly to the http response.
     * 
     * @param resp  the HttpServletResponse to which the cookie is set.
     * @param cookieName  the cookie name to be used.
     * @param value the cookie value to be set.
     * @throws Exception
     */
    private void addCookieToResponse(HttpServletResponse resp, String cookieName, String value) throws Exception {
        // Path, secure and HttpOnly are set on the Cookie itself; the value holds only the
        // encoded referrer data, since a container refuses ";" in a cookie value.
        Cookie newCookie = new Cookie(cookieName, value);
        // path
        newCookie.setPath(cookiePath);

        // secure
        newCookie.setSecure(isSecure);

        // not readable by scripts
        newCookie.setHttpOnly(true);

        resp.addCookie(newCookie);
    }
    
    private static boolean isReferrerUrlCookieName(String cookieName) {
    	// The prefix check is case sensitive, unlike the lookup in getCookieFromRequest.
    	return cookieName != null && cookieName.startsWith(COOKIE_NAME_PREFIX);
    }
    
    /**
     * Gets the different information cookie parts and their values and parses them into the instance.
     * 
     * @param cookieParts The cookie parts as name and value pairs.
     * @throws Exception
     */
    private void handleCookieParts(String[] cookieParts) throws Exception {
        // Pairs are matched by key prefix; unknown keys are ignored and a repeated key overwrites
        // the earlier value.
        LOCATION.debugT("Reading referrer url cookie parts.");
        // extract all parts of the cookie
        for (String pair : cookieParts) {
        	// check the referrer url
        	if (pair.startsWith(REFERRER_URL)) {
        		String referrer = getValueFromPair(pair);
        		// Only values starting with "/" pass; a null value passes the check and leaves
        		// referrerUrl null.
        		if (referrer != null && !referrer.startsWith("/")) {
        			throw new Exception("The referrer url [" + referrer + "] " +
    					"is invalid. Only path expressions are allowed as referrer url.");
        		}
        		this.referrerUrl = referrer;
        		LOCATION.debugT("Referrer URL: {0}", 
        			new Object[] { referrerUrl });
             // check the terminate flag
        	} else if (pair.startsWith(IS_TERMINATE)){
             	// parseBoolean gives true only for "true" in any case; anything else, including
             	// null, gives false.
             	this.isTerminate = Boolean.parseBoolean(getValueFromPair(pair));
        		LOCATION.debugT("Terminate: {0}", 
            		new Object[] { isTerminate });
            }            	
        }
    }
    
    /**
     * Generates a cookie name from a SAML request ID.
     * The request ID must not be null.
     * 
     * @param samlId SAML request ID.
     * @return the generated cookie name.
     */
    private String generateCookieName(String samlId) {
    	StringBuilder name = new StringBuilder(COOKIE_NAME_PREFIX);
    	// Each decimal digit d of the absolute hash becomes 'a' + d*25/10, spreading 0..9 over
    	// a..w: hash 42 gives "msc" + 'k' + 'f' = "msckf". Different IDs with equal hashes share a
    	// name.
    	String hashCode = String.valueOf(Math.abs(samlId.hashCode()));
    	for (int i = 0; i < hashCode.length(); i++) {
    		int next = Integer.parseInt(String.valueOf(hashCode.charAt(i)));
    		next = next * 25 / 10;
    		name.append((char)('a' + next));
    	}
    	return name.toString();
    }
    
    /**
     * This method is used to generate a cookie value from the referrer URL.
     * 
     * @return the generated cookie value.
     * @throws NoSuchAlgorithmException
     * @throws SAML2Exception
     */
    private String generateCookieValue() throws NoSuchAlgorithmException, SAML2Exception {
        StringBuilder sbCookieValue = new StringBuilder();
        if (this.referrerUrl != null) {
        	sbCookieValue.append(generateKeyValuePair(REFERRER_URL, referrerUrl)).append(COOKIE_PARTS_DELIMITER);
        }
        // The terminate pair is always written, so a cookie without referrer URL still has a
        // value.
        sbCookieValue.append(generateKeyValuePair(IS_TERMINATE, String.valueOf(isTerminate)));
        
    	String plainValue = sbCookieValue.toString();
    	if (LOCATION.beDebug()) {
            LOCATION.debugT("Referrer URL cookie value: {0}", 
                     new Object[] { plainValue });
        }
    	// The whole string is Base64 encoded again on top of the per-value encoding; getCookie
    	// undoes both.
    	String base64EncodedValue = SAML2Utils.encodeBase64AsString(plainValue);
    	if (LOCATION.beDebug()) {
            LOCATION.debugT("Base64 encoded referrer URL cookie value: {0}", 
                     new Object[] { base64EncodedValue });
        }
    	// URL encoding comes last, so getCookie must URL-decode first.
    	String encodedValue = CommonSAML2Utils.safeEncodeUrl(base64EncodedValue);
    	if (LOCATION.beDebug()) {
            LOCATION.debugT("URL encoded referrer URL cookie value: {0}", 
                     new Object[] { encodedValue });
        }
    	return encodedValue;
    }
    
    /**
     * Generates a key-value pair for use in the cookie value.
     * 
     * @param name the key.
     * @param value the value.
     * 
     * @return key-value pair with the key and Base64 encoded VALUE.
     * @throws SAML2Exception 
     */
    private String generateKeyValuePair(String name, String value) throws SAML2Exception {
        StringBuilder sb = new StringBuilder();
        // format for parameters: name=Base64(value);
        sb.append(name).append("=").append(SAML2Utils.encodeBase64AsString(value));
        if (LOCATION.beDebug()) {
        	LOCATION.debugT("Name-value pair [name = {0}, value = {1}] added to referrer URL cookie value.", 
                 new Object[] {name, value});
    	}
        return sb.toString();
    }
    
    /**
     * Retrieves the Base64 decoded value from a key-value pair
     * @param pair to extract from
     * @return the decoded value
     * @throws Exception 
     */
    private String getValueFromPair(String pair) throws Exception {
    	// Splits at the first "=": the keys contain none, and Base64 padding "=" stays in the
    	// value.
    	int pos = pair.indexOf('=');
    	if (pos != -1) {
	    	String value = pair.substring(pos + 1);
	    	String decodedValue = SAML2Utils.decodeBase64AsString(value);
	    	if (LOCATION.beDebug()) {
	        	LOCATION.debugT("Value [{0}] extracted from name-value pair [{1}] from referrer URL cookie value.", 
	                 new Object[] { value, pair });
	    	}
	    	return decodedValue;
    	} else {
    		// A pair without "=" aborts reading the whole cookie.
    		throw new Exception("Invalid name-value pair in referrer URL cookie value: " + pair);
    	}
    }    
}
