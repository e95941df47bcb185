/*
 * Logs each HTTP request's method, URL, parameters and headers as one debug entry, then logs how
 * long the rest of the filter chain took. Both entries are written only when the system property
 * rcl.debug.http.request is exactly "true", debug logging is on, and the URL's extension is not in
 * the ignore set. The ignore set is static: it is read from a system property when the class loads
 * and rebuilt by refreshConfig. The request always continues down the chain, whether or not it is
 * logged.
 */
package com.zennoza.ftl.web;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Will print HTTP request information to a logger
 */
public class DebuggerWindowFilter implements Filter
{
   private static final Log    log                = LogFactory.getLog(DebuggerWindowFilter.class);
   public static final String  DEBUG_HTTP_REQUEST_PROPERTY = "rcl.debug.http.request";

   /**
    * The comma-separated value is split as it is, so entries must include the leading dot and no
    * spaces; ".gif, .js" gives ".gif" and " .js", and the second never matches.
    */
   static Set<String>          extensionsToIgnore =
                                          new HashSet<String>(Arrays.asList(System.getProperty(
                                                    "rcl.debug.http.request.ignore",
                                                    ".gif,.js,.css,.png,.jpg").split(",")));

   private static final String DASHES             = "----------------------------------------------------------------------\n";


   public static void refreshConfig()
   {
      log.debug("refreshing config...");
      // The property is read only here and at class load, so call this after changing it. A new
      // set replaces the old one instead of being modified.
      extensionsToIgnore =
            new HashSet<String>(Arrays.asList(System.getProperty("rcl.debug.http.request.ignore",
                                                                 ".gif,.js,.css,.png,.jpg").split(",")));
   }


   /*
    * (non-Javadoc) @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
    */
   public void init(FilterConfig aFilterConfig) throws ServletException
   {
      log.debug("initializing DebugFilter...");
   }


   /*
    * (non-Javadoc) @see
    * javax.servlet.Filter#doFilter(javax.servlet.ServletRequest,
    * javax.servlet.ServletResponse, javax.servlet.FilterChain)
    */
   public void doFilter(ServletRequest aRequest, ServletResponse aResponse, FilterChain aChain)
            throws IOException, ServletException
   {
      // Started before the dump is built, so the reported time includes the logging work as well
      // as the chain.
      StopWatch timer = new StopWatch();
      timer.start();
      HttpServletRequest httpReq = (HttpServletRequest) aRequest;
      boolean shouldProcess = false;

      // Read on every request, so the property can be switched on or off while the application
      // runs.
      boolean isDebuggerWindowFilterEnabled =
                                             "true".equals(System.getProperty(DebuggerWindowFilter.DEBUG_HTTP_REQUEST_PROPERTY));

      // check to see if we should process it
      if (isDebuggerWindowFilterEnabled)
      {
         // Debug level is checked first, so the URL is only inspected when debug logging is on.
         // shouldProcess stays false otherwise, which also suppresses the timing entry.
         shouldProcess = (log.isDebugEnabled() && shouldProcess(httpReq));

         if (aRequest instanceof HttpServletRequest && isDebuggerWindowFilterEnabled
                  && shouldProcess && log.isDebugEnabled())
         {
            // *** LOG GENERAL INFORMATION ABOUT REQUEST ***
            StringBuilder buffer = new StringBuilder(2048);

            buffer.append("\n").append(DASHES).append("  ").append(httpReq.getMethod()).append(" ")
                     .append("[").append(httpReq.getRequestURL()).append("]\n\n");

            String paramName = null;

            // *** PRINT REQUEST PARAMETERS ***
            for (Iterator itor = httpReq.getParameterMap().keySet().iterator(); itor.hasNext();)
            {
               paramName = (String) itor.next();

               // getParameterValues returns an array; wrapping it as a list prints values such as
               // [a, b] instead of an array reference.
               buffer.append("  param  ").append("[").append(paramName).append("] = ")
                        .append(Arrays.asList(aRequest.getParameterValues(paramName)))
                        .append("\n");
            }

            buffer.append("\n");

            // *** PRINT REQUEST HEADERS ***
            Enumeration headerNames = httpReq.getHeaderNames();
            String name = null;

            while (headerNames.hasMoreElements())
            {
               // getHeader gives only the first value of a header that was sent more than once.
               name = (String) headerNames.nextElement();

               buffer.append("  header ").append("[").append(name).append("] : ")
                        .append("[").append(httpReq.getHeader(name)).append("]\n");
            }

            // log the entire buffer once
            buffer.append("\n").append(DASHES);
            // Written in one call, so each request's dump stays together in the log.
            log.debug(buffer.toString());
         }
      }

      try
      {
         // Timing is logged in finally, so it is reported even when a later filter or the servlet
         // throws.
         aChain.doFilter(aRequest, aResponse);
      }
      finally
      {
         timer.stop();

         if (shouldProcess && log.isDebugEnabled())
         {
            log.debug("total time for request [" + httpReq.getRequestURI() + "] was ["
                     + timer.toString() + "]");
         }
      }
   }


   /**
    * Only process requests not for images and resources
    * 
    * @param aRequest
    * @return true if the request's extension is not in the ignore list
    */
   private boolean shouldProcess(HttpServletRequest aRequest)
   {
      StringBuffer url = aRequest.getRequestURL();
      int extensionStart = url.lastIndexOf(".");

      if (extensionStart != -1)
      {
         // The extension keeps its dot and is compared case-sensitively, so ".GIF" is logged under
         // the default list.
         String extension = url.substring(extensionStart);
         return (!extensionsToIgnore.contains(extension));
      }

      return true;
   }


   /*
    * (non-Javadoc) @see javax.servlet.Filter#destroy()
    */
   public void destroy()
   {
      log.debug("destroying DebugFilter...");
   }

}
