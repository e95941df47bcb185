package com.zennoza.rcl.core;

import com.zennoza.rcl.base.IPersistentPropertySet;
import com.zennoza.rcl.util.ILinkBuilder;

/**
 * A Dashboard module is a link that will go out and get something (content, button, etc) and place it on the client browser
 */
public interface IDashboardModule extends IPersistentPropertySet
{
    /**
     * The builder for retrieving the url that gets to the content
     * 
     * @return the url for the module
     */
    public ILinkBuilder getUrl();

    /**
     * Builds a url that will draw the contents of the underlying module in maximized form
     * 
     * @return url to the content
     */
    public ILinkBuilder getMaximizedUrl();

    public String getName();

    public void setName(String aName);

    public Long getId();

    /**
     * @return column in which this module is located
     */
    public int getColumn();

    /**
     * No range is enforced here. Column, position and height are stored as given by
     * implementations.
     */
    public void setColumn(int aColumn);

    public int getPosition();

    public void setPosition(int aPosition);

    public int getHeight();

    public void setHeight(int aHeight);

    public DashboardPage getParentPage();

    /**
     * Returns a copy of the module. Callers should set parent links on the copy themselves.
     */
    IDashboardModule cloneModule();

    public void setParentPage(DashboardPage aParentPage);
    /**
     * A module nested in a CompositeDashboardModule has a parent module as well as the page it
     * sits on.
     */
    public CompositeDashboardModule getParentModule();
    public void setParentModule(CompositeDashboardModule aParent);

}
