/*
 * Extends the execution inputs form with a back URL and an array of request ids, both exposed as
 * plain getter and setter properties.
 */
package com.zennoza.rcl.web.workspace;

public class DeepLinkContentNodeForm extends EditReportExecutionInputsForm {
    private String backUrl;
    private Long[] rerIds;

    public String getBackUrl(){
        return backUrl;
    }
    
    public void setBackUrl(String aBackUrl){
        backUrl = aBackUrl;
    }
    public Long[] getRerIds() {
        return rerIds;
    }

    public void setRerIds(Long[] aRerIds) {
        rerIds = aRerIds;
    }
}
