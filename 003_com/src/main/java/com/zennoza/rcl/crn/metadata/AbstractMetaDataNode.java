/*
 * Base for nodes of a package metadata tree parsed from dom4j elements. parse picks a node class
 * by element name and delegates to its createInstance, which calls initializeBaseAttributes for
 * the shared attributes; composite subclasses then recurse into their child elements through parse
 * again. Leaf nodes report no children and are not composite, and the is* tests derive from each
 * subclass's getType.
 */
package com.zennoza.rcl.crn.metadata;

import com.zennoza.ftl.util.DefaultPropertySet;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

@XmlRootElement
public abstract
class AbstractMetaDataNode
implements IPackageMetaDataNode {
    private static final Log log = LogFactory.getLog(AbstractMetaDataNode.class);

    private String reference;
    private String path;
    private String name;
    private String description;
    private String screenTip;
    private int traversalOrder;
    private CompositeMetaDataNode parent;
    /**
     * Marked transient, so Java serialization does not keep it; getExtraProperties recreates it on
     * the next access.
     */
    private transient DefaultPropertySet extraProperties;

    /**
     * Shared by every leaf node; getChildren hands out this same instance.
     */
    private static final Collection EMPTY_COLLECTION = new ArrayList(0);

    public AbstractMetaDataNode() {
        super();
    }
    
    public AbstractMetaDataNode(String aName) {
        name = aName;
    }

    @XmlElement
    public String getDescription() {
        return description;
    }

    public void setDescription(String aDescription) {
        description = aDescription;
    }

    @XmlElement
    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }
    
    @XmlElement
    public int getTraversalOrder() {
        return traversalOrder;
    }

    public void setTraversalOrder(int aTraversalOrder){
        traversalOrder = aTraversalOrder;
    }

    @XmlElement
    public String getPath() {
        return path;
    }

    public void setPath(String aPath) {
        path = aPath;
    }

    @XmlTransient
    public String getReference() {
        return reference;
    }

    public void setReference(String aReference) {
        reference = aReference;
    }

    @XmlElement
    public String getScreenTip() {
        return screenTip;
    }

    public void setScreenTip(String aScreenTip) {
        screenTip = aScreenTip;
    }

    /**
     * Empty by default; Calculation overrides it with its parsed datatype.
     */
    public String getDataType() {
        return "";
    }

    @XmlTransient
    public CompositeMetaDataNode getParent() {
        return parent;
    }

    public void setParent(CompositeMetaDataNode aParent) {
        parent = aParent;
    }

    @XmlTransient
    public DefaultPropertySet getExtraProperties() {
        // Lazily initialized.
        if (extraProperties == null) {
            // Uses the node's name at first access; a later setName does not touch a set that
            // already exists.
            extraProperties = new DefaultPropertySet(name);
        }
        return extraProperties;
    }

    public void setExtraProperties(DefaultPropertySet aExtraProperties) {
        extraProperties = aExtraProperties;
    }

    /**
     * Absent _ref, _path or name attributes leave those fields null, while description and
     * screenTip fall back to the empty string. The name read here replaces whatever name the
     * constructor received.
     */
    protected void initializeBaseAttributes(Element anElement) {
        setReference(anElement.attributeValue("_ref"));
        setPath(anElement.attributeValue("_path"));
        setName(anElement.attributeValue("name"));
        setDescription(anElement.attributeValue("description", ""));
        setScreenTip(anElement.attributeValue("screenTip", ""));
    }

    /**
     * Fields never set print as null; extra properties and subclass fields are not included here.
     */
    public String toString() {

        return new StringBuffer(name + " with path [")
            .append(path).append(']').append("\n")
            .append("reference [").append(reference).append("]\n")
            .append("description [").append(description).append("]\n")
            .toString();

    }

    /**
     * Leaves return the shared empty list; CompositeMetaDataNode overrides this with its real
     * children.
     */
    public Collection getChildren() {
        return EMPTY_COLLECTION;
    }

    public boolean isComposite() {
        return false;
    }

    /**
     * Each test compares getType with one NodeType constant, so a class answers by the type it
     * reports, not by its Java class: Calculation reports QueryItem, so isQueryItem is true for
     * it, and Dimension reports Folder, so isFolder is true for it.
     */
    public boolean isQueryItem() {
        return getType() == IPackageMetaDataNode.NodeType.QueryItem;
    }

    public boolean isQuerySubject() {
        return getType() == IPackageMetaDataNode.NodeType.QuerySubject;
    }

    public boolean isFolder() {
        return getType() == IPackageMetaDataNode.NodeType.Folder;
    }

    public boolean isQueryItemFolder() {
        return getType() == IPackageMetaDataNode.NodeType.QueryItemFolder;
    }

    public boolean isFilter() {
        return getType() == IPackageMetaDataNode.NodeType.Filter;
    }

    /**
     * Returns null in two cases: a queryItem element that QueryItem.shouldIgnore rejects, and an
     * element whose name matches no branch, which is only logged as a warning. Callers must handle
     * null; defaultParseChildElements skips such children.
     */
    public static IPackageMetaDataNode parse(Element anElement) {

        IPackageMetaDataNode returnValue = null;

        if ("folder".equals(anElement.getName())) {
            returnValue = MetaDataFolder.createInstance(anElement);
        } else if ("querySubject".equals(anElement.getName())) {
            returnValue = QuerySubject.createInstance(anElement);
        } else if ("queryItemFolder".equals(anElement.getName())) {
            returnValue = QueryItemFolder.createInstance(anElement);
        } else if ("queryItem".equals(anElement.getName())) {

            // Checked before creation, so ignored items never enter the tree.
            if (!QueryItem.shouldIgnore(anElement)) {
                returnValue = QueryItem.createInstance(anElement);
            }

        } else if ("filter".equals(anElement.getName())) {
            returnValue = Filter.createInstance(anElement);

        } else if ("calculation".equals(anElement.getName())) {
            returnValue = Calculation.createInstance(anElement);
        } else if ("dimension".equals(anElement.getName())) {
            returnValue = Dimension.createInstance(anElement);
        } else if ("level".equals(anElement.getName())) {
            returnValue = Level.createInstance(anElement);
        } else if ("measure".equals(anElement.getName())) {
            returnValue = Measure.createInstance(anElement);
        } else if ("measureFolder".equals(anElement.getName())) {
            returnValue = MeasureFolder.createInstance(anElement);
        } else if ("member".equals(anElement.getName())) {
            returnValue = Member.createInstance(anElement);
        } else if ("hierarchy".equals(anElement.getName())) {
            returnValue = Hierarchy.createInstance(anElement);
        } else {
            log.warn("don't know how to handle child element [" + anElement.getName() + "]");
        }


        return returnValue;

    }


}
