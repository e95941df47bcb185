package com.zennoza.rcl.reportservice;

import com.zennoza.rcl.core.ISupportsPath;

/**
 * Node in a tree of report execution requests and folders, with an id, a type, a folder flag and
 * visitor dispatch.
 */
public interface IReportExecutionRequestContentNode extends ISupportsPath
{

    Long getId();

    boolean isFolder();

    ReportExecutionRequestNodeTypeEnum getNodeType();

    void accept( IReportExecutionRequestNodeVisitor aVisitor );
}
