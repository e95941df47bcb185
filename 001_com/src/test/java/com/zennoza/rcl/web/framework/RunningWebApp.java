/*
 * Boots the web application inside the test JVM on Spring mock servlet objects. The listener
 * builds the Spring context from web.xml's contextConfigLocation, then the startup servlet runs,
 * then the Struts ActionServlet loads its config, and finally the open-session-in-view filter
 * binds to the session factory bean. start must run before newRequest or run, since both read the
 * static servletContext and context. Each request passes open-session-in-view, then the security
 * filter chain bean, then Struts, and is kept in lastRequest so tests can read its session and
 * attributes afterwards.
 */
package com.zennoza.rcl.web.framework;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.servlet.Filter;
import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionServlet;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.orm.hibernate5.support.OpenSessionInViewFilter;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * For tests: the web application started in this JVM as web.xml starts it (the Spring context, the
 * start-up services, Struts), with requests sent through web.xml's filters on mock servlet objects.
 */
public class RunningWebApp {

    /**
     * Static state shared by every test in the JVM: null until start runs, and replaced on each
     * later start.
     */
    public static MockServletContext servletContext;
    public static WebApplicationContext context;
    /**
     * Assigned before the chain runs, so it holds the request even when run throws.
     */
    public static MockHttpServletRequest lastRequest;

    /**
     * Created once at class load, so start, run and stop all act on these same three instances.
     */
    private static RclStartupListener listener = new RclStartupListener();
    private static ActionServlet actionServlet = new ActionServlet();
    private static Filter openSessionInView = new OpenSessionInViewFilter();

    public static void start() throws Exception {
        // The resource base is relative to the working directory, so tests must run from the
        // directory that holds 001_com, or resources and web.xml are not found.
        servletContext = new MockServletContext("001_com/src/main/webapp", new FileSystemResourceLoader());
        // Matches the "/rcl" prefix that newRequest puts on every request URI.
        servletContext.setContextPath("/rcl");
        servletContext.addInitParameter("contextConfigLocation", webXmlParameter("contextConfigLocation"));
        // Must come before the lookup below, which throws IllegalStateException when no root
        // context was stored in the servlet context.
        listener.contextInitialized(new ServletContextEvent(servletContext));
        context = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);

        // Runs after the listener has put the Spring context in place; the servlet instance is not
        // kept afterwards.
        new RclStartupServiceServlet().init(new MockServletConfig(servletContext, "startup"));

        MockServletConfig strutsConfig = new MockServletConfig(servletContext, "action");
        strutsConfig.addInitParameter("config", webXmlParameter("config"));
        actionServlet.init(strutsConfig);

        MockFilterConfig filterConfig = new MockFilterConfig(servletContext, "openSessionInViewFilter");
        // The filter looks this bean name up in the root context, so it must name the session
        // factory bean defined there.
        filterConfig.addInitParameter("sessionFactoryBeanName", "rclSessionFactory");
        openSessionInView.init(filterConfig);
    }

    /**
     * The value of a context or servlet parameter of web.xml.
     */
    private static String webXmlParameter(String aName) throws Exception {
        // Rereads web.xml and decodes it as UTF-8 on every call.
        String webXml = new String(Files.readAllBytes(Paths.get("001_com/src/main/webapp/WEB-INF/web.xml")), "UTF-8");
        // (?s) lets .* span lines, so the whole text is replaced by the captured value. The
        // leading .* is greedy, so when the name appears twice the last match wins. If the name is
        // absent, nothing matches and the whole web.xml text comes back. aName is used as a regex,
        // and whitespace inside param-value is kept. Example: "<param-name>config</param-name>\n
        // <param-value>/WEB-INF/x.xml</param-value>" gives "/WEB-INF/x.xml".
        return webXml.replaceAll("(?s).*<param-name>" + aName + "</param-name>\\s*<param-value>(.*?)</param-value>.*", "$1");
    }

    public static void stop() {
        actionServlet.destroy();
        listener.contextDestroyed(new ServletContextEvent(servletContext));
    }

    /**
     * A request to aPath in aSession (none: a new one) with the parameters aNamesAndValues.
     */
    public static MockHttpServletRequest newRequest(String aMethod, String aPath, HttpSession aSession, String... aNamesAndValues) {
        // The URI carries the context path while the servlet path is aPath alone, so aPath must
        // start with "/".
        MockHttpServletRequest request = new MockHttpServletRequest(servletContext, aMethod, "/rcl" + aPath);
        request.setContextPath("/rcl");
        request.setServletPath(aPath);
        // Without a session, the mock request creates a fresh one on its first getSession call.
        if (aSession != null) {
            request.setSession(aSession);
        }
        // Reads name/value pairs: ("a","1","b","2") adds a=1 and b=2. A repeated name adds another
        // value, and an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < aNamesAndValues.length; i += 2) {
            request.addParameter(aNamesAndValues[i], aNamesAndValues[i + 1]);
        }
        return request;
    }

    /**
     * Sends aRequest through the filters of web.xml and the Struts servlet.
     */
    public static MockHttpServletResponse run(MockHttpServletRequest aRequest) throws Exception {
        lastRequest = aRequest;
        MockHttpServletResponse response = new MockHttpServletResponse();
        // MockFilterChain calls the filters in argument order and then the servlet. The security
        // bean is fetched from the context on each call, so start must have run.
        new MockFilterChain(actionServlet, openSessionInView, context.getBean("springSecurityFilterChain", Filter.class))
            .doFilter(aRequest, response);
        return response;
    }
}
