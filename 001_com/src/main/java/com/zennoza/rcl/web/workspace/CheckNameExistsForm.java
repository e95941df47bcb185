/*
 * Carries the fields CheckNameExistsAction validates. These are the id of the node or fragment
 * being named, the folder for node names and the proposed name. For fragments they also include
 * the injector name and XML.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.web.framework.AbstractRclForm;

public class CheckNameExistsForm extends AbstractRclForm
{
    /**
     * Primitive long, so it is 0 when the request omits it; the action passes it to the
     * name-in-use checks.
     */
    private long nodeId;
    /**
     * Held as a string; only the node check passes it on.
     */
    private String folderId;
    private String newNodeName;
    private String reportXPath;
    private String fragmentInjectorName;
    private String fragmentXml;

    public CheckNameExistsForm()
    {
    }

    public long getNodeId()
    {
        return nodeId;
    }

    public void setNodeId(long aNodeId)
    {
        nodeId = aNodeId;
    }

    public String getFolderId()
    {
        return folderId;
    }

    public void setFolderId(String aFolderId)
    {
        folderId = aFolderId;
    }

    public String getNewNodeName()
    {
        return newNodeName;
    }

    public void setNewNodeName(String aNewNodeName)
    {
        newNodeName = aNewNodeName;
    }

    public String getReportXPath()
    {
        return reportXPath;
    }

    public void setReportXPath(String aReportXPath)
    {
        reportXPath = aReportXPath;
    }

    public String getFragmentInjectorName()
    {
        return fragmentInjectorName;
    }

    public void setFragmentInjectorName(String aFragmentInjectorName)
    {
        fragmentInjectorName = aFragmentInjectorName;
    }

    public String getFragmentXml()
    {
        return fragmentXml;
    }

    public void setFragmentXml(String aFragmentXml)
    {
        fragmentXml = aFragmentXml;
    }
}
