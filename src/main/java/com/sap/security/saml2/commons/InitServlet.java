package com.sap.security.saml2.commons;

import com.sap.tc.logging.Location;

import javax.servlet.http.HttpServlet;

/**
 * Destroys the SAML2 common services manager when this servlet is
 * taken out of service.
 */
public class InitServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private static final Location LOCATION =
        Location.getLocation(InitServlet.class);

	public void destroy() {
		// If the manager's destroy throws, the debug line below is not written.
		SAML2CommonServicesManager.getInstance().destroy();
		if (LOCATION.beDebug()) {
            LOCATION.debugT("Common services manager destroy was called");
        }
	}

}
