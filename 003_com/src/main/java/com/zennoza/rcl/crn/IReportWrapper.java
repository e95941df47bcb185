package com.zennoza.rcl.crn;

import java.util.List;

// TODO: Need a method to save the report back to the tree after it's been changed.  This belongs in crnFacade
//       but needs to be a part of the interface?
public interface IReportWrapper {
    void setTitle(String aTitle);

    void addColumn(ReportColumn aColumn);

    /**
     * These getters return raw lists, so callers must cast the elements themselves.
     */
    List getColumns();

    void addFilter(ReportFilter aFilter);

    List getFilters();

    String getReportSpecXml();

    List getQueryLevelColumns();

    void addQueryLevelColumns(ReportColumn aColumn);

}
