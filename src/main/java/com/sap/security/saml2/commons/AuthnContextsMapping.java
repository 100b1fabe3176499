/*
 * Translates between SAML 2.0 authentication context class URIs and semicolon-separated strings,
 * in both directions. The fixed mapping covers four contexts (password, password-protected
 * transport, Kerberos and TLS client). It is written out four times, as static and as instance
 * build and parse methods, so any change to it must be repeated in all four. A second pair of
 * static methods resolves names and aliases through the local provider configuration instead,
 * skipping and logging at warning level any entry without configuration or without the needed
 * field. A string built by the fixed mapping parses back to the same URIs in the same order.
 */
package com.sap.security.saml2.commons;

import com.sap.security.saml2.cfg.interfaces.read.SAML2CfgAuthenticationContext;
import com.sap.security.saml2.cfg.interfaces.read.SAML2LocalProvider;
import com.sap.tc.logging.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class AuthnContextsMapping {
	/**
	 * Serves as the joiner when building and as the only delimiter when tokenizing; strings built
	 * with a different value would no longer split into their parts.
	 */
	private static final String AUTHN_CONTEXT_SEPARATOR = ";";

	private static final Location LOCATION = Location.getLocation(AuthnContextsMapping.class);
	/**
	 * AuthenticationContext short names.
	 */
	public static final String AUTHNCONTEXT_PASSWORD_SHORTNAME = "password";
	public static final String AUTHNCONTEXT_PASSWORDPROTECTED_SHORTNAME = "passwordprotected";
	public static final String AUTHNCONTEXT_KERBEROS_SHORTNAME = "kerberos";
	public static final String AUTHNCONTEXT_TLSCLIENT_SHORTNAME = "tlsclient";
	
	/**
	 * Appends short name plus separator for each recognised URI and silently skips any other URI.
	 * Duplicates are kept, an empty list yields "", and a null element throws NullPointerException
	 * because equals is called on it.
	 */
	public static String buildAuthnContextString(List<String> authnContextNames) {
		String authnContexts = "";
		for(String context : authnContextNames)
		{
			// The comparison is exact and case-sensitive, whereas the parse direction ignores
			// case.
			if(context.equals("urn:oasis:names:tc:SAML:2.0:ac:classes:Password"))
			{
				authnContexts += AuthnContextsMapping.AUTHNCONTEXT_PASSWORD_SHORTNAME + AUTHN_CONTEXT_SEPARATOR;
			}
			else if(context.equals("urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport"))
			{
				authnContexts += AuthnContextsMapping.AUTHNCONTEXT_PASSWORDPROTECTED_SHORTNAME + AUTHN_CONTEXT_SEPARATOR;
			}
			else if(context.equals("urn:oasis:names:tc:SAML:2.0:ac:classes:Kerberos"))
			{
				authnContexts += AuthnContextsMapping.AUTHNCONTEXT_KERBEROS_SHORTNAME + AUTHN_CONTEXT_SEPARATOR;
			}
			else if(context.equals("urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient"))
			{
				authnContexts += AuthnContextsMapping.AUTHNCONTEXT_TLSCLIENT_SHORTNAME + AUTHN_CONTEXT_SEPARATOR;
			}
		}
		
		// Strips the one trailing separator; for example [Password, Kerberos] first builds
		// "password;kerberos;" and ends as "password;kerberos".
		if(authnContexts.length() != 0 && authnContexts.endsWith(AUTHN_CONTEXT_SEPARATOR))
		{
			authnContexts = authnContexts.substring(0, authnContexts.length() - 1);
		}
		
	    return authnContexts;
	}
	
	/**
	 * StringTokenizer drops empty tokens, so "password;;kerberos" yields two URIs. Tokens are not
	 * trimmed, so " password" matches nothing, while "PASSWORD" matches because the comparison
	 * ignores case. Unknown tokens are dropped without logging.
	 */
	public static List<String> parseAuthnContextString(String authnContextsString) {
		
		List<String> authnContexts = new ArrayList<String>();
		
		StringTokenizer st = new StringTokenizer(authnContextsString, AUTHN_CONTEXT_SEPARATOR);
		while (st.hasMoreTokens()) {
			String authnContextShortName = st.nextToken();
			
			if(AUTHNCONTEXT_PASSWORD_SHORTNAME.equalsIgnoreCase(authnContextShortName))
				authnContexts.add("urn:oasis:names:tc:SAML:2.0:ac:classes:Password");
			else if(AUTHNCONTEXT_PASSWORDPROTECTED_SHORTNAME.equalsIgnoreCase(authnContextShortName))
				authnContexts.add("urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport");
			else if(AUTHNCONTEXT_KERBEROS_SHORTNAME.equalsIgnoreCase(authnContextShortName))
				authnContexts.add("urn:oasis:names:tc:SAML:2.0:ac:classes:Kerberos");
			else if(AUTHNCONTEXT_TLSCLIENT_SHORTNAME.equalsIgnoreCase(authnContextShortName))
				authnContexts.add("urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient");
		}
		
		return authnContexts;
	}

        /**
         * Builds a string from the passed <code>authnContextNames</code> using
         * the alias of the configuration for each <code>authnContextNames</code>.
         * 
         * @param localProviderConfig is the configuration of the <code>AuthnContext</code>
         * 
         * @param authnContextNames is the set of {@link SAML2CfgAuthenticationContext} 
         * names to be translated to a string representation using the configuration
         * 
         * @return a string of the specified <code>authnContextNames</code>
         * aliases separated with ";".
         */
        public static String buildAuthnContextString(
                                        SAML2LocalProvider localProviderConfig,
                                        List<String> authnContextNames) {
            
            StringBuilder builder = new StringBuilder();
            // Counts aliases actually appended, not list positions, so a separator goes only
            // between written entries; for names [X without config, B, C] the result is "b;c" with
            // no leading separator.
            int i = 0;
            for (String authnContextName : authnContextNames) {
                SAML2CfgAuthenticationContext authnContext = 
                 localProviderConfig.getAuthenticationContextByName(authnContextName);
                // A name unknown to the configuration is logged and skipped rather than failing
                // the whole build.
                if (authnContext != null) {
                    String authnContextAlias = authnContext.getAlias();
                    // An empty alias is treated like a missing one, so the output never contains
                    // an empty segment.
                    if (authnContextAlias != null && authnContextAlias.length() > 0) {
                        if (i > 0) {
                            builder.append(AUTHN_CONTEXT_SEPARATOR);
                        }
                        builder.append(authnContextAlias);
                        i++;
                    } else {
                        if (LOCATION.beWarning()) {
                            LOCATION.warningT("The authentication context configuration:"
                                              + " {0} does not have an alias.", 
                                              new Object[]{authnContext});
                        }
                    }
                } else {
                    if (LOCATION.beWarning()) {
                        LOCATION.warningT("There is not configuration for"
                                          + " authentication context with name: {0}", 
                                         new Object[]{authnContextName});
                    }
                }
            }
            
            return builder.toString();
        }

        /**
         * Parses the passed <code>authnContextsString</code> using the passed
         * <code>localProviderConfig</code> to match the string represented
         * <code>AuthnContext</code> aliases with the configuration ones.
         * 
         * @param authnContextsString is the string representation of the 
         * authentication contexts which are parsed
         * 
         * @return list of <code>AuthenticationContext</code> names parsed 
         * from the specified <code>authnContextsString</code>. If not configuration 
         * for an authentication context alias exists in the local provider 
         * configuration this authentication context is ignored.
         */
        public static List<String> parseAuthnContextString(
                                    SAML2LocalProvider localProviderConfig, 
                                    String authnContextsString) {
            
            List<String> result = new ArrayList<String>();
            StringTokenizer st = new StringTokenizer(authnContextsString, AUTHN_CONTEXT_SEPARATOR);
            while (st.hasMoreTokens()) {
                // Tokens are trimmed here, unlike in the fixed-mapping parsers, so "a ; b"
                // resolves both aliases.
                String authnContextAlias = st.nextToken().trim();
                SAML2CfgAuthenticationContext authnContext = 
                    localProviderConfig.getAuthenticationContextByAlias(authnContextAlias);
                if (authnContext != null) {
                    String authnContextName = authnContext.getName();
                    // A configuration without a name is logged and left out, so the result holds
                    // only non-empty names.
                    if (authnContextName != null && authnContextName.length() > 0) {
                        result.add(authnContextName);
                    } else {
                        if (LOCATION.beWarning()) {
                            LOCATION.warningT("The authentication context configuration:"
                                              + " {0} does not have a name.", 
                                              new Object[]{authnContext});
                        }
                    }
                } else {
                    if( LOCATION.beWarning() ) {
                        LOCATION.warningT("There is not configuration for "
                                          + "authentication context with alias: {0}", 
                                          new Object[]{authnContextAlias});
                    }
                }
            }
            
            return result;
        }
	
	// Same mapping as buildAuthnContextString(List) for an array of names
	public String generateAuthnContextsString(String[] authnContextNames) {
		String authnContexts = "";
		for(String context : authnContextNames)
		{
			if(context.equals("urn:oasis:names:tc:SAML:2.0:ac:classes:Password"))
			{
				authnContexts += AuthnContextsMapping.AUTHNCONTEXT_PASSWORD_SHORTNAME + AUTHN_CONTEXT_SEPARATOR;
			}
			else if(context.equals("urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport"))
			{
				authnContexts += AuthnContextsMapping.AUTHNCONTEXT_PASSWORDPROTECTED_SHORTNAME + AUTHN_CONTEXT_SEPARATOR;
			}
			else if(context.equals("urn:oasis:names:tc:SAML:2.0:ac:classes:Kerberos"))
			{
				authnContexts += AuthnContextsMapping.AUTHNCONTEXT_KERBEROS_SHORTNAME + AUTHN_CONTEXT_SEPARATOR;
			}
			else if(context.equals("urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient"))
			{
				authnContexts += AuthnContextsMapping.AUTHNCONTEXT_TLSCLIENT_SHORTNAME + AUTHN_CONTEXT_SEPARATOR;
			}
		}
		
		if(authnContexts.length() != 0 && authnContexts.endsWith(AUTHN_CONTEXT_SEPARATOR))
		{
			authnContexts = authnContexts.substring(0, authnContexts.length() - 1);
		}
		
	    return authnContexts;
	}
	
	 /**
	  * Same rules as the static fixed-mapping parser: case-insensitive, untrimmed tokens, unknown
	  * tokens silently dropped.
	  */
	 public List<String> parseAuthnContextsString(String authnContextsString) {
		
		List<String> authnContexts = new ArrayList<String>();
		
		StringTokenizer st = new StringTokenizer(authnContextsString, AUTHN_CONTEXT_SEPARATOR);
		while (st.hasMoreTokens()) {
			String authnContextShortName = st.nextToken();
			
			if(AUTHNCONTEXT_PASSWORD_SHORTNAME.equalsIgnoreCase(authnContextShortName))
			{
				authnContexts.add("urn:oasis:names:tc:SAML:2.0:ac:classes:Password");
			}
			else if(AUTHNCONTEXT_PASSWORDPROTECTED_SHORTNAME.equalsIgnoreCase(authnContextShortName))
			{
				authnContexts.add("urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport");
			}
			else if(AUTHNCONTEXT_KERBEROS_SHORTNAME.equalsIgnoreCase(authnContextShortName))
			{
				authnContexts.add("urn:oasis:names:tc:SAML:2.0:ac:classes:Kerberos");
			}
			else if(AUTHNCONTEXT_TLSCLIENT_SHORTNAME.equalsIgnoreCase(authnContextShortName))
			{
				authnContexts.add("urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient");
			}
		}
		
		return authnContexts;
	}
}
