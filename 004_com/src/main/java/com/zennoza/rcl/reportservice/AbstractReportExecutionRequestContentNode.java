package com.zennoza.rcl.reportservice;

import com.zennoza.rcl.base.AbstractOwnableEntity;
import com.zennoza.rcl.core.NameAndPathUtils;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.security.IRclUser;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract class to identifying information common to content nodes (report, folder).  The id should not rely on
 * the name and path.
 */
@XmlRootElement
public abstract class AbstractReportExecutionRequestContentNode extends AbstractOwnableEntity implements IReportExecutionRequestContentNode, Serializable {
    private static final Log log = LogFactory.getLog(AbstractReportExecutionRequestContentNode.class);

    private Long id;
    protected String name;
    private ReportExecutionRequestFolder parentFolder;
    private int displaySequence;

    protected AbstractReportExecutionRequestContentNode(String aName, ReportExecutionRequestFolder aParentFolder, int aDisplaySequence, IRclUser aOwner) {
        super(aOwner);
        this.name = aName;
        this.parentFolder = aParentFolder;
        this.displaySequence = aDisplaySequence;
    }

    /**
     * No-argument constructor needed by persistence and XML binding.
     */
    protected AbstractReportExecutionRequestContentNode() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long aId) {
        id = aId;
    }

    @XmlTransient
    public ReportExecutionRequestFolder getParentFolder() {
        return parentFolder;
    }

    public void setParentFolder(ReportExecutionRequestFolder aParentFolder) {
        this.parentFolder = aParentFolder;
    }

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }

    public int getDisplaySequence() {
        return displaySequence;
    }

    public void setDisplaySequence(int aDisplaySequence) {
        this.displaySequence = aDisplaySequence;
    }

    public String getPath() {

        // For root we just return name.  For every other
        // node we construct the path.  We defer to the
        // parent to provide the path to which we append
        // our own name to indicate the full path to
        // ourself.
        if (!this.isRoot()) {
            // A non-root node without a parent yields just its name; parent path "Root" and name
            // "Sales" give "Root/Sales".
            return (this.getParentFolder() != null) ? this.getParentFolder().getPath() + "/" + this.getName() : this.getName();
        }
        else {
            return this.getName();
        }
    }

    public String getPath(RclLocale aRclLocale) {

        // Unlike getPath(), this rejects a null or empty localized name.
        String myName = this.getName(aRclLocale);
        if (StringUtils.isEmpty(myName)) {
            throw new RuntimeException("name is not allowed to be null or empty");
        }

        if (!this.isRoot()) {
             return NameAndPathUtils.buildFullPath(getParentFolder(), myName, aRclLocale);
        }
        else {
            return myName;
        }
    }

    protected boolean isRoot() {
        // Root is recognised only by id, so a node whose id is still null is never root.
        return ReportExecutionRequestFolder.rootFolderId.equals(getId());
    }
    protected void setPath(String aValue) {
        // Intentionally does nothing; the path is derived.
    }

    /**
     * Return a string representation of our node.
     *
     * @return the node type name and path.
     */
    public String toString() {
        return this.getNodeType().getName() + " - " + this.getPath();
    }

    public boolean isFolder() {
        return ReportExecutionRequestNodeTypeEnum.FOLDER.equals(getNodeType());
    }

    /* (non-Javadoc)
     * Two nodes are equal if they have the same name and, when both parent folders are known,
     * parent folders with the same id.
     */
    public boolean equals(Object anObject) {
        if (this == anObject) {
            return true;
        }
        if (anObject == null || !(anObject instanceof AbstractReportExecutionRequestContentNode)) {
            return false;
        }

        AbstractReportExecutionRequestContentNode rhs = (AbstractReportExecutionRequestContentNode) anObject;

        // Names must match, two null names counting as equal.
        if (this.name != null ? !this.name.equals(rhs.getName()) : rhs.getName() != null) {
            return false;
        }

        // Parent ids decide only when both parents are set and either parent has an id; otherwise
        // the name alone decides.
        if (this.parentFolder != null && rhs.getParentFolder() != null
                && (this.parentFolder.getId() != null || rhs.getParentFolder().getId() != null)) {
            return rhs.getParentFolder().getId() != null && rhs.getParentFolder().getId().equals(this.parentFolder.getId());
        }

        return true;
    }

    public int hashCode() {
        int result = 29 + (this.name != null ? this.name.hashCode() : 0);
        // Parents are left out of the hash, since equals may decide on the name alone.
        return result;
    }
}
