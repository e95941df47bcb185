/*
 * Wraps a tag body in nested div markup for a titled panel. doStartTag writes the header, with its
 * title, and opens the body divs, then returns EVAL_BODY_INCLUDE so the body lands inside
 * bodyMain. doEndTag closes those divs, adds the footer and closes the outer rclPanel div, so both
 * methods must run for the markup to balance.
 */
package com.zennoza.rcl.web.util;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PanelTag extends TagSupport {


    private static final Log log = LogFactory.getLog(PanelTag.class);

    /**
     * title is literal text and titleKey is a message key; getTitleValue uses titleKey when it is
     * set.
     */
    private String title;
    private String styleId;
    private String titleKey;

    public String getTitle() {
        return title;
    }

    public void setTitle(String aTitle) {
        this.title = aTitle;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public void setTitleKey(String aTitleKey) {
        this.titleKey = aTitleKey;
    }


    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String aStyleId) {
        this.styleId = aStyleId;
    }

    public int doStartTag() throws JspException {

        JspWriter out = this.pageContext.getOut();

        try {
            // The id attribute is written only when styleId is set.
            String idAttribute = styleId != null ? " id=\"" + styleId + "\" " : "";
            out.println("<div class=\"rclPanel\"" + idAttribute + ">\n" +
                    "   <div class=\"headerLeft\">\n" +
                    "      <div class=\"headerRight\">\n" +
                    "          <div class=\"headerMiddle\">\n" +
                    "             <div class=\"header\">" + getTitleValue() + "</div>\n" +
                    "          </div>\n" +
                    "      </div>\n" +
                    "   </div>\n");
            out.println("   <div class=\"bodyLeft\">\n" +
                    "      <div class=\"bodyRight\">\n" +
                    "          <div class=\"bodyMiddle\">\n" +
                    "             <div class=\"bodyMain\">");

        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return EVAL_BODY_INCLUDE;
    }

    /**
     * Closes the four body divs opened in doStartTag (bodyMain, bodyMiddle, bodyRight, bodyLeft),
     * writes the empty footer block, then closes the outer div; EVAL_PAGE lets the rest of the
     * page run.
     */
    public int doEndTag() throws JspException {
        JspWriter out = this.pageContext.getOut();

        try {
            out.println("            </div>\n" +
                        "         </div>\n" +
                        "      </div>\n" +
                        "   </div>\n");
            out.println("   <div class=\"footerLeft\">\n" +
                    "      <div class=\"footerRight\">\n" +
                    "          <div class=\"footerMiddle\">\n" +
                    "          </div>\n" +
                    "      </div>\n" +
                    "   </div>\n");
            out.println("</div>");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return EVAL_PAGE;
    }

    /**
     * A non-null titleKey is resolved through RclWebUtil.getLocalizedMessage with the current
     * request, which lets the title follow the request's localization; otherwise the literal title
     * is returned.
     */
    public String getTitleValue() {
        return this.titleKey != null ?
                RclWebUtil.getLocalizedMessage(this.titleKey, (HttpServletRequest) this.pageContext.getRequest()) :
                this.title;
    }
}
