/*
 * Builds an MNIStatusContext either from a ManageNameID response or from an error message, adds
 * the local and trusted provider names, stores it as a request attribute and forwards to the
 * status page. A referrer cookie links the two halves of an exchange. createReferrerCookie records
 * the local referrer path and the terminate flag against the request ID and returns the relay
 * state. Given that relay state later, the first overload reads the cookie back, removes it and
 * forwards. Every public entry ends in the private forward, and errors along the way are only
 * logged.
 */
package com.sap.security.saml2.commons;

import com.sap.security.saml2.cfg.interfaces.read.SAML2LocalProvider;
import com.sap.security.saml2.cfg.interfaces.read.SAML2TrustedProvider;
import com.sap.security.saml2.commons.mni.MNIStatusContext;
import com.sap.security.saml2.commons.mni.ReferrerUrlCookie;
import com.sap.security.saml2.lib.interfaces.protocols.SAML2ManageNameIDRequest;
import com.sap.security.saml2.lib.interfaces.protocols.SAML2ManageNameIDResponse;
import com.sap.tc.logging.Location;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * MNI status utilities: forwarding to the MNI status page and handling
 * of the referrer URL cookie.
 * </p>
 */
public class MNIStatusUtils {

    private static final Location LOCATION = Location.getLocation(MNIStatusUtils.class);

    public static void forwardToStatusPage(ServletContext servletContext,
            HttpServletRequest request,
            HttpServletResponse response,
            SAML2ManageNameIDResponse mniResponse,
            SAML2LocalProvider localProvider,
            SAML2TrustedProvider trustedProvider,
            String relayState) {

        // A failed cookie read is traced and handled like a missing cookie, so the status page
        // still appears with no referrer and terminate false.
        ReferrerUrlCookie cookie = null;
        try {
            cookie = ReferrerUrlCookie.getCookie(request, relayState);
        } catch (Exception e) {
            LOCATION.traceThrowableT(500, "Could not read referrer cookie.", e);
        }

        String referrerUrl = null;
        boolean isTerminate = false;
        if (cookie != null) {
            referrerUrl = cookie.getReferrerUrl();
            isTerminate = cookie.isTerminate();
            // Removal has to happen before the forward, because the response is committed once a
            // forward completes and a later cookie header would be lost.
            cookie.removeCookie(response);
        }

        forwardToStatusPage(servletContext, request, response,
                mniResponse, localProvider, trustedProvider,
                referrerUrl, isTerminate);
    }

    public static void forwardToStatusPage(ServletContext servletContext,
            HttpServletRequest request,
            HttpServletResponse response,
            SAML2ManageNameIDResponse mniResponse,
            SAML2LocalProvider localProvider,
            SAML2TrustedProvider trustedProvider,
            String referrerUrl,
            boolean isTerminate) {

        MNIStatusContext context = new MNIStatusContext();

        // A null response leaves all status codes and the message unset in the context.
        if (mniResponse != null) {
            context.setTopLevelCode(mniResponse.getTopLevelStatusCode());
            context.setSecondLevelCode(mniResponse.getSecondLevelStatusCode());
            context.setStatusMessage(mniResponse.getStatusMessage());
        } else {
            LOCATION.debugT("forwardToStatusPage: mniResponse is null");
        }

        if (localProvider != null) {
            context.setLocalProvider(localProvider.getName());
        } else {
            LOCATION.debugT("forwardToStatusPage: localProvider is null");
        }

        if (trustedProvider != null) {
            context.setTrustedProvider(trustedProvider.getName());
        } else {
            LOCATION.debugT("forwardToStatusPage: trustedProvider is null");
        }

        context.setReferrerUrl(referrerUrl);
        context.setTerminate(isTerminate);
        forwardToStatusPage(servletContext, request, response, context);
    }

    public static void forwardToStatusPage(ServletContext servletContext,
            HttpServletRequest request,
            HttpServletResponse response,
            SAML2LocalProvider localProvider,
            SAML2TrustedProvider trustedProvider,
            String errorMessage,
            String referrerUrl,
            boolean isTerminate) {

        MNIStatusContext context = new MNIStatusContext();

        // Fixes the top-level code to the SAML Requester status and sets no second-level code.
        context.setTopLevelCode("urn:oasis:names:tc:SAML:2.0:status:Requester");
        context.setStatusMessage(errorMessage);

        if (localProvider != null) {
            context.setLocalProvider(localProvider.getName());
        } else {
            LOCATION.debugT("forwardToStatusPage: localProvider is null");
        }

        if (trustedProvider != null) {
            context.setTrustedProvider(trustedProvider.getName());
        } else {
            LOCATION.debugT("forwardToStatusPage: trustedProvider is null");
        }

        context.setReferrerUrl(referrerUrl);
        context.setTerminate(isTerminate);
        forwardToStatusPage(servletContext, request, response, context);
    }

    private static void forwardToStatusPage(ServletContext servletContext,
            HttpServletRequest request,
            HttpServletResponse response,
            MNIStatusContext context) {

        // Forwarding a committed response would throw IllegalStateException, so it returns early,
        // and the context attribute is then never set.
        if (response.isCommitted()) {
            if (LOCATION.beDebug()) {
                LOCATION.debugT("The response has already been committed. Forward to status page not possible.");
            }
            return;
        }

        String MNI_STATUS_PAGE_ROOT = "/saml2/mnistatus";
        String MNI_STATUS_URL_PATTERN = "/status";

        // The status page reads the context from this attribute, so it must be set before the
        // forward.
        request.setAttribute(Constants.MNI_STATUS_CONTEXT, context);

        try {
            // Goes through a different web context, which needs cross-context access. Any
            // exception, including one from a null context or dispatcher, is only traced, so
            // callers get no sign that the forward failed.
            servletContext.getContext(MNI_STATUS_PAGE_ROOT)
                .getRequestDispatcher(MNI_STATUS_URL_PATTERN)
                .forward(request, response);
        } catch (Exception e) {
            LOCATION.traceThrowableT(500, "Could not forward to status page.", e);
        }
    }


    public static String createReferrerCookie(HttpServletRequest request,
            HttpServletResponse response,
            SAML2ManageNameIDRequest mniRequest,
            boolean isTerminate) {

        // The cookie is scoped to this application's context path and its secure flag follows the
        // current request.
        ReferrerUrlCookie cookie = new ReferrerUrlCookie(
                request.getContextPath(),
                request.isSecure());

        String referrerHeader = request.getHeader("Referer");
        if (referrerHeader == null) {
            LOCATION.infoT("Referer header is empty.");
        } else {
            try {
                URL referrer = new URL(referrerHeader);
                if (referrer != null) {
                    // The host is compared case-insensitively with the server's local name and
                    // only the path is kept; a referrer whose host equals the local name and whose
                    // path is /app/page?x=1 stores "/app/page", dropping scheme, host, port and
                    // query.
                    if (request.getLocalName().equalsIgnoreCase(referrer.getHost())) {
                        cookie.setReferrerUrl(referrer.getPath());
                    } else {
                        LOCATION.warningT("The referrer [{0}] is not a local application. It will be ignored.",
                                new Object[] {referrer.toString()});
                    }
                }
            } catch (MalformedURLException e) {
                LOCATION.traceThrowableT(500, "Referrer header [{0}] does not contain a valid URL.",
                        new Object[] {referrerHeader}, e);
            }
        }

        cookie.setTerminate(isTerminate);
        // Starts empty so that a failed cookie creation returns "" rather than null.
        String relayState = "";
        try {
            // Ties the cookie to the MNI request ID; the returned relay state is what the first
            // forwardToStatusPage overload later needs to find this cookie.
            relayState = cookie.addCookie(response, mniRequest.getID());
        } catch (Exception e) {
            LOCATION.traceThrowableT(500, "Could not create referrer url cookie.", e);
        }

        return relayState;
    }
}
