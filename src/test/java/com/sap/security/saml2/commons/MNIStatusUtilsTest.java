/*
 * Checks MNIStatusUtils across a manage-name-ID exchange. createReferrerCookie stores where the
 * user came from in a cookie named by the returned relay state. forwardToStatusPage later finds
 * that cookie, removes it, puts an MNIStatusContext into the request attribute
 * Constants.MNI_STATUS_CONTEXT and forwards to the status page. All requests share one
 * MockServletContext, and the provider and response objects are Stubs that answer only the names
 * the context reports.
 */
package com.sap.security.saml2.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.security.saml2.cfg.interfaces.read.SAML2LocalProvider;
import com.sap.security.saml2.cfg.interfaces.read.SAML2TrustedProvider;
import com.sap.security.saml2.commons.mni.MNIStatusContext;
import com.sap.security.saml2.lib.interfaces.protocols.SAML2ManageNameIDResponse;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

class MNIStatusUtilsTest {

    /**
     * SAML 2.0 top-level status code for success; the tests expect it to be copied unchanged from
     * the response into the context.
     */
    private static final String SUCCESS = "urn:oasis:names:tc:SAML:2.0:status:Success";

    private final MockServletContext servletContext = new MockServletContext();
    /**
     * Each stub answers only getName, or for the response only the status code and message; any
     * other method gives null, or false for a boolean.
     */
    private final SAML2LocalProvider localProvider = Stubs.of(SAML2LocalProvider.class, "getName", "https://sp.example");
    private final SAML2TrustedProvider trustedProvider = Stubs.of(SAML2TrustedProvider.class, "getName", "https://idp.example");
    private final SAML2ManageNameIDResponse mniResponse = Stubs.of(SAML2ManageNameIDResponse.class,
            "getTopLevelStatusCode", SUCCESS, "getStatusMessage", "done");

    /**
     * Registers a second context under /saml2/mnistatus on the shared context, so that looking up
     * that path from any request's context finds the status page.
     */
    MNIStatusUtilsTest() {
        MockServletContext statusPage = new MockServletContext();
        statusPage.setContextPath("/saml2/mnistatus");
        servletContext.registerContext("/saml2/mnistatus", statusPage);
    }

    /** Starts an exchange from a page with that Referer, then answers it as the browser comes back. */
    private MockHttpServletRequest roundTrip(String referer, boolean isTerminate, MockHttpServletResponse answer) {
        MockHttpServletRequest start = new MockHttpServletRequest(servletContext, "GET", "/app/mni");
        // The context path /app is the path the referrer cookie is expected to be written with, as
        // checked below.
        start.setContextPath("/app");
        start.addHeader("Referer", referer);
        MockHttpServletResponse startResponse = new MockHttpServletResponse();
        // The returned relay state is also the cookie's name, which is how the returning request
        // finds the cookie again.
        String relayState = MNIStatusUtils.createReferrerCookie(start, startResponse, () -> "MNI-42", isTerminate);

        Cookie cookie = startResponse.getCookie(relayState);
        assertTrue(relayState.startsWith("msc"), relayState);
        assertEquals("/app", cookie.getPath());
        assertTrue(cookie.isHttpOnly());

        MockHttpServletRequest back = new MockHttpServletRequest(servletContext, "POST", "/app/mni");
        back.setContextPath("/app");
        // A browser sends back only a cookie's name and value, not its path or HttpOnly flag, so
        // the returning request is given just those.
        back.setCookies(new Cookie(cookie.getName(), cookie.getValue()));
        MNIStatusUtils.forwardToStatusPage(servletContext, back, answer, mniResponse, localProvider, trustedProvider, relayState);
        Cookie removal = answer.getCookie(relayState);
        assertEquals(0, removal.getMaxAge(), "the referrer cookie is removed");
        assertEquals(cookie.getPath(), removal.getPath(), "under the path it was written with");
        // The context attribute is set on the returning request, so the callers read it from this
        // object.
        return back;
    }

    @Test
    void aLocalRefererReachesTheStatusPageThroughTheRelayState() {
        MockHttpServletResponse answer = new MockHttpServletResponse();
        // The Referer's host, localhost, matches the mock request's default server name, so it
        // counts as local. The expected referrer is /app/start, which is the path without the
        // query ?step=1.
        MockHttpServletRequest request = roundTrip("http://localhost/app/start?step=1", true, answer);

        assertEquals("/status", answer.getForwardedUrl());
        MNIStatusContext context = (MNIStatusContext) request.getAttribute(Constants.MNI_STATUS_CONTEXT);
        assertEquals("/app/start", context.getReferrerUrl());
        assertTrue(context.isTerminate());
        assertEquals(SUCCESS, context.getTopLevelCode());
        assertEquals("done", context.getStatusMessage());
        assertEquals("https://sp.example", context.getLocalProvider());
        assertEquals("https://idp.example", context.getTrustedProvider());
    }

    @Test
    void aForeignRefererLeavesNoReferrer() {
        // elsewhere.example differs from the request's host, so no referrer is kept, while the
        // isTerminate value false still reaches the context.
        MockHttpServletRequest request = roundTrip("http://elsewhere.example/app/start", false, new MockHttpServletResponse());

        MNIStatusContext context = (MNIStatusContext) request.getAttribute(Constants.MNI_STATUS_CONTEXT);
        assertNull(context.getReferrerUrl());
        assertFalse(context.isTerminate());
    }

    @Test
    void anErrorReportsRequesterAndACommittedResponseIsNotForwarded() {
        MockHttpServletRequest request = new MockHttpServletRequest(servletContext);
        MockHttpServletResponse response = new MockHttpServletResponse();
        // This overload takes an error text and a referrer directly instead of a SAML response and
        // a cookie. The test expects the SAML Requester status, with that text as the message and
        // /app as the referrer.
        MNIStatusUtils.forwardToStatusPage(servletContext, request, response, localProvider, trustedProvider, "bad request", "/app", true);

        assertEquals("/status", response.getForwardedUrl());
        MNIStatusContext context = (MNIStatusContext) request.getAttribute(Constants.MNI_STATUS_CONTEXT);
        assertEquals("urn:oasis:names:tc:SAML:2.0:status:Requester", context.getTopLevelCode());
        assertEquals("bad request", context.getStatusMessage());
        assertEquals("/app", context.getReferrerUrl());

        MockHttpServletRequest late = new MockHttpServletRequest(servletContext);
        MockHttpServletResponse committed = new MockHttpServletResponse();
        // For a committed response the test expects neither a forwarded URL nor a context
        // attribute on the request.
        committed.setCommitted(true);
        MNIStatusUtils.forwardToStatusPage(servletContext, late, committed, mniResponse, localProvider, trustedProvider, "/app", false);
        assertNull(committed.getForwardedUrl());
        assertNull(late.getAttribute(Constants.MNI_STATUS_CONTEXT));
    }
}
