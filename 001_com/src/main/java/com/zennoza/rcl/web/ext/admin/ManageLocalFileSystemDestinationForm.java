/*
 * Extends destination management with a local directory path that moves between a stored
 * destination, the request and the JSON sent to the client. setValuesFromDestination fills the
 * base fields, sets the delivery method to "local" and reads the "directoryPath" property.
 * getJsonDestinationData adds the path to the base JSON.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.rcl.delivery.ReportOutputDestination;

import java.util.Collection;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;
import org.json.simple.JSONObject;

public class ManageLocalFileSystemDestinationForm extends ManageDestinationsForm
  {
    private String localPath;

    /**
     * This overload clears only the path and does not call the superclass reset, unlike the HTTP
     * overload below.
     */
    public void reset(ActionMapping aActionMapping, ServletRequest aServletRequest)
      {
        localPath = null;
      }

    public void reset(ActionMapping aActionMapping, HttpServletRequest aHttpServletRequest)
      {
        super.reset(aActionMapping, aHttpServletRequest);
        localPath = null;
      }

    public String getLocalPath() { return localPath; }
    public void setLocalPath(String aLocalPath) { localPath = aLocalPath; }

    @Override
    public JSONObject getJsonDestinationData()
    {
      // Adds the path to whatever the base form builds, so the client gets the shared destination
      // fields plus localPath, which may be null.
      JSONObject result = super.getJsonDestinationData();
      result.put("localPath", localPath);
      return result;

    }

    public void setValuesFromDestination(ReportOutputDestination aDestination, 
                                         Collection aValidEmailDomains)
    {
      super.setValuesFromDestination(aDestination, aValidEmailDomains);
      setDeliveryMethod("local");
      setLocalPath(aDestination.getPropertyValue("directoryPath"));
    }
  }
