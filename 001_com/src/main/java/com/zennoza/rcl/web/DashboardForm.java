/*
 * Holds the optional dashboard, page and module ids that DashboardAction reads from its form. They
 * are boxed Longs so a missing id stays null, which debugDashboard checks before each lookup and
 * deleteDashboard passes on as is.
 */
package com.zennoza.rcl.web;

import com.zennoza.rcl.web.framework.AbstractRclForm;

public class DashboardForm extends AbstractRclForm {

    private Long dashboardId;
    private Long dashboardPageId;
    private Long dashboardModuleId;
    
    public Long getDashboardId() {
        return dashboardId;
    }
    
    public void setDashboardId(Long aDashboardId) {
        this.dashboardId = aDashboardId;
        
    }

    public Long getDashboardPageId() {
        return dashboardPageId;
    }

    public void setDashboardPageId(Long aDashboardPageId) {
        this.dashboardPageId = aDashboardPageId;
    }
    
    public Long getDashboardModuleId() {
        return dashboardModuleId;
    }

    public void setDashboardModuleId(Long aDashboardModuleId) {
        this.dashboardModuleId = aDashboardModuleId;
    }
    
}
