package com.zennoza.rcl.reportservice;

/**
 * Visitor with one callback per node kind and a flag that decides whether traversal descends into
 * subfolders.
 */
public interface IReportExecutionRequestNodeVisitor
{

    void visit( ReportExecutionRequestFolder aFolder );

    void visit( ReportExecutionRequest aRer );

    boolean shouldRecurseSubFolders();

}
