/*
 * Writes an in-page debug panel into a JSP when the session attribute showDebugWindow holds
 * Boolean true, and writes nothing otherwise. doStartTag emits a script include, styles and a
 * container div, then one table per scope. The cookies table is always written; the request,
 * session, page and application tables are each written when their flag is set, and all four flags
 * default to true. The names of the written tables are collected in order and replayed as addScope
 * calls on a DebuggerWindowPanel in an emitted script. Those calls refer to the element ids that
 * addScope and addCookiesScope write. Server-side names and values are HTML-escaped, while cookie
 * values are escaped by the emitted script in the browser.
 */
package com.zennoza.ftl.web;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Adds a JavaScript driven debugger window to a page.
 */
public class DebuggerWindowTag extends TagSupport
{
   /**
    * doStartTag reads this session key and casts it to Boolean, so any other non-null type stored
    * there makes the cast throw ClassCastException.
    */
   public static final String SESSION_KEY_ENABLE_DEBUG_WINDOW = "showDebugWindow";
   public static final String REQUEST_PARAM_ENABLE_DEBUG_WINDOW = "showDebugWindow";
   
   /**
    * Each flag includes or omits one attribute-scope table; JSP tag attributes set them through
    * the setters below.
    */
   private boolean requestScope;
   private boolean sessionScope;
   private boolean pageScope;
   private boolean applicationScope;

   private static final Log log = LogFactory.getLog(DebuggerWindowTag.class);
   
   /**
    * Every flag starts true, so a tag that sets no attributes shows all four scopes plus cookies.
    */
   public DebuggerWindowTag()
   {
      setDefaultValues();
   }
   
   protected void setDefaultValues()
   {
      sessionScope = true;
      applicationScope  = true;
      pageScope = true;
      requestScope = true;
   }

   /**
    * Returns the requestScope.
    * 
    * @return boolean - the requestScope.
    */
   public boolean isRequestScope()
   {
      return requestScope;
   }


   /**
    * Sets the requestScope.
    * 
    * @param aRequestScope -
    *           the requestScope to set
    */
   public void setRequestScope(boolean aRequestScope)
   {
      this.requestScope = aRequestScope;
   }


   /**
    * Returns the sessionScope.
    * 
    * @return boolean - the sessionScope.
    */
   public boolean isSessionScope()
   {
      return sessionScope;
   }


   /**
    * Sets the sessionScope.
    * 
    * @param aSessionScope -
    *           the sessionScope to set
    */
   public void setSessionScope(boolean aSessionScope)
   {
      this.sessionScope = aSessionScope;
   }


   /**
    * Returns the pageScope.
    * 
    * @return boolean - the pageScope.
    */
   public boolean isPageScope()
   {
      return pageScope;
   }


   /**
    * Sets the pageScope.
    * 
    * @param aPageScope -
    *           the pageScope to set
    */
   public void setPageScope(boolean aPageScope)
   {
      this.pageScope = aPageScope;
   }


   /**
    * Returns the applicationScope.
    * 
    * @return boolean - the applicationScope.
    */
   public boolean isApplicationScope()
   {
      return applicationScope;
   }


   /**
    * Sets the applicationScope.
    * 
    * @param aApplicationScope -
    *           the applicationScope to set
    */
   public void setApplicationScope(boolean aApplicationScope)
   {
      this.applicationScope = aApplicationScope;
   }


   /*
    * (non-Javadoc) @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
    */
   public int doStartTag() throws JspException
   {
      // Checked on each render, so the panel appears only while the attribute is Boolean true. A
      // missing attribute or false takes the else branch, which writes nothing to the page.
      Object enableFlag = pageContext.getSession().getAttribute(SESSION_KEY_ENABLE_DEBUG_WINDOW);

      // check to see if debug window tag should even be outputted
      if (enableFlag != null && (((Boolean) enableFlag).booleanValue() == true))
      {
         try
         {
            JspWriter out = pageContext.getOut();
            
            out.println("\n<!--- BEGIN DEBUG WINDOW -->\n");
            
             // start by adding in my javascript file
            String contextPath = ((HttpServletRequest)pageContext.getRequest()).getContextPath();
            // Built from the context path: for context /app the source is
            // /app/scripts/common/DebuggerWindow.js, which has to define the DebuggerWindowPanel
            // and DebuggerWindowScope used by the script below.
            out.println("<script src=\"" + contextPath + "/scripts/common/DebuggerWindow.js\"></script>");

            // Both window styles are pinned to the bottom-left corner at z-index 20. The div is
            // first written with the restored class, and the closing script then calls minimize.
            out.println("<style type=\"text/css\">\n" + 
                        "\n" + 
                        "DIV.debugWindowRestored\n" + 
                        "{\n" + 
                        "   position: absolute;\n" + 
                        "   left:0px;\n" + 
                        "   bottom:0px;\n" + 
                        "   height:200px;\n" + 
                        "   width:100%;\n" + 
                        "   overflow:scroll;\n" + 
                        "   z-index: 20;\n" +
                        "   background:#FFFF99;\n" +
                        "   border:1px solid #000;\n" +
                        "   text-align: left;\n" +
                        "}\n" +
                        "\n" + 
                        "DIV.debugWindowMinimized\n" + 
                        "{\n" + 
                        "   position: absolute;\n" + 
                        "   left:0px;\n" + 
                        "   bottom:0px;\n" + 
                        "   width:75px;\n" + 
                        "   background:#FFFF99;\n" + 
                        "   border:1px solid #000;\n" + 
                        "   z-index:  20;\n" + 
                        "   text-align: left;\n" + 
                        "}\n" +
                        ".debugScopeHeader {\n"+
                        "   z-index: 20;\n" + 
                        "   background: #DDDDDD; \n" + 
                        "   width: 90%; \n" + 
                        "   text-align: left\n" + 
                        "}\n" +
                        ".debugWindowContent\n" + 
                        "{\n" + 
                        "   width:90%;\n" + 
                        "   background:#AAAAAA;\n" + 
                        "   z-index: 20;\n" + 
                        "   text-align: left;\n" + 
                        "}\n" + 
                        "</style>\n");
            
            // These links call debugPanel, which is only created by the script written after the
            // tables, so they act only once that script has run.
            out.println("         <div class=\"debugWindowRestored\" id=\"debugWindow\">\n" + 
               "            <center>debug window</center>\n" + 
               "            <a id=\"debugWindow.minimizeOrRestoreLink\" href=\"javascript:debugPanel.toggle();\">minimize</a>\n" + 
               "            <a href=\"javascript:debugPanel.close();\">close</a>\n" + 
               "            <a href=\"javascript:debugPanel.turnOff();\">turn off</a>\n" + 
               "            <div id=\"debugWindow.bodyContainer\">\n" + 
               "               <div>\n");
            
            // Names are recorded in the same order the tables are written, so the script registers
            // exactly the scopes whose elements exist.
            List scopes = new ArrayList(4);
            
            // cookies scope
            addCookiesScope(out);
            // Cookies are added whatever the four scope flags say.
            scopes.add("cookies");
            
            // request scope
            if(isRequestScope())
            {
               // The PageContext scope constant selects which attribute map
               // getAttributeNamesInScope enumerates.
               addScope(out, PageContext.REQUEST_SCOPE, "request");
               scopes.add("request");
            }
            
            // session scope
            if(isSessionScope())
            {
               addScope(out, PageContext.SESSION_SCOPE, "session");
               scopes.add("session");
            }

            // page scope
            if(isPageScope())
            {
               addScope(out, PageContext.PAGE_SCOPE, "page");
               scopes.add("page");
            }

            // application scope
            if(isApplicationScope())
            {
               addScope(out, PageContext.APPLICATION_SCOPE, "application");
               scopes.add("application");
            }

            // Closes the inner div, the body container and the window div opened above.
            out.println("               </div>\n" + 
               "            </div>\n" + 
               "         </div>\n");
            
            // construct a debug window panel ... with each scope already added
            
            out.println("      <script>\n" + 
                        "         var debugPanel = new DebuggerWindowPanel();\n");
            
            // add all of the scopes in
            String scopeName = null;
            
            // For the session scope this writes debugPanel.addScope(new
            // DebuggerWindowScope("session", "debugWindow.session.title",
            // "debugWindow.session.body")), matching the ids written for that table.
            for(Iterator itor = scopes.iterator(); itor.hasNext();)
            {
               scopeName = (String)itor.next();
               
               out.println("         debugPanel.addScope(new DebuggerWindowScope(\"" + scopeName + 
                           "\", \"debugWindow." + scopeName + ".title\", \"debugWindow." + scopeName + ".body\"));\n");
            }
            
            // Runs after all scopes are registered, so the panel starts minimized.
            out.println("         debugPanel.minimize();\n" +
                        "      </script>\n");

            out.println("\n<!--- END DEBUG WINDOW -->\n");
         }
         catch (IOException e)
         {
            log.error("exception occurred [" + e.getMessage() + "]", e);
            // The IOException is logged and rethrown unchecked, which aborts the page render after
            // whatever was already written.
            throw new RuntimeException(e);
         }

         // Both branches return TagSupport's default result, which skips the tag body.
         return super.doStartTag();
      }
      else
      {
         log.debug("DebuggerWindow is not enabled, to turn it on, " + 
                   "set following variable in the session [" + SESSION_KEY_ENABLE_DEBUG_WINDOW + 
                   "] = [new Boolean(true)]");
         
         return super.doStartTag();
      }
   }

   /**
    * Adds a scope to the Debugging window.
    * 
    * @param aOut
    * @param aRequestedScope
    * @param aScopeName
    * @throws java.io.IOException
    */
   protected void addScope(JspWriter aOut, int aRequestedScope, String aScopeName) throws IOException
   {
      // Names come only from the chosen scope, and each value is fetched from that same scope, so
      // a same-named attribute in another scope does not appear in this table.
      Enumeration attributeNames = pageContext.getAttributeNamesInScope(aRequestedScope);
      String key = null;
      
      aOut.println("      <table border=\"1\" width=\"100%\" class=\"debugWindowContent\">\n" + 
                  "      <thead>\n" + 
                  "         <tr class=\"debugScopeHeader\"><td colspan=\"2\">\n" + 
                  "            <a " +
                  "id=\"debugWindow." + aScopeName + ".title\" " +
                  "href=\"javascript:debugPanel.getScope('" + aScopeName + "').toggle();\">- " + aScopeName + "</a>\n" + 
                  "         </td></tr>\n" + 
                  "      </thead>\n" + 
                  "      <tbody id=\"debugWindow." + aScopeName + ".body\" >\n");

      // iterate over each attribute and show them all, escaped for HTML
      while(attributeNames.hasMoreElements())
      {
         key = (String)attributeNames.nextElement();
         
         // String.valueOf turns a null value into the text "null" before escaping; both the name
         // and the value are HTML-escaped, so a value <b> shows as &lt;b&gt;.
         aOut.println("<tr class=\"debugWindowContent\"><td class=\"debugWindowContent\">" + 
                      StringEscapeUtils.escapeHtml(key) + "</td><td class=\"debugWindowContent\">" + 
                      StringEscapeUtils.escapeHtml(String.valueOf(pageContext.getAttribute(key, aRequestedScope))) + "</td></tr>");
      }
      
      // Closes the tbody and table opened at the top of this method.
      aOut.println("         </tbody>\n" + 
                  "      </table>\n");
   }
   
   /**
    * Adds all of the cookies in.
    * 
    * @param aOut
    */
   protected void addCookiesScope(JspWriter aOut) throws IOException
   {
      // Uses the same id pattern as addScope, giving the ids debugWindow.cookies.title and
      // debugWindow.cookies.body.
      String scopeName = "cookies";
      
      // Cookies are read in the browser from document.cookie, not from the request. The script
      // splits on ";" and "=", so "a=1; b=x=y" gives the rows a / 1 and " b" / x: the leading
      // space stays, and anything after a second "=" is dropped.
      aOut.println("      <table border=\"1\" width=\"100%\" class=\"debugWindowContent\">\n" + 
                   "      <thead>\n" + 
                   "         <tr class=\"debugScopeHeader\"><td colspan=\"2\">\n" + 
                   "            <a " + 
                   "id=\"debugWindow." + scopeName + ".title\" " + 
                   "href=\"javascript:debugPanel.getScope('" + scopeName + "').toggle();\">- " + scopeName + "</a>\n" + 
                   "         </td></tr>\n" + 
                   "      </thead>\n" + 
                   "      <tbody id=\"debugWindow." + scopeName + ".body\" >\n");
      
      // output a script the populates the cookies scope
      aOut.println("<script>\n" + 
         "   var cookieTablePopulator = function() {\n" + 
         "      var cookies = document.cookie.split(\";\");\n" + 
         "      var i;\n" + 
         "      var escapeCell = function(s) { return String(s).replace(/&/g, \"&amp;\").replace(/</g, \"&lt;\").replace(/>/g, \"&gt;\").replace(/\"/g, \"&quot;\"); };\n" + 
         "      for (i = 0; i < cookies.length; ++i)\n" + 
         "      {\n" + 
         "         var nvpair = cookies[i].split(\"=\");\n" + 
         "         document.writeln(\"<tr><td>\" + escapeCell(nvpair[0]) + \"</td><td>\" + escapeCell(nvpair[1]) + \"</td></tr>\");\n" + 
         "      }\n" + 
         "   };\n" + 
         "   cookieTablePopulator();\n" + 
         "</script>");
      
      // The rows between this and the table header are written by document.writeln while the page
      // is being parsed.
      aOut.println("         </tbody>\n" + 
                   "      </table>\n");
   }
}
