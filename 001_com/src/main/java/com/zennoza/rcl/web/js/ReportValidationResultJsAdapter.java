/*
 * Builds one JavaScript statement that declares validationResult from a ReportValidationResult,
 * passing the valid flag, the failure reason as a string, and the layout, query-selection, filter
 * and other error lists as arrays.
 */
package com.zennoza.rcl.web.js;

import com.zennoza.rcl.crn.ReportValidationResult;

public class ReportValidationResultJsAdapter extends AbstractJsAdapter {
  
  /**
    var validationResult = new ReportValidationResult(valid, failureReason,
                        layoutErrors, querySelectionErrors, filterErrors, otherErrors)
   */

  public static String toJsCrnFunctionMetaData(ReportValidationResult aValidationResult) {
    // 1024 is only the starting capacity; the buffer grows for longer error lists.
    StringBuffer js = new StringBuffer(1024);
    js.append("var validationResult = new ReportValidationResult("
            + aValidationResult.isValid() + "," 
            + asJsString(aValidationResult.getFailureReason()) + ", "
            + asJsStringArray(aValidationResult.getLayoutErrors()) + ", "
            + asJsStringArray(aValidationResult.getQuerySelectionErrors()) + ", "
            + asJsStringArray(aValidationResult.getFilterErrors()) + ", "
            + asJsStringArray(aValidationResult.getOtherErrors()) + ");\n"
            );
    return js.toString();
  }    
}
