/*
 * Integration tests that boot the whole application once per class through RunningWebApp and drive
 * it with mock requests. They check that the start-up services installed their jobs, that a good
 * logon redirects into the application and creates the user record, and that an ordinary user is
 * refused admin pages. They also check that a wrong password returns to the login page and that
 * secure pages redirect to login without a session. A logon reads the first server instance and
 * namespace from the login form's script and posts them to the security check. Later requests
 * reuse the session taken from lastRequest.
 */
package com.zennoza.rcl.web.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.zennoza.rcl.web.framework.RunningWebApp.*;

import com.zennoza.rcl.service.IUserService;
import com.zennoza.rcl.web.security.LoginPromptForm;

import javax.servlet.http.HttpSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.impl.matchers.GroupMatcher;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Starts the web application as web.xml does (context, start-up services, Struts) on the stand-in
 * BI server, and logs on through the Spring Security chain.
 */
public class StartupAndLogonTest {

    /**
     * The wrong-password test builds its bad password by appending "x" to PASSWORD.
     */
    private static final String USER = "jsmith";
    private static final String PASSWORD = "jsmith";

    /**
     * The application boots once for all tests here, so they share the scheduler, caches and any
     * users already created.
     */
    @BeforeClass
    public static void start() throws Exception {
        RunningWebApp.start();
    }

    @AfterClass
    public static void stop() {
        RunningWebApp.stop();
    }

    @Test
    public void startupServicesRunToTheLast() throws Exception {
        Scheduler scheduler = (Scheduler) context.getBean("scheduler");
        assertTrue(scheduler.isStarted());
        // RclJobsStartupService, the last one, installed the system jobs
        assertFalse(scheduler.getJobKeys(GroupMatcher.jobGroupEquals("SYSTEM_TASKS")).isEmpty());
    }

    @Test
    public void logonReachesTheWorkspaceAndCreatesTheUser() throws Exception {
        // A successful logon answers with a redirect to the entry action, with the context path
        // prefixed.
        MockHttpServletResponse logon = logOn(PASSWORD);
        assertEquals("/rcl/secure/actions/enterApplication.do", logon.getRedirectedUrl());

        // The logon request's session carries the authentication into this request.
        MockHttpServletResponse entry = request("GET", "/secure/actions/enterApplication.do", lastRequest.getSession());
        // Unlike the redirect above, the forward URL has no context path.
        assertEquals("/secure/actions/ext/frameSet.do", entry.getForwardedUrl());
        IUserService userService = (IUserService) context.getBean("userService");
        // The user record is checked only after the entry request has run.
        assertNotNull(userService.getUser(USER).getUser());
    }

    @Test
    public void adminPagesNeedAnAdminGroup() throws Exception {
        logOn(PASSWORD);
        // Reuses the ordinary user's session, so the request must be refused with 403 rather than
        // redirected to login.
        MockHttpServletResponse adminPage = request("GET", "/secure/actions/admin/flushCaches.do", lastRequest.getSession());
        assertEquals(403, adminPage.getStatus());
    }

    @Test
    public void wrongPasswordComesBackToTheLoginPage() throws Exception {
        MockHttpServletResponse logon = logOn(PASSWORD + "x");
        // The failure redirect carries login_error=1, and the session keeps the exception under
        // SPRING_SECURITY_LAST_EXCEPTION.
        assertEquals("/rcl/login.do?login_error=1", logon.getRedirectedUrl());
        assertNotNull(lastRequest.getSession().getAttribute("SPRING_SECURITY_LAST_EXCEPTION"));
    }

    @Test
    public void securePagesNeedALogon() throws Exception {
        MockHttpServletResponse response = request("GET", "/secure/actions/enterApplication.do", null);
        // endsWith accepts a redirect with or without a host part; the actual URL is the message
        // if it fails.
        assertTrue(response.getRedirectedUrl(), response.getRedirectedUrl().endsWith("/rcl/login.do"));
    }

    /**
     * Logs on with the first BI server instance and namespace that the login page offers.
     */
    private MockHttpServletResponse logOn(String aPassword) throws Exception {
        // The login page must run first, because its action puts loginPromptForm on the request,
        // and that form's script lists instances and namespaces.
        MockHttpServletResponse loginPage = request("GET", "/login.do", null);
        assertEquals("/WEB-INF/pages/login.jsp", loginPage.getForwardedUrl());
        String cognosInfoJs = ((LoginPromptForm) lastRequest.getAttribute("loginPromptForm")).getCognosInfoJs();
        // Fails early, printing the script, when no instance reports itself online.
        assertTrue(cognosInfoJs, cognosInfoJs.contains("online: true"));
        // The lazy .*? stops at the first "{ id: ", so the first instance's signed id is kept: "[{
        // id: -1, name: ..." gives "-1". With no match, replaceAll returns the whole script
        // unchanged.
        String instanceId = cognosInfoJs.replaceAll("(?s).*?\\{ id: (-?\\d+),.*", "$1");
        // Keeps the quoted id of the first namespace listed after "namespaces: [{id: '".
        String namespace = cognosInfoJs.replaceAll("(?s).*?namespaces: \\[\\{id: '([^']*)'.*", "$1");

        // Posted without a session, so the logon starts a new one, which lastRequest then exposes
        // to the follow-up requests.
        MockHttpServletRequest logon = newRequest("POST", "/j_spring_security_check", null);
        logon.addParameter("j_cognosInstance", instanceId);
        logon.addParameter("j_namespace", namespace);
        logon.addParameter("j_username", USER);
        logon.addParameter("j_password", aPassword);
        return run(logon);
    }

    /**
     * Sends a request with no parameters.
     */
    private MockHttpServletResponse request(String aMethod, String aPath, HttpSession aSession) throws Exception {
        return run(newRequest(aMethod, aPath, aSession));
    }
}
