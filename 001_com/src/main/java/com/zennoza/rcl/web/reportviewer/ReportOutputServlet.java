/*
 * Maps report output URLs onto internal Struts actions by parsing the request path and forwarding
 * to them. It never writes output itself. GET and POST both go through processRequest. A path
 * ending in reportAttachment.do goes to the attachment action, and a path containing /page/
 * becomes a paged HTML view request carrying rerId and pageNum. Any other path has its final
 * segment split on dots into rerId, format and outputId for viewReportOutput.do, and a final
 * segment with no dot gets a 404.
 */
package com.zennoza.rcl.web.reportviewer;

import com.zennoza.rcl.crn.OutputFormatEnum;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportOutputServlet extends HttpServlet
{
    private static final Log log = LogFactory.getLog( ReportOutputServlet.class );

    /**
     * {@inheritDoc}
     */
    protected void doGet( HttpServletRequest aHttpServletRequest, HttpServletResponse aHttpServletResponse ) throws ServletException, IOException
    {
        processRequest( aHttpServletRequest, aHttpServletResponse );
    }

    /**
     * {@inheritDoc}
     */
    protected void doPost( HttpServletRequest aHttpServletRequest, HttpServletResponse aHttpServletResponse ) throws ServletException, IOException
    {
        processRequest( aHttpServletRequest, aHttpServletResponse );
    }

    private void processRequest( HttpServletRequest aHttpServletRequest, HttpServletResponse aHttpServletResponse ) throws ServletException, IOException
    {
        // .../reportOutputs/10/page/2
        //  returns page 2 from report execution request 10

       String requestURI = aHttpServletRequest.getRequestURI();

       // Only the segment after the last slash is used for the attachment and file-name cases; the
       // paged case reads the whole URI instead.
       int lastSlash = requestURI.lastIndexOf("/");

       String filePortion = requestURI.substring(lastSlash+1);
       if("reportAttachment.do".equals(filePortion))
       {
           String url = "/secure/actions/reportAttachment.do";
           RequestDispatcher dispatcher = aHttpServletRequest.getRequestDispatcher(url);
           dispatcher.forward(aHttpServletRequest, aHttpServletResponse);
       }
       else
       {

          StringBuilder url = new StringBuilder(128);
          url.append("/secure/actions/viewReportOutput.do?rerId=");

          if(StringUtils.contains(requestURI, "/page/"))   {
             // For .../reportOutputs/10/page/2 this gives rerId 10 and pageNum 2; whatever follows
             // /page/ is passed through as the page number as-is.
             String rerId = StringUtils.substringBetween(requestURI, "/reportOutputs/", "/page/");
             String pageNum = StringUtils.substringAfter(requestURI, "/page/");
             url.append(rerId);
             url.append("&pageNum=").append(pageNum);
             url.append( "&outputFormat=" ).append( OutputFormatEnum.PAGED_HTML.getName() );
          }
          else {
             // Without a dot there is no format to extract, so the request ends with 404 and is
             // not forwarded.
             if(filePortion.indexOf(".")==-1) {
                aHttpServletResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
             }
             String rerId = filePortion.substring(0, filePortion.indexOf("."));
             int bFileType = filePortion.indexOf(".")+1;
             int eFileType = filePortion.indexOf(".", bFileType);
             String format = null;
             String outputId = null;
             // With two dots, as in 10.pdf.55, the format is pdf and outputId is 55; with one dot,
             // as in 10.pdf, the format is pdf and the part before the dot, 10, is used as
             // outputId.
             if(eFileType!=-1) {
              format = filePortion.substring(bFileType, eFileType);
              outputId  =  filePortion.substring(eFileType+1);
             }
             else {
              outputId = filePortion.substring(0, bFileType-1);
              format = filePortion.substring(bFileType);
             }


             // The xlsx extension is replaced with the spreadsheetML format name; any other
             // extension is forwarded unchanged as the format.
             if("xlsx".equals(format))   {
                   format = OutputFormatEnum.spreadsheetML.getName();
             }

             url.append(rerId).append("&outputFormat=").append( format );

             if(outputId!=null)   {
                url.append("&outputId=").append(outputId);
             }
          }

          if(log.isDebugEnabled())  {
             log.debug("forwarding to url : " + url.toString());
          }

          RequestDispatcher dispatcher = aHttpServletRequest.getRequestDispatcher(url.toString());
          dispatcher.forward(aHttpServletRequest, aHttpServletResponse);
       }


    }
}
