/*
 * Writes a Date attribute into the page through RclDateFormatUtils, as time only, date only or
 * both, as chosen by the include attribute.
 */
package com.zennoza.rcl.web.util;

import com.zennoza.rcl.util.RclDateFormatUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FmtDateAndTimeTag extends TagSupport {

    private static final Log log = LogFactory.getLog(FmtDateAndTimeTag.class);

    public static final String BOTH = "both";
    public static final String TIME = "time";
    public static final String DATE = "date";

    private Date value;
    /**
     * Defaults to BOTH, so a tag used without include prints both date and time.
     */
    private String include = BOTH;

    public FmtDateAndTimeTag () {
        setDefaultValues();
    }

    private void setDefaultValues() {
    }

    public Date getValue() {
        return value;
    }

    public void setValue(Date aValue) {
        this.value = aValue;
    }

    public String getInclude() {
        return include;
    }

    public void setInclude(String aInclude) {
        this.include = aInclude;
    }

    /**
     * include is compared ignoring case, so "TIME" and "Date" both match. Any other value,
     * including null, falls through to formatDateAndTime.
     */
    public int  doStartTag() throws JspException {
        Writer writer = this.pageContext.getOut();
        try {
            String formatedDate;
            if (TIME.equalsIgnoreCase(include)) {
                formatedDate = RclDateFormatUtils.formatTimeOnly(value);
            } else if (DATE.equalsIgnoreCase(include)) {
                formatedDate = RclDateFormatUtils.formatDateOnly(value);
            } else {
                formatedDate = RclDateFormatUtils.formatDateAndTime(this.value);
            }
            writer.write(formatedDate);
        } catch (IOException e) {
            log.error("exception occured [" + e.getMessage() +"]",e);
            // An IOException is logged and rethrown unchecked because doStartTag may only declare
            // JspException; super.doStartTag then returns TagSupport's default and skips the body.
            throw new RuntimeException(e);
        }
        return super.doStartTag();
    }
}
