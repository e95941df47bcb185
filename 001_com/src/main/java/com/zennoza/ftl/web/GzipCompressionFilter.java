package com.zennoza.ftl.web;

import com.zennoza.rcl.RclEnvironment;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Compresses HTTP responses with gzip when the browser supports it.
 */
public class GzipCompressionFilter implements Filter
{
   private static final Log log = LogFactory.getLog(GzipCompressionFilter.class);
   
   /**
    * A request attribute is kept across forwards and includes of the same request, which is what
    * lets a second pass through this filter detect the first.
    */
   private static final String FILTER_ALREADY_APPLIED_PARAM = "GzipCompressionFilter.alreadyApplied";

   /*
    * (non-Javadoc) @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
    */
   public void init(FilterConfig aFilterConfig)
   {

   }

   /*
    * (non-Javadoc) @see javax.servlet.Filter#destroy()
    */
   public void destroy()
   {

   }

   /**
    * Returns whether or not the response should be compressed
    * 
    * @param aReq the request to check
    * @return true if the browser accepts gzip and the request is not excluded
    */
   private boolean isGzipSupported(HttpServletRequest aReq)
   {
      // getHeader matches the header name case-insensitively. Any occurrence of "gzip" in the
      // value counts as support.
      String browserEncodings = aReq.getHeader("accept-encoding");
      boolean supported = (browserEncodings != null && browserEncodings.indexOf("gzip") != -1);
      
      // check for httpunit ... no need to support it
      String userAgent = aReq.getHeader("user-agent");
      
      // The httpunit check comes before the exclusions and the support result, so it always wins.
      if(userAgent != null && (userAgent.startsWith("httpunit")))
      {
         log.debug("httpunit detected, disabling filter...");
         return false;
      }

      // check to exclude urls
      for (String eachExcludePath : RclEnvironment.getGzipFilterExclusions())
      {
         // Exclusions are plain substring matches on the URI. "/export" excludes
         // "/app/reports/export/x".
         if (StringUtils.contains(aReq.getRequestURI(), eachExcludePath))
         {
            log.debug("excluding [" + eachExcludePath + "], since its specified in exclude paths");
            return false;
         }
      }
      
      return supported;
   }

   /*
    * (non-Javadoc) @see
    * javax.servlet.Filter#doFilter(javax.servlet.ServletRequest,
    * javax.servlet.ServletResponse, javax.servlet.FilterChain)
    */
   public void doFilter(ServletRequest aRequest, ServletResponse aResponse, FilterChain aChain)
            throws IOException, ServletException
   {
      if (aRequest instanceof HttpServletRequest)
      {
         HttpServletRequest httpRequest = (HttpServletRequest) aRequest;
         HttpServletResponse httpResponse = (HttpServletResponse) aResponse;
         
         String requestUrl = httpRequest.getRequestURL().toString();

         // check to see if the filter is disabled ... short circuit
         if(RclEnvironment.isGzipFilterDisabled())
         {
            log.debug("gzip filter is disabled");
            aChain.doFilter(aRequest, aResponse);
         }
         else if (isGzipSupported(httpRequest))
         {
            // see if we've already applied ourselves on this request ...
            if(httpRequest.getAttribute(FILTER_ALREADY_APPLIED_PARAM) == null)
            {
               log.debug("compressing response stream for [" + requestUrl + "]");
   
               // Set before the chain runs, so a forward that reaches this filter again takes the
               // else branch and writes through the existing wrapper instead of compressing twice.
               httpRequest.setAttribute(FILTER_ALREADY_APPLIED_PARAM, Boolean.TRUE);
               
               // Wrap response object in GzipResponseWrapper
               GzipResponseWrapper gzipResponseWrapper = 
                  new GzipResponseWrapper(httpRequest, httpResponse);
   
               // process the rest of the filters with new response
               aChain.doFilter(aRequest, gzipResponseWrapper);
   
               // Must run after the chain, so everything written downstream has already gone
               // through the wrapper.
               gzipResponseWrapper.finishResponse();
            }
            else
            {
               // there's no need to do anything ... we've already compressed this
               log.debug("response has already been compressed for [" + requestUrl + "] (probably a forward)");
               
               // process the rest of the filters with the original response
               aChain.doFilter(aRequest, aResponse);
            }
         }
         else
         {
            log.debug("browser does NOT support Gzip encoding, will not compress response...");
            
            // process the rest of the filters with the original response
            aChain.doFilter(aRequest, aResponse);
         }
      }
   }
}
