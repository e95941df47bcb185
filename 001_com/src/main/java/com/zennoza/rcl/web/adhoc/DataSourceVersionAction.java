package com.zennoza.rcl.web.adhoc;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.service.IDataSourceVersionService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Increments and retrieves the data source version number of the specified data source.
 */
public class DataSourceVersionAction extends Action {

  private static final Log log = LogFactory.getLog(DataSourceVersionAction.class);

  /**
   * If a data source name is present, increments its version number and sets the new
   * current version on the form. The form is then exposed to the "view" forward.
   *
   * @return the "view" forward
   */
  public ActionForward execute(ActionMapping aActionMapping,
                               ActionForm aActionForm,
                               HttpServletRequest aRequest,
                               HttpServletResponse aResponse) throws Exception {
    DataSourceVersionForm form = (DataSourceVersionForm) aActionForm;
    String dataSourceName = form.getDataSourceName();

    // The service is looked up even when no data source name is given.
    IDataSourceVersionService dataSourceVersionService =
        (IDataSourceVersionService) AbstractRclAppContext.getAppContext().
            getBean("dataSourceVersionService");

    // If a data source name is present, increment its version and push the current
    // version on the action form. Otherwise, do not touch the form.
    if (dataSourceName != null) {
      // Incrementing before reading means the returned value already includes this request's
      // increment. Every request with a name bumps the version again, repeated ones included. An
      // empty name is not null, so it is passed on too.
      dataSourceVersionService.incrementVersion(dataSourceName);
      String currentVersionStr = dataSourceVersionService.getCurrentVersion(dataSourceName);
      form.setCurrentVersion(currentVersionStr);
    }

    // The form is exposed even when untouched. In that case currentVersion keeps whatever value
    // the form already held.
    aRequest.setAttribute("form", aActionForm);
    return aActionMapping.findForward("view");
  }
}
