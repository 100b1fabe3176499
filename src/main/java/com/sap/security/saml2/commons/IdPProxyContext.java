/*
 * Serializable value object carrying three proxy-related values: the authenticating authorities,
 * the proxy audience restriction and the proxy count restriction. Fields are set once in the
 * constructor and have no setters; equality and hashing cover all three and accept nulls.
 */
package com.sap.security.saml2.commons;

import java.io.Serializable;
import java.util.List;

public class IdPProxyContext implements Serializable{

	private static final long serialVersionUID = -4383669088599012000L;
	/**
	 * Any list placed here must be of a serializable class for the object to serialize, since List
	 * itself is not Serializable.
	 */
	private List<String> authenticatingAuthorities;
	private List<String> proxyAudienceRestriction;
	private Integer proxyCountRestriction;

	public IdPProxyContext(List<String> authenticatingAuthorities,
			List<String> proxyAudienceRestriction, Integer proxyCountRestriction)
	{
		// Stores the caller's list references without copying, so later changes to those lists
		// change this object's equals and hashCode.
		this.authenticatingAuthorities = authenticatingAuthorities;
		this.proxyAudienceRestriction = proxyAudienceRestriction;
		this.proxyCountRestriction = proxyCountRestriction;
	}

	public Integer getProxyCountRestriction() {
		return proxyCountRestriction;
	}
	
	public List<String> getAuthenticatingAuthorities() {
		return authenticatingAuthorities;
	}
	
	public List<String> getProxyAudienceRestriction() {
		return proxyAudienceRestriction;
	}
	
	@Override
	public String toString()
	{
		return "[Authenticating authorities: " + authenticatingAuthorities
				+ ", Proxy audience restrictions: " + proxyAudienceRestriction
				+ ", Proxy count restrictions: " + proxyCountRestriction + "]";
	}

	@Override
	public int hashCode()
	{
		// Null fields contribute 0; with all three null the result is 31*31*31 = 29791.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((authenticatingAuthorities == null) ? 0 : authenticatingAuthorities.hashCode());
		result = prime * result + ((proxyAudienceRestriction == null) ? 0 : proxyAudienceRestriction.hashCode());
		result = prime * result + ((proxyCountRestriction == null) ? 0 : proxyCountRestriction.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes, so an instance of a subclass never equals a base-class instance.
		if (getClass() != obj.getClass())
			return false;
		IdPProxyContext other = (IdPProxyContext) obj;
		if (authenticatingAuthorities == null)
		{
			if (other.authenticatingAuthorities != null)
				return false;
		}
		else if (!authenticatingAuthorities.equals(other.authenticatingAuthorities))
			return false;
		if (proxyAudienceRestriction == null)
		{
			if (other.proxyAudienceRestriction != null)
				return false;
		}
		else if (!proxyAudienceRestriction.equals(other.proxyAudienceRestriction))
			return false;
		if (proxyCountRestriction == null)
		{
			if (other.proxyCountRestriction != null)
				return false;
		}
		else if (!proxyCountRestriction.equals(other.proxyCountRestriction))
			return false;
		return true;
	}
	
	
}
