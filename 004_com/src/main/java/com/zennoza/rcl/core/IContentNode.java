package com.zennoza.rcl.core;

import java.util.Collection;
import java.util.Set;

/**
 * <code>IContentNode</code> provides an abstract interface for interacting with any piece of content in 
 * the repository.
 *
 * @see Report
 * @see ReportGroup
 */
public interface IContentNode extends ISupportsPath
{
    /**
     * Boxed Long, so an id can be absent.
     */
    Long getId();
	/**
	 * Is this pointing to a "folder" or some other structure that can have child 
	 * content items?
	 * @return true if this to a "folder" or some other structure that can have child 
	 * content items  
	 */
	public boolean isFolder();

    /**
     * Kind checks for the node. getNodeType gives a single value for switching on instead.
     */
    boolean isReportProfile();
    boolean isReportGroup();
    boolean isSoftLink();
    boolean isHidden();

    boolean isReport();

    /**
     * Is this a type that can execute a formal report specification or execution in some runtime engine?
     * @return true if this is a type that can execute a formal report spec/execution via some runtime engine
     */
    public boolean isExecutable();

    /**
     * Utility method for knowing what type of node this is without having to know the details about how the crn model
     * is implemented
     * 
     * @return the node type for this entry
     */
    public ContentNodeTypeEnum getNodeType();

	/**
     * Retrieves the display 'order' for this particular entry among its siblings.
	 * @return the sequence in which this maps to a list of siblings
	 */
	public int getDisplaySequence();

	/**
	 * Visitor pattern implemented for dispatching the appropriate methods for folders, reports, links
	 * etc...
	 * @param aVisitor object that is interested in operating against this node
	 * @param aRclLocale the locale used for localization
	 */
	public void accept(IContentNodeVisitor aVisitor, RclLocale aRclLocale);

	/**
	 * Visitor pattern implemented for dispatching the appropriate methods based on the content
	 * node visibility.
	 * @param aVisitor object that is interested in operating against this node
	 * @param aRclLocale the locale used for localization
	 */
	public void acceptVisible(IContentNodeVisitor aVisitor, RclLocale aRclLocale);

	/**
     * Retrieve the parent folder to which this node is assigned
     * @return the parent folder to which this node is a member
     */
    public ContentFolder getParentFolder();

    /**
     * If true then list of permittedRoleList will not be used to compute security.
     * The parent folder's will be used.
     * @return whether or not to use this object's permittedRoleList to compute security
     */
    boolean isInheritPermissions();

    /**
     * The set of roles that will have permission to view this resource.
     * @return the set of roles that will have permission to view this resource
     */
    Set getPermittedRoles();

    /**
     * If inheritPermissions is true then permissions will be navigated through the hierarchy until a folder is found that does not inherit
     * permissions-- computes permissions across inheritence chain
     * @return set of permitted rolenames that as a result of inheritance...
     */
    public Set getRealPermittedRoles();

    /**
     * Changing the parent can change the effective roles, since getRealPermittedRoles follows
     * parent links while permissions are inherited.
     */
    void setParentFolder(ContentFolder aParentFolder);

	/**
	 * Sets the tree path to a particular piece of content.  This needs to be a "/" delimited string of all elements in the path,
	 * leading all the way up to this node
	 * @param aPath path of content most likely based on display name, not necessarily the 
	 * repositoryPath used to represent underlying content
	 */
	public void setPath(String aPath);

    /**
     * What the name will be if none is provided or specified
     * @return the default name used for display purposes for this type of node
     */
    public String getDefaultName();

    /**
     * Returns the names of the properties
     * @return the collection of named properties
     */
    public Collection getPropertyNames();

    /**
     * Sets a value for a particular name.
     * 
     * @param aName the name of the property
     * @param aValue the value of the property
     */
    public void setProperty(String aName, String aValue);

    /**
     * Attempts to look up a property by name
     * 
     * @param aPropertyName the name of the property
     * @return the property mapped to the name identified
     */
    public String getProperty(String aPropertyName);

    /**
     * Attempts to look up a property by name
     *
     * @param aPropertyName the name of the property
     * @param aDefaultValue the value used when the property is not found
     * @return the property mapped to the name identified
     */
    public String getProperty(String aPropertyName, String aDefaultValue);

    /**
     * Deletes a property for a particular name.
     *
     * @param aName the name of the property
     */
    public void deleteProperty(String aName);
}
