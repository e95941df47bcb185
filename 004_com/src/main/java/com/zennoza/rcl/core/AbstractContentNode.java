package com.zennoza.rcl.core;

import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.base.AbstractOwnableEntity;
import com.zennoza.rcl.base.IChangesTrackedByAuditEvents;
import com.zennoza.rcl.core.dao.hibernate.ContentNodeReferenceAdapter;
import com.zennoza.rcl.crn.config.ICognosConfigurationService;
import com.zennoza.rcl.crn.config.ICognosInstance;
import com.zennoza.rcl.crn.config.ICognosRoutingAlgorithm;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.ISecurable;
import com.zennoza.rcl.security.RCLSecurityBehavior;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.service.RclLocaleCache;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * AbstractContentNode defines some of the core behaviour of nodes in the model.
 */
@XmlRootElement
public abstract class AbstractContentNode extends AbstractOwnableEntity
        implements IContentNode, Serializable, ISecurable, IChangesTrackedByAuditEvents
{

    private static final Log log = LogFactory.getLog(AbstractContentNode.class);

    private Long id;
    /**
     * The default name.
     */
    private String defaultName;

    /**
     * Multilingual names.
     */
    protected MLString multiLingualName = new MLString();

    /**
     * The parent folder - is null for the root folder only.
     */
    private ContentFolder parentFolder;

    /**
     * Hidden flag.
     */
    private boolean hidden = false;

    /**
     * The display sequence of this node within it's parent folder.
     */
    private int displaySequence;

    /**
     * Flag set to inherit permissions from the parent.
     */
    private boolean inheritPermissions = true;

    /**
     * The set of explicitly-defined permitted roles.
     */
    private Set<PermittedRole> permittedRoles = new HashSet<PermittedRole>();

    /**
     * Null for the root folder.
     */
    private String path;

    /**
     * Custom properties.
     */
    @XmlTransient
    private Set customProperties = new HashSet();

    /**
     * Set of AbstractScheduleContentNodeAssociations that exist for this node.
     */
    private Set scheduleAssociations;

    private String cognosRoutingAlgorithmClass;

    /**
     * Constructor for this object.
     */
    protected AbstractContentNode(String aName, ContentFolder aParentFolder, int aDisplaySequence, IRclUser aOwner, RclLocale aRclLocale)
    {
        // Order matters: the name is stored in the given locale before the default name is set.
        // The path is set last because setDefaultName only rewrites an existing path, and that
        // path is still null here.
        super(aOwner);
        setName(aName, aRclLocale);
        setDefaultName(aName);
        setParentFolder(aParentFolder);
        // A child path is the parent path plus the default name, e.g. "/content/Sales" and "Q1"
        // give "/content/Sales/Q1". With no parent, nothing is stored unless the node is already
        // the root.
        setPath(aParentFolder != null ? aParentFolder.getPath() + "/" + getDefaultName() : null);
        displaySequence = aDisplaySequence;
    }

    /**
     * Constructor for this object.
     */
    protected AbstractContentNode(MLString aMultiLingualNames, ContentFolder aParentFolder, int aDisplaySequence, IRclUser aOwner)
    {
        super(aOwner);
        setMultiLingualName(aMultiLingualNames);
        // The default name is resolved for the system default locale, falling back through the
        // chain in getStringValueFromMLString when that locale has no value.
        setDefaultName(getStringValueFromMLString(multiLingualName, RclLocaleCache.getSystemDefaultLocale()));
        setParentFolder(aParentFolder);
        setPath(aParentFolder != null ? aParentFolder.getPath() + "/" + getDefaultName() : null);
        displaySequence = aDisplaySequence;
    }

    /**
     * No args contstructor.
     */
    protected AbstractContentNode()
    {
    }


    //
    // ------------- Properties -----------------------------------
    //
    /** Returns the value of id. */
    @Override
    @XmlAttribute
    public Long getId() {
        return id;
    }

    public void setId(Long aId) {
        id = aId;
    }

    /**
     * Gets the node's parent.
     *
     * @return the node's parent
     */
    @Override
    @XmlAttribute
    @XmlJavaTypeAdapter(ContentNodeReferenceAdapter.class)
    public ContentFolder getParentFolder()
    {
        return parentFolder;
    }

    /**
     * Sets the node's parent.
     *
     * @param aParentFolder the parent
     */
    @Override
    public void setParentFolder(ContentFolder aParentFolder)
    {
        parentFolder = aParentFolder;
    }

    /**
     * Returns the default name for this content.
     *
     * @return default name
     */
    @Override
    @XmlAttribute
    public String getDefaultName()
    {
        return defaultName;
    }

    /**
     * Sets the default name for this content.
     *
     * @param aDefaultName default name
     */
    public void setDefaultName(String aDefaultName)
    {
        // replace multiple spaces with a single space as they are not allowed
        // Applies only on the default language
        defaultName = aDefaultName != null ? aDefaultName.replaceAll("\\b\\s{2,}\\b", " ") : null;
        // The space collapse above only joins runs between word characters: "Q1   Sales" becomes
        // "Q1 Sales", while trailing runs or a run before "(" are kept. The next step replaces
        // only the last path segment, e.g. "/content/Sales/Old" becomes "/content/Sales/New".
        // Names in other locales are untouched.
        String parentPath = StringUtils.substringBeforeLast(path, "/");
        setPath(parentPath != null ? parentPath + "/" + defaultName : null);
    }

    /**
     * Returns the localized name for this content.
     *
     * @return localized name
     */
    @XmlAttribute
    public String getLocalizedName()
    {
        // Needs an authenticated Spring Security context whose principal is an RclAuthentication;
        // with no authentication or another principal type this throws.
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        RclAuthentication rclAuthentication = (RclAuthentication)authentication.getPrincipal();
        RclLocale locale = rclAuthentication.getRclSessionContext().getRclLocale();
        return getName(locale);
    }

    /**
     * Sets the localized name for this content.
     *
     * @param aLocalizedName localized name
     */
    public void setLocalizedName(String aLocalizedName)
    {
        // Same security-context requirement as getLocalizedName. The name is written only for the
        // session's locale.
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        RclAuthentication rclAuthentication = (RclAuthentication)authentication.getPrincipal();
        RclLocale locale = rclAuthentication.getRclSessionContext().getRclLocale();
        setName(aLocalizedName, locale);
    }

    /**
     * Getter for Multi Lingual Names.
     *
     * @return MLString multiLingualNames
     */
    @XmlTransient
    public MLString getMultiLingualName()
    {
        return multiLingualName;
    }

    /**
     * Update this nodes multiLingualName with values from aMLString
     */
    public void setMultiLingualName(MLString aMLString)
    {
        // Keeps the existing MLString object and replaces its values, so the reference returned by
        // getMultiLingualName stays in use. A null argument throws.
        multiLingualName.setValues(aMLString.getValues());
    }

    /**
     * Getter for Multi Lingual Names. only used by hibernate.
     *
     * @return MLString multiLingualNames
     */
    protected MLString getHibernateMultiLingualName()
    {
        return multiLingualName;
    }

    /**
     * Setter for Multi Lingual Names. only used by hibernate.
     *
     * @param aMLString multiLingualNames
     */
    protected void setHibernateMultiLingualName(MLString aMLString)
    {
        // Unlike setMultiLingualName, this swaps the whole object.
        multiLingualName = aMLString;
    }

    /**
     * Gets the Name for a given Locale
     *
     * @param aRclLocale RclLocale the language
     */
    @Override
    public String getName(RclLocale aRclLocale)
    {
        return getStringValueFromMLString(multiLingualName, aRclLocale);
    }

    /**
     * Helper method that trys to find the best non null value from aMlString.
     *
     * @param RclLocale aRclLocale the locale
     * @return String the best value
     */
    protected String getStringValueFromMLString(MLString aMlString, RclLocale aRclLocale)
    {
        // Fallback order: the exact locale, then its parent language unless the locale is its own
        // parent, then the system default, then any stored value, else null. For example, a
        // missing fr_CA name falls back to fr.
        if (aRclLocale == null) throw new RuntimeException("aRclLocale is null");
        MLStringValue value = aMlString.getMLStringValue(aRclLocale);
        if (value != null) return value.getValue();
        if (aRclLocale.getParentLanguage() != null && !aRclLocale.getId().equals(aRclLocale.getParentLanguage().getId()))
            value = aMlString.getMLStringValue(aRclLocale.getParentLanguage());
        if (value != null) return value.getValue();
        value = aMlString.getMLStringValue(RclLocaleCache.getSystemDefaultLocale());
        if (value != null) return value.getValue();
        return aMlString.getAnyMLStringValue() != null ? aMlString.getAnyMLStringValue().getValue() : null;
    }

    /**
     * Sets the Name for a given Locale
     *
     * @param String aName the name for this locale
     * @param aRclLocale RclLocale the language
     */
    public void setName(String aName, RclLocale aRclLocale)
    {
        multiLingualName.addOrUpdateMLStringValue(aName, aRclLocale);
    }

    /**
     * Returns the display sequence
     *
     * @return display sequence
     */
    @Override
    @XmlAttribute
    public int getDisplaySequence()
    {
        return displaySequence;
    }

    /**
     * Sets the display sequence of this entity.
     *
     * @param aDisplaySequence
     */
    public void setDisplaySequence(int aDisplaySequence)
    {
        displaySequence = aDisplaySequence;
    }

    /**
     * Gets the full path spec for a node (ex: /content/Cabinet Name/Folder Name/Node Name).
     *
     * @return full path spec
     */
    @Override
    @XmlAttribute
    public String getPath()
    {
        return path;
    }

    /**
     * Gets the simple path spec for a node (ex: Cabinet Name/Folder Name/Node Name).
     *
     * @return simple path spec
     */
    @XmlTransient
    public String getSimplePath()
    {
        return StringUtils.substringAfter(getPath(), "/content/");
    }

    /**
     * Gets the path spec for a particular Locale
     *
     * @param aRclLocale Locale to return path for
     * @return full path spec
     */
    @Override
    public String getPath(RclLocale aRclLocale)
    {
        String myName = getName(aRclLocale);
        // The check uses the name after locale fallback. The root returns just its own name; other
        // nodes build on the parent's path for the same locale.
        if (StringUtils.isEmpty(myName)) throw new RuntimeException("name is not allowed to be null or empty");
        if (!isRoot())
        {
            return NameAndPathUtils.buildFullPath(getParentFolder(), myName, aRclLocale);
        }
        return myName;
    }

    @XmlTransient
    public String getPrettyPath() {
        return NameAndPathUtils.buildPrettyPath(getPath());
    }

    /**
     * Returns the pretty path from the given Locale's viewpoint
     *
     * @param aRclLocale RclLocale the locale
     * @return String the pretty path
     */
    public String getPrettyPath(RclLocale aRclLocale)
    {
        String path = buildPrettyPath(aRclLocale);
        return NameAndPathUtils.buildPrettyPath(path);
    }

    protected String buildPrettyPath(RclLocale aRclLocale)
    {
        // Recursion up the parents ends at the node whose default name is "content", giving
        // "/content". Every ancestor chain must reach such a node, and each node on the way needs
        // a default name.
        if (defaultName.equals("content")) return "/content";

        return parentFolder.buildPrettyPath(aRclLocale) + "/" + getName(aRclLocale);
    }

    /**
     * Gets the value of the hidden flag.
     *
     * @return true of the node is hidden; false otherwise
     */
    @Override
    @XmlAttribute
    public boolean isHidden()
    {
        return hidden;
    }

    /**
     * Sets the hidden flag.
     *
     * @param aIsHidden true if the node is hidden; false otherwise
     */
    public void setHidden(boolean aIsHidden)
    {
        hidden = aIsHidden;
    }

    /**
     * Gets whether this node is the root of the content hierarchy.
     *
     * @return true if the node is the root of the content hierarchy; false otherwise
     */
    @XmlTransient
    protected boolean isRoot()
    {
        // The root is identified by id, so a node without the root id is never treated as root,
        // including while it is being constructed.
        return ContentFolder.rootFolderId.equals(getId());
    }

    /**
     * Insert into path.
     */
    @Override
    public void setPath(String aValue)
    {
        // The root's path always mirrors its default name and ignores aValue. For other nodes a
        // null or empty value is ignored, so the path is never cleared through this method.
        if (! StringUtils.isEmpty(defaultName) && isRoot())
        { // Keep root folders path / name synchronized
            this.path = defaultName;
        }
        else if ( ! StringUtils.isEmpty(aValue))
        { // Other folders follow their parent
            this.path = aValue;
        }
    }

    //
    // ------------- Security-related methods ----------------------------
    //

    /**
     * Gets whether to inherit permissions from the parent node.
     *
     * @return true if the permissions should be inherited from the parent node; false otherwise
     */
    @Override
    @XmlAttribute
    public boolean isInheritPermissions()
    {
        return inheritPermissions;
    }

    /**
     * Sets whether this node should inherit permissions from it's parent.
     *
     * @param aInheritPermissions true if this node should inherit permissions from it's parent; false otherwise
     */
    @Override
    public void setInheritPermissions(boolean aInheritPermissions)
    {
        inheritPermissions = aInheritPermissions;
    }

    /**
     * Gets the set of permitted roles.
     *
     * @return the set of permitted roles
     */
    @Override
    @XmlTransient
    public Set<PermittedRole> getPermittedRoles()
    {
        return permittedRoles;
    }

    /**
     * Sets the permittedRoles associated with this content node.
     *
     * @param aPermittedRoles a set of permitted roles.
     */
    public void setPermittedRoles(Set<PermittedRole> aPermittedRoles)
    {
        permittedRoles = aPermittedRoles;
    }

    /**
     * Add a permittedRole to this folder. If the folder already has this permittedRole, nothing happens.
     *
     * @param aPermittedRole a permitted role to add that this folder is possibly missing
     */
    @Override
    public void addPermittedRole(PermittedRole aPermittedRole)
    {
        RCLSecurityBehavior.addPermittedRole(permittedRoles, aPermittedRole);
    }

    /**
     * Add a permittedRole to this folder. If the folder already has this permittedRole, nothing happens.
     *
     * @param aPermittedRoleName the name of a permitted role to add that this folder is possibly missing
     */
    @Override
    public void addPermittededRole(String aPermittedRoleName)
    {
        RCLSecurityBehavior.addPermittedRole(permittedRoles, aPermittedRoleName);
    }

    /**
     * Copy all the permittedRoles of the passed set to this folder's set of permittedRoles.
     *
     * @param aPermittedRolesSet set of permittedRoles to copy ountot set of permittedRoles of this object
     */
    @Override
    public void copyPermittedRoles(Set aPermittedRolesSet)
    {
        RCLSecurityBehavior.copyPermittedRoles(aPermittedRolesSet, permittedRoles);
    }

    /**
     * Gets the real set of permitted roles. If this node is set to inherit permissions then the
     * parent's real set of permitted roles is returned, otherwise this node's own permitted roles.
     *
     * @return the real set of permitted roles
     */
    @Override
    @XmlTransient
    public Set<PermittedRole> getRealPermittedRoles()
    {
        // Walks up the parents until it reaches a node that does not inherit. Any inheriting node
        // must therefore have a parent folder.
        if (isInheritPermissions())
        {
            return getParentFolder().getRealPermittedRoles();
        }

        return getPermittedRoles();
    }

    /**
     * Copies custom properties from a source node to this node.
     *
     * @param aProperties the collection of custom properties on the source node
     */
    public void copyCustomProperties(Collection<CustomProperty> aProperties) {
        // Goes through setProperty, so keys already present are updated rather than duplicated. A
        // null collection does nothing.
        if (aProperties != null) {
            for (CustomProperty eachProperty : aProperties) {
                setProperty(eachProperty.getKey(), eachProperty.getValue());
            }
        }
    }

    //
    // ------------- Custom Property Methods ----------------------------
    //

    /**
     * Gets the set of custom properties.
     *
     * @return the set of custom properties
     */
    @XmlTransient
    public Set<CustomProperty> getCustomProperties()
    {
        return customProperties;
    }

    /**
     * Sets this contentNodes customProperties
     * @param aCustomProperties Set<CustomProperty>
     */
    public void setCustomProperties(Set<CustomProperty> aCustomProperties)
    {
        customProperties = aCustomProperties;
    }

    /**
     * Returns a collection of all custom property names for this node.
     *
     * @return collection of custom property names.
     */
    @Override
    @XmlTransient
    public Collection getPropertyNames()
    {
        // Returns a new unmodifiable list of keys; later property changes are not reflected in it.
        return CollectionUtils.unmodifiableCollection(CollectionUtils.collect(customProperties, new Transformer() {
            public Object transform(Object aCustomProperty) {
                return ((CustomProperty)aCustomProperty).getKey();
            }
        }));
    }

    /**
     * Adds or updates a node property
     *
     * @param aKey the key of the property
     * @param aValue the property value
     */
    @Override
    public void setProperty(final String aKey, String aValue)
    {
        // A null key is ignored. Keys are compared with equals, so matching is case-sensitive and
        // at most one property per key is added.
        if (aKey != null)
        {
            Object found = CollectionUtils.find(customProperties, new Predicate() {
                public boolean evaluate(Object anObject) {
                    return ((CustomProperty)anObject).getKey().equals(aKey);
                }
            } );

            if (found == null) {  // new
                CustomProperty newProperty = new CustomProperty(this, aKey, aValue);
                customProperties.add(newProperty);
            } else {  // update
                ((CustomProperty)found).setValue(aValue);
            }
        }
    }

    /**
     * Returns the cnc value for the requested key, null if key not found.
     *
     * @param aKey the property key
     * @return String the value for the property
     */
    @Override
    public String getProperty(String aKey)
    {
        return getProperty(aKey, null);
    }

    /**
     * Returns the cnc value for the requested key, aDefault if key not found.
     *
     * @param aKey     the property key
     * @param aDefault the default value if not found
     * @return String the value for the property
     */
    @Override
    public String getProperty(final String aKey, String aDefault)
    {
        // A null key returns null, not aDefault.
        if (aKey == null) {
            return null;
        }

        Object found = CollectionUtils.find(customProperties, new Predicate() {
            public boolean evaluate(Object anObject) {
                return ((CustomProperty)anObject).getKey().equals(aKey);
            }
        } );

        return found != null ? ((CustomProperty)found).getValue() : aDefault;
    }

    /**
     * Deletes the given property from this content node
     *
     * @param aPropertyName the property to be deleted
     */
    @Override
    public void deleteProperty(final String aPropertyName)
    {
        // Removes every property with this key in place; an unknown key changes nothing.
        CollectionUtils.filter(getCustomProperties(), new Predicate() {
            public boolean evaluate(Object anObject) {
                return ! ((CustomProperty)anObject).getKey().equals(aPropertyName);
            }
        } );
    }

    //
    // ------------- Schedule Methods ----------------------------
    //

    /**
     * Gets the collection of AbstractScheduleContentNodeAssociation objects that
     * exist for this node.
     *
     * @return Collection the collection of AbstractScheduleContentNodeAssociation objects.
     */
    @XmlTransient
    public Set getScheduleAssociations()
    {
        return scheduleAssociations;
    }

    /**
     * Sets the collection of AbstractScheduleContentNodeAssociation objects that
     * exist for this node.
     *
     * @param aScheduleAssociations the Set of AbstractScheduleContentNodeAssociation objects
     */
    public void setScheduleAssociations(Set aScheduleAssociations)
    {
        scheduleAssociations = aScheduleAssociations;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return getNodeType().getName() + " - " + getPath();
    }

    /**
     * Returns whether the node is a folder or not.
     *
     * @return true if the node is a folder; false otherwise
     */
    @Override
    public boolean isFolder() {
        return ContentNodeTypeEnum.FOLDER.equals(getNodeType());
    }

    /**
     * Returns whether the node is a group or not.
     *
     * @return true if the node is a group; false otherwise
     */
    @Override
    public boolean isReportGroup() {
        return ContentNodeTypeEnum.REPORT_GROUP.equals(getNodeType());
    }

    /**
     * Returns whether the node is a report profile or not.
     *
     * @return true if the node is a report profile; false otherwise
     */
    @Override
    public boolean isReportProfile() {
        return ContentNodeTypeEnum.REPORT_PROFILE.equals(getNodeType());
    }

    /**
     * Returns whether the node is a soft link or not.
     *
     * @return true if the node is a soft link; false otherwise
     */
    @Override
    public boolean isSoftLink() {
        return ContentNodeTypeEnum.SOFTLINK.equals(getNodeType());
    }

    /**
     * returns whether the node is any of the Report-type nodes.
     * @return boolean true if it's a report node.
     */
    @Override
    public boolean isReport() {
        // Both wizard reports and plain reports count as reports.
        return ContentNodeTypeEnum.WIZARD_REPORT.equals(getNodeType()) ||
                ContentNodeTypeEnum.REPORT.equals(getNodeType());
    }

    /** {@inheritDoc} */
    @Override
    public boolean isExecutable() {
        return false;
    }

    @XmlTransient
    public String getCognosRoutingAlgorithmClass() {
        return cognosRoutingAlgorithmClass;
    }

    /**
     * Returns the instance of ICognosRoutingAlgorithm configured for this content node.  If there
     * isn't one explicitly configured for this node the default will be used.
     *
     * @return the instance to use for this node
     */
    @XmlTransient
    public ICognosRoutingAlgorithm getCognosRoutingAlgorithm() {
        ICognosConfigurationService cognosConfigService = (ICognosConfigurationService)AbstractRclAppContext.getAppContext().getBean("cognosConfigurationService");
        // Resolution order: an explicitly stored class wins and is instantiated through the
        // default configuration on every call. Otherwise the current user's Cognos instance
        // configuration is used, and failing that the default configuration's algorithm.
        if (cognosRoutingAlgorithmClass == null) {
            ICognosInstance cognosInstance = RclAuthentication.getCurrentThreadIdentity().getCognosInstance();
            if (cognosInstance != null) {
                // first try the exeuting user's Cognos instance
                return cognosInstance.getParentConfiguration().getRoutingAlgorithm();
            } else {
                log.debug("using default ICognosConfiguration to get routing algorithm");
                return cognosConfigService.getDefaultConfiguration().getRoutingAlgorithm();
            }
        } else {
            // create and initiate it from the stored routing class.
            return cognosConfigService.getDefaultConfiguration().newRoutingAlgorithm(cognosRoutingAlgorithmClass);
        }
    }

    /**
     * @see #getCognosRoutingAlgorithm()
     *
     * @param aCognosRoutingAlgorithmClass the configured class
     */
    public void setCognosRoutingAlgorithmClass(String aCognosRoutingAlgorithmClass) {
        cognosRoutingAlgorithmClass = aCognosRoutingAlgorithmClass;
    }

    /**
     * Coping for the Copy from the passed to source to this object.
     *
     * @param aCopy The object created from this.
     */
    void copyCommon(AbstractContentNode aCopy)
    {
        // Name, path, parent, display sequence and routing algorithm class are not copied here.
        copyCustomProperties(this, aCopy);
        copyPermittedRoles(this, aCopy);
        aCopy.setHidden(isHidden());
        aCopy.setInheritPermissions(isInheritPermissions());
    }

    /**
     * Makes a copy of this content node.
     *
     * @param aDestination the destination
     */
    public AbstractContentNode copy(ContentFolder aDestination) {
        // Subclasses that can be copied override this; the base version always throws.
        throw new RuntimeException(this.getClass().getName() + " does not support being copied");
    }

    /**
     * Moves a content node to the passed destination folder.
     *
     * @param aDestination The new parent folder of this node.
     */
    public void move(ContentFolder aDestination) {
        Validate.notNull(aDestination, "Cannot perform move operation, destination is null.");

        ContentFolder oldParent = getParentFolder();
        // Nothing is detached or re-parented when the destination is the current parent.
        if (!aDestination.equals(oldParent)) {
            if (oldParent != null) {
                // Removal uses the old parent's child collection for this node's type. If the node
                // is not in it, the move stops before the parent is changed.
                Collection<AbstractContentNode> set = oldParent.getChildCollectionFor(getNodeType());
                boolean removed = set.remove(this);
                if (!removed) {
                    throw new RuntimeException("[" + getDefaultName() + "] is not a member of the folder at [" + oldParent.getPath() + "]");
                }
            }

            log.debug("Moving ["+ getPath() + "] to [" + aDestination.getPath() + "]");

            setParentFolder(aDestination);
            aDestination.addChild(this);
        }

        // The path is always recomputed from the destination, even when the parent did not change.
        // Only this node's path is set here.
        this.setPath(aDestination.getPath()+"/"+getDefaultName());
    }

    /**
     * Copies the custom properties of the source object to the passed aNode.
     *
     * @param aSource Objects that has Custom Properties associated.
     * @param aNode Object to receive the details from the source.
     */
    void copyCustomProperties(AbstractContentNode aSource, final AbstractContentNode aNode)
    {
        Collection<CustomProperty> properties = aSource.getCustomProperties();
        CollectionUtils.forAllDo(properties, new Closure() {
            public void execute(Object input) {
                CustomProperty property = (CustomProperty)input;
                aNode.setProperty(property.getKey(), property.getValue());
            }
        });
    }

    /**
     * Copies the report column definition of the source report to the passed aDestination.
     *
     * @param aSource Report object to get the report column definitions from.
     * @param aDestination Report object to receive the details from the source.
     */
    void copyReportColumnDefinitions(final Report aSource, final Report aDestination)
    {
        CollectionUtils.forAllDo(aSource.getReportColumnDefinitions(), new Closure() {
            public void execute(Object input)
            {
                ReportColumnDefinition definition = (ReportColumnDefinition)input;
                // Each definition is added as a serialized deep copy, so the two reports do not
                // share definition instances.
                ReportColumnDefinition copy = (ReportColumnDefinition)Util.deepCopyBySerialization(definition);
                aDestination.addReportColumnDefinition(copy);
            }
        });
    }

    /**
     * Copies the permitted roles from the source to the passed node, creating new role objects.
     *
     * @param aSource the source of the permitted roles.
     * @param aNode the object that will be populated
     */
    void copyPermittedRoles(AbstractContentNode aSource, final AbstractContentNode aNode)
    {
        CollectionUtils.forAllDo(aSource.getPermittedRoles(), new Closure() {
            public void execute(Object input) {
                PermittedRole role = (PermittedRole)input;
                // Only the role name is carried over; each copy is a new PermittedRole.
                aNode.addPermittedRole(new PermittedRole(role.getRoleName()));
            }
        });
    }

    //
    // ------------------ IChangesTrackedByAuditEvents ---------------------------------------
    //

    /**
     * Default implementation. Subclasses should override this where needed.
     * @return a string version of the id.
     */
    @Override
    public String getAuditObjectId() 
    {
        // Needs an assigned id; an unsaved node with a null id throws here.
        return Long.toString(getId().longValue());
    }

    /** returns the name which is used to identify this object
     * @return a string version of the name. May be null.
     */
    @Override
    public String getAuditObjectName() {
        return getDefaultName();
    }

    @Override
    public String getAuditObjectValue() {
        // Reports the version after the pending save, e.g. version 3 gives "version will be 4".
        return "version will be " + (getVersion() + 1L);
    }

    /**
     * @return true, unless subclasses override this method and return false.
     */
    @Override
    public boolean isSupportsGetAuditObjectValue()
    {
        return true;
    }

    //
    // ------------------ Overridden Object Methods ---------------------------------------
    //


    /**
      * Compares this object to the passed object.
      *
      * @param anObject object to compare to.
      * @return true if the objects match, false otherwise.
      */
    @Override
    public boolean equals(Object anObject)
    {
        if (this == anObject) return true;
        if (anObject == null || !(anObject instanceof AbstractContentNode)) return false;
        if(! super.equals(anObject))
        {
            return false;
        }
        // Id, display sequence, parent, localized names, custom properties and roles are not
        // compared, and super.equals must also hold.
        AbstractContentNode that = (AbstractContentNode)anObject;

        if (this.hidden != that.isHidden()) return false;
        if (this.inheritPermissions != that.isInheritPermissions()) return false;
        if (this.defaultName != null ? !this.defaultName.equals(that.getDefaultName()) : that.getDefaultName() != null)
        {
            return false;
        }
        if (this.path != null ? !this.path.equals(that.getPath()) : that.getPath() != null) return false;
        if (this.cognosRoutingAlgorithmClass != null ? !this.cognosRoutingAlgorithmClass.equals(that.cognosRoutingAlgorithmClass) : that.cognosRoutingAlgorithmClass != null)
            return false;

        return true;
    }

    /**
     * Returns the hash code for this object.
     *
     * @return the hash code.
     */
    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 29 * (getDefaultName() != null ? getDefaultName().hashCode() : 0);
        result = 29 * result + (getPath() != null ? getPath().hashCode() : 0);
        result = 29 * result + (cognosRoutingAlgorithmClass != null ? cognosRoutingAlgorithmClass.hashCode() : 0);
        result = 29 * result + (isHidden() ? 1 : 0);
        result = 29 * result + (isInheritPermissions() ? 1 : 0);
        return result;
    }
}
