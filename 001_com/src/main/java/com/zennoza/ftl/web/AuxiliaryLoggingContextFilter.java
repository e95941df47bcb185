package com.zennoza.ftl.web;

import com.zennoza.rcl.security.AuxiliaryLoggingContext;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps an identifier associated with all the logging statements for an entire thread.
 */
public class AuxiliaryLoggingContextFilter implements Filter
{
   private static final Log log = 
      LogFactory.getLog(AuxiliaryLoggingContextFilter.class);

   /*
    * (non-Javadoc) @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
    */
   public void init(FilterConfig aFilterConfig) throws ServletException
   {
      log.debug("initializing AuxiliaryLoggingContextFilter...");
   }

   /*
    * (non-Javadoc) @see javax.servlet.Filter#destroy()
    */
   public void destroy()
   {
      log.debug("destroying AuxiliaryLoggingContextFilter...");
   }

   /*
    * (non-Javadoc) @see
    * javax.servlet.Filter#doFilter(javax.servlet.ServletRequest,
    * javax.servlet.ServletResponse, javax.servlet.FilterChain)
    */
   public void doFilter(ServletRequest aRequest,
                        ServletResponse aResponse,
                        FilterChain aChain) throws IOException, ServletException
   {
      // getSession() creates a session if none exists, so every request passing this filter gets a
      // session id as its logging context.
      try
      {
         // add the context so all the logs during the thread will have an associated id
         AuxiliaryLoggingContext
                  .addLoggingContext(((HttpServletRequest) aRequest).getSession().getId());

         aChain.doFilter(aRequest, aResponse);
      }
      finally
      {
         // Removed in finally so a pooled thread does not carry this request's id into the next
         // request, even when the chain throws.
         AuxiliaryLoggingContext.removeLoggingContext();
      }
   }
}
