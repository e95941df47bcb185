package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.service.IContentManagementService;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

/**
 * Action that, given a list of content store paths, returns the corresponding (localized) report names by storing
 * a special "clientJs" variable as a request scope attribute.
 * 
 */
public class GetLocalizedReportNameAction extends AbstractRclAction
{

    private static final Log log = LogFactory.getLog(GetLocalizedReportNameAction.class);

    @Override
    public ActionForward executeAction(IActionContext aContext)
    {
        GetLocalizedReportNameForm form = (GetLocalizedReportNameForm) aContext.getForm();

        IContentManagementService contentManagementService = super.getContentManagementService();

        StringBuffer clientJs = new StringBuffer(256);

        // The reply is a JavaScript snippet with one [path, name] pair per requested path, in
        // request order. For example, path '/a' with report name 'Sales' gives
        // pathNamePairs.push(new Array('/a', 'Sales')); and a path with no matching report gives a
        // null name.
        clientJs.append("var pathNamePairs = new Array();\n");
        // The contentStorePath array stays null after reset when no path is sent; the list is then empty.
        for (int i = 0; form.getContentStorePath() != null && i < form.getContentStorePath().length; i++) {
            String contentStorePath = form.getContentStorePath()[i];
            // The path and the name are both escaped, so a quote inside them cannot end the
            // single-quoted literal.
            clientJs.append("pathNamePairs.push(new Array('" + StringEscapeUtils.escapeJavaScript(contentStorePath) + "', ");

            List reports = contentManagementService.getReportByCrnPath(contentStorePath);
            if (reports.size() > 0) {
                // When several reports share a path, only the first one returned is used.
                Report report = (Report) reports.get(0);
                String name = report.getName(getUserLocale());
                clientJs.append("'" + StringEscapeUtils.escapeJavaScript(name) + "'");
            } else {
                clientJs.append("null");
            }
            clientJs.append("));");
        }

        // The view behind the "clientJs" forward reads this attribute.
        aContext.getRequest().setAttribute("clientJs", clientJs.toString());

        return aContext.getMapping().findForward("clientJs");

    }

}
