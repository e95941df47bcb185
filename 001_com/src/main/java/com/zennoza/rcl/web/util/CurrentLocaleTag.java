/*
 * Writes the requesting user's Java locale, as returned by RclWebUtil.getUserJavaLocale, into the
 * page in its toString form, such as en_US.
 */
package com.zennoza.rcl.web.util;

import java.io.IOException;
import java.io.Writer;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * taglib wherein the user's current Locale is output
 */
public class CurrentLocaleTag extends TagSupport {


    private static final Log log = LogFactory.getLog(CurrentLocaleTag.class);

    public int doStartTag() throws JspException {

        HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();

        Locale locale = RclWebUtil.getUserJavaLocale(request);

        Writer writer = this.pageContext.getOut();
        try {
            writer.write(locale.toString());
        } catch (IOException e) {
            log.error("exception occured [" + e.getMessage() +"]",e);
            // An IOException is logged and rethrown unchecked, because doStartTag can only declare
            // JspException; TagSupport's default return skips the tag body.
            throw new RuntimeException(e);
        }
        return super.doStartTag();
    }


}
