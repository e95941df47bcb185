package com.zennoza.rcl.reportservice;

/**
 * Visitor whose visit methods do nothing and which asks for recursion into subfolders, for
 * subclasses to override selectively.
 */
public class DefaultReportExecutionRequestNodeVisitor implements IReportExecutionRequestNodeVisitor
{

    public void visit( ReportExecutionRequestFolder aFolder )
    {
    }

    public void visit( ReportExecutionRequest aRer )
    {
    }

    public boolean shouldRecurseSubFolders()
    {
        return true;
    }
}
