/*
 * Holds one authentication context: a name, an optional alias, four flags and the millisecond time
 * it was created. The public constructors stamp the current time, while the private one lets clone
 * keep the original timestamp. Equality and hashing use every field, the timestamp included.
 */
package com.sap.security.saml2.commons;

import java.io.Serializable;
import java.util.Calendar;

 public class AuthnContext implements Serializable{

	private static final long serialVersionUID = 166863471262539273L;
	private long timeStamp;
	private String name;
	private String alias;
	private boolean isInteractive;
	private boolean isHttps;
	private boolean isHttp;
	private boolean isCustom;

	public AuthnContext(String name) {
		this(name, null, false, false, false, false);
	}

	public AuthnContext(String name, String alias, boolean isInteractive, boolean isHttps, boolean isHttp, boolean isCustom) {
		// The timestamp is the current time in milliseconds, taken from Calendar when the object
		// is built.
		this(Calendar.getInstance().getTimeInMillis(), name, alias, isInteractive, isHttps, isHttp, isCustom );
	}	

	/**
	 * Takes an explicit timestamp so that copies can keep the original creation time.
	 */
	private AuthnContext(long timeStamp, String name, String alias, boolean isInteractive, boolean isHttps, boolean isHttp, boolean isCustom) {
		this.name = name;
		this.alias = alias;
		this.timeStamp = timeStamp;
		this.isInteractive = isInteractive;
		this.isHttps = isHttps;
		this.isHttp = isHttp;
		this.isCustom = isCustom;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public boolean isInteractive() {
		return isInteractive;
	}


	public long getTimeStamp() {
		return timeStamp;
	}

	/**
	 * @return true, if the authentication context was performed via TLS
	 */
	public boolean isHttps() {
		return isHttps;
	}

	/**
	 * @return true, if the authentication context was performed via HTTP
	 */
	public boolean isHttp() {
		return isHttp;
	}

	/**
	 * @return true, if the authentication context is a custom one
	 */
	public boolean isCustom() {
		return isCustom;
	}
	@Override
	public AuthnContext clone(){
		// Keeps the original timestamp, so the copy compares equal to this object.
		return new AuthnContext(timeStamp,name,alias,isInteractive, isHttps, isHttp, isCustom);
	}

	@Override
	public String toString() {
		// Shows only name, alias and timestamp; the four flags are left out.
		return "[Name: " + this.name + ", Alias: " + alias + ", TimeStamp: " + this.timeStamp + "]";
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof AuthnContext)) {
			return false;
		}
		AuthnContext other = (AuthnContext) obj;
		if (this.alias == null) {
			if (other.alias != null) {
				return false;
			}
		} else if (!this.alias.equals(other.alias)) {
			return false;
		}

		if (this.isCustom != other.isCustom) {
			return false;
		}
		if (this.isHttp != other.isHttp) {
			return false;
		}
		if (this.isHttps != other.isHttps) {
			return false;
		}
		if (this.isInteractive != other.isInteractive) {
			return false;
		}
		if (this.name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!this.name.equals(other.name)) {
			return false;
		}
		if (this.timeStamp != other.timeStamp) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.alias == null) ? 0 : this.alias.hashCode());		
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (this.isCustom ? 1231 : 1237);
		result = prime * result + (this.isHttp ? 1231 : 1237);
		result = prime * result + (this.isHttps ? 1231 : 1237);
		result = prime * result + (this.isInteractive ? 1231 : 1237);
		result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
		// Folds the 64-bit timestamp into an int by XOR-ing its upper and lower 32 bits.
		result = prime * result + (int) (this.timeStamp ^ (this.timeStamp >>> 32));
		return result;
	}

	
}
