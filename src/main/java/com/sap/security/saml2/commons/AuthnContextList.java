/*
 * Keeps an ordered list of AuthnContext objects and answers whether any of them is newer than a
 * timestamp or matches a requested name. add keeps at most one entry per name, compared
 * case-insensitively, by removing the old entry before appending the new one, so the most recently
 * added context is last. The list is synchronized, and add locks on it so the remove and append
 * happen as one step.
 */
package com.sap.security.saml2.commons;

import com.sap.tc.logging.Location;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

 public class AuthnContextList implements Iterable<AuthnContext>, Serializable {

	private static final long serialVersionUID = 8453727910758212246L;
	private static final Location LOCATION = Location.getLocation(AuthnContextList.class);
	/**
	 * The synchronized wrapper makes single calls atomic; loops over it, as in the queries below,
	 * take no lock.
	 */
	private List<AuthnContext> contexts = Collections.synchronizedList(new ArrayList<AuthnContext>());

	public AuthnContextList() {}
	
	/**
	 * Adds the context directly, which is fine because the list starts empty.
	 */
	public AuthnContextList(AuthnContext context) {
		this.contexts.add(context);
	}
	
	/**
	 * Example: with "Password" present, adding "password" removes the old entry and appends the
	 * new one at the end, so its timestamp and flags replace the old ones.
	 */
	public void add(AuthnContext context) {
		synchronized (this.contexts) {
			AuthnContext acToRemove = null;
			for (AuthnContext ac : this.contexts) {
				if (ac.getName().equalsIgnoreCase(context.getName())) {
					acToRemove = ac;
					break;
				}
			}

			if (acToRemove != null) {
				this.contexts.remove(acToRemove);
			}
			this.contexts.add(context);
		}
	}

	public Iterator<AuthnContext> iterator() {
		return this.contexts.iterator();
	}
	
	public boolean isEmpty(){
		return this.contexts.isEmpty();
	}
	
	public List<String> getNames() {
		List<String> names = new ArrayList<String>();
		for (AuthnContext ac : this.contexts) {
			names.add(ac.getName());
		}
		return names;
	}
	
	@Override
	public String toString() {
		return this.contexts.toString();
	}

	/**
	 * Returns a read-only view of the same list, not a copy, so later additions show through it.
	 */
	public List<AuthnContext> entrySet() { 
		return Collections.unmodifiableList(this.contexts);
	}
	
	@Override
	public AuthnContextList clone() {
		// Deep copy: each element is cloned, keeping its timestamp, and re-added through add, so
		// duplicate names are removed there as well.
		AuthnContextList acl = new AuthnContextList();
		for (AuthnContext ac : this.contexts) {
			acl.add(ac.clone());
		}		
		return acl;
	}
	
	public boolean hasAuthnContext(Long ts, boolean checkInteractive) {
		if (ts == null) {
			return false;
		}

		for (AuthnContext ctx : this.contexts) {

			// Needs a timestamp strictly after ts, plus the interactive flag when checkInteractive
			// is set; with ts 1000 a context stamped 1000 does not count, one stamped 1001 does.
			if ((checkInteractive && ctx.isInteractive() && ctx.getTimeStamp() > ts) || (!checkInteractive && ctx.getTimeStamp() > ts)) {
				if (LOCATION.beDebug()) {
					LOCATION.debugT("Authentication context [{0}] found after timestamp [{1}].", new Object[]{ctx,ts});
				}
				return true;
			}
		}
		if (LOCATION.beDebug()) {
			LOCATION.debugT("No authentication context found after timestamp [{0}]. Authenticated contexts: [{1}]", new Object[]{ts,this.contexts});
		}
		return false;
	}
	
	public boolean hasAuthnContext(Long ts, AuthnContextList inputContexts) {
		if (ts == null) {
			return false;
		}
		for (AuthnContext inputContext : inputContexts) {
			for (AuthnContext authenticatedContext : this.contexts) {

				// Unlike the overload above, the interactive flag is always required here, and the
				// names must also match case-insensitively.
				if (authenticatedContext.isInteractive() && authenticatedContext.getName().equalsIgnoreCase(inputContext.getName()) && authenticatedContext.getTimeStamp() > ts) {
					if(LOCATION.beDebug()){
						LOCATION.debugT("Interactive authentication context [{0}] after timestamp [{1}]. Input contexts: [{2}]. Authenticated contexts: [{3}]", new Object[] {authenticatedContext,ts,inputContexts,this.contexts});
					}
					return true;
				}
			}

		}
		if (LOCATION.beDebug()) {
			LOCATION.debugT("No interactive authentication context found after timestamp [{0}]. Input contexts: [{1}]. Authenticated contexts: [{2}]", new Object[]{ts,inputContexts,this.contexts});
		}
		return false;
	}
	
	/**
	 * Matches on the name alone, ignoring case; the timestamp and flags play no part here.
	 */
	public boolean isSufficient(AuthnContext context) {
		for (AuthnContext ctx : this.contexts) {
			if (ctx.getName().equalsIgnoreCase(context.getName())) {
				if (LOCATION.beDebug()) {
					LOCATION.debugT("Authentication context [{0}] is sufficient.", new Object[]{context});
				}
				return true;
			}
		}
		if (LOCATION.beDebug()) {
			LOCATION.debugT("Authentication context [{0}] is not sufficient. Authenticated contexts: [{1}]",new Object[] {context,this.contexts});
	}
		return false;
	}
	
	public boolean hasSufficient(AuthnContextList authnContexts) {	
		// True as soon as any one of the given contexts is sufficient; an empty argument list
		// yields false.
		for (AuthnContext ctx : authnContexts) {			
			if(isSufficient(ctx)){
				return true;
			}
		}
		if(LOCATION.beDebug()) {
			LOCATION.debugT("Authentication contexts [{0}] are not sufficient against configured authentication contexts for the application [{1}].", new Object[] {this.contexts,authnContexts});			
		}
		return false;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AuthnContextList)) {
			return false;
		}
		AuthnContextList ctxList = (AuthnContextList) obj;
		// Compares the elements in order with AuthnContext.equals, so two lists holding the same
		// contexts in a different order are not equal.
		return this.contexts.equals(ctxList.entrySet());
	}

	@Override
	public int hashCode() {
		return this.contexts.hashCode();
	}
	
}
