/*
 * Struts action behind the query item value picker: it fetches a query item's allowed values
 * through the report service. It builds a ParameterValueRequest from the form, covering package
 * path, query item and display value refs, credentials, paging, extra params, cascade context and
 * an optional filter. For the "ext.fetch" mapping parameter it recomputes paging from start and
 * limit and forwards the JSON text in the "clientJs" request attribute. Otherwise it stores the
 * result on the form and forwards to "display", or to "problem" with a message when the fetch
 * throws.
 */
package com.zennoza.rcl.web.prompts;

import com.zennoza.ftl.util.RegexPredicate;
import com.zennoza.ftl.util.SimpleWildcardPredicate;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.customer.IRclCustomerEnvironment;
import com.zennoza.rcl.service.ParameterValueRequest;
import com.zennoza.rcl.service.ParameterValueResult;
import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

/**
 * This action is called by the value picker for a query item.
 */
public class QueryItemValuePickerDialogAction
        extends AbstractExtAction {

    private static final Log log = LogFactory.getLog(QueryItemValuePickerDialogAction.class);

    public QueryItemValuePickerDialogAction() {
        super();
    }

    /**
     * The main entry: fetches the allowed values of the query item.
     *
     * @param aContext The IActionContext.
     * @return "clientJs" for an "ext.fetch" request, otherwise "display", or "problem" on failure
     */
    @Override
    public ActionForward executeAction(IActionContext aContext) {
        QueryItemValuePickerDialogForm form = (QueryItemValuePickerDialogForm) aContext.getForm();

        IRclCustomerEnvironment customerEnvironment = (IRclCustomerEnvironment)super.getBean("rclCustomerEnvironment");
        String defaultPackagePath = customerEnvironment.getDefaultCrnPackageXpath(aContext.getCurrentUser());


        // isNotBlank means an empty or whitespace-only package path also falls back to the
        // customer's default package for the current user.
        String packagePath = (StringUtils.isNotBlank(form.getPackagePath())) ?
                form.getPackagePath() : defaultPackagePath;

        CrnSettingsAndCredentials crnSettingsAndCredentials = form.getCrnSettingsAndCredentials();

        ParameterValueRequest paramValueRequest = new ParameterValueRequest(packagePath,
                                                                            form.getQueryItemRef(),
                                                                            form.getDisplayValueRef(),
                                                                            crnSettingsAndCredentials);
        paramValueRequest.setItemsPerPage(form.getItemsPerPage());
        paramValueRequest.setSkipToPage(form.getSkipToPage());
        paramValueRequest.setExtraParams(form.getExtraParams());
        paramValueRequest.setCascadeContext(form.getCascadeContext());

        // A filter is applied only when filterBy has non-whitespace text. filterType "raw" passes
        // the text through unchanged, and "value" matches values by regex. Any other type,
        // including null, matches display values by simple wildcard.
        if(form.getFilterBy() != null && form.getFilterBy().trim().length() > 0) {
            if("raw".equals(form.getFilterType())) {
                paramValueRequest.setRawFilterBy(form.getFilterBy());
            } else if("value".equals(form.getFilterType())) {
                paramValueRequest.setValuePredicate(new RegexPredicate(form.getFilterBy()));
            } else {
                paramValueRequest.setDisplayValuePredicate(new SimpleWildcardPredicate(form.getFilterBy()));
            }
        }

        // Paged Ajax fetch: the values are returned as JSON
        if("ext.fetch".equals(aContext.getMapping().getParameter())) {
            
            // A limit of 0 is replaced by 50. This also keeps the division below from dividing by
            // zero.
            if (form.getLimit() == 0) {
                form.setLimit(50);
            }
            
            // These overwrite the paging set from itemsPerPage and skipToPage above. The start
            // offset is turned into a page index, so start 100 with limit 50 gives page 2, and
            // start 0 gives page 0.
            paramValueRequest.setSkipToPage((int) (form.getStart()/form.getLimit()));
            paramValueRequest.setItemsPerPage((int) form.getLimit());
		    // This fetch is not inside a try block, so its exceptions propagate instead of being
		    // routed to the "problem" forward.
		    ParameterValueResult paramValueResult = super.getReportService().getAllowedParameterValues(paramValueRequest);
		    aContext.getRequest().setAttribute("clientJs", paramValueResult.toJsonString());
		    return aContext.getMapping().findForward("clientJs");
        }
        
        
        
        try {
          ParameterValueResult paramValueResult = super.getReportService().getAllowedParameterValues(paramValueRequest);
          form.setParamValueResult(paramValueResult);
        } catch (Exception e) {
            // The exception is logged in full, while the user sees only a fixed generic message.
            log.error("exception occurred [" + e.getMessage() + "]", e);
            aContext.getRequest().setAttribute("rclMessage", "Unable to retrieve requested values.");
            return aContext.getMapping().findForward("problem");
        }

        return aContext.getMapping().findForward("display");

    }

}
