/*
 * Describes one place that report output can be sent. It holds the destination's name,
 * description, delivery type, owning organization and the class name of the agent that performs
 * delivery, and keeps its settings as a property set inherited from AbstractPropertySetSupport;
 * FtpDeliveryAgent, for example, reads values such as "hostName" and "port" through those property
 * lookups. getDeliveryAgent turns the stored class name into a working IDeliveryAgent. Permitted
 * roles decide which users may use the destination, and equals, hashCode and the audit methods
 * identify it elsewhere.
 */
package com.zennoza.rcl.delivery;

import com.zennoza.rcl.base.AbstractProperty;
import com.zennoza.rcl.base.AbstractPropertySetSupport;
import com.zennoza.rcl.base.IChangesTrackedByAuditEvents;
import com.zennoza.rcl.base.IPersistentProperty;
import com.zennoza.rcl.core.DeliveryTypeEnum;
import com.zennoza.rcl.core.PermittedRole;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.ISecurable;
import com.zennoza.rcl.security.Organization;
import com.zennoza.rcl.security.RCLSecurityBehavior;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.collections.Predicate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@XmlRootElement
public class ReportOutputDestination extends AbstractPropertySetSupport implements ISecurable, IChangesTrackedByAuditEvents {
    private static final Log log = LogFactory.getLog(ReportOutputDestination.class);

	private Long id;
    private String name;
    private String description;
    private String deliveryAgentClassName;
    private Organization organization;
    private DeliveryTypeEnum deliveryType;

    /**
     * A raw set of PermittedRole entries; while it is empty, userHasPermittedRoles lets every user
     * through.
     */
    private Set permittedRoles = new HashSet();


    public ReportOutputDestination() {
    }

    /**
     * The id and organization stay null until their setters are called, and the permitted roles
     * start as an empty set.
     */
    public ReportOutputDestination (DeliveryTypeEnum aDeliveryType, String aName, String aDescription, String aDestinationClassName) {
	super();
	this.deliveryType = aDeliveryType;
	this.name = aName;
	this.description = aDescription;
	this.deliveryAgentClassName = aDestinationClassName;
    }

    public Long getId() {
	return id;
    }

    public void setId (Long aId) {
	id = aId;
    }

    public String getName() {
	return name;
    }

    public void setName (String aName) {
	name = aName;
    }

    public String getDescription() {
	return description;
    }

    public void setDescription (String aDescription) {
	description = aDescription;
    }

    public String getDeliveryAgentClassName() {

	return deliveryAgentClassName;

    }

    public void setDeliveryAgentClassName (String aDeliveryAgentClassName) {

	deliveryAgentClassName = aDeliveryAgentClassName;

    }

    @XmlTransient
	public DeliveryTypeEnum getDeliveryType() {
	return deliveryType;
    }

    public void setDeliveryType (DeliveryTypeEnum aDeliveryType) {
	deliveryType = aDeliveryType;
    }

    /**
     * Create a property for this ReportOutputDestination (ReportOutputDestinationProperty)
     *
     * @param aName           name.
     * @param aValue          value.
     * @param aLabelProperty  label property name.
     * @param aIsRequired     required flag.
     */
    public IPersistentProperty createProperty(String aName, String aValue, String aLabelProperty, boolean aIsRequired) {
	// Setting the back-reference here ties the new property to this destination; the property is
	// returned but not added to this destination's property set by this method.
	ReportOutputDestinationProperty newProperty =
		new ReportOutputDestinationProperty (aName, aValue, aLabelProperty, aIsRequired);
	newProperty.setDestination (this);
	return newProperty;
    }

    @XmlTransient
    public Organization getOrganization() {
	return organization;
    }

    public void setOrganization (Organization aOrganization) {
	organization = aOrganization;
    }

    /**
     * Loads and initializes the named class through the given loader, then calls its no-argument
     * constructor, so each call returns a new agent. Any failure, including a class that is not an
     * IDeliveryAgent (the cast is inside the try), is logged and rethrown wrapped in a
     * RuntimeException.
     */
    public IDeliveryAgent getDeliveryAgent (ClassLoader aClassLoader) {

	try {
	    log.debug ("creating new instance of class [" + deliveryAgentClassName + "]");
	    Class clazz = Class.forName (deliveryAgentClassName, true, aClassLoader);
	    return (IDeliveryAgent) clazz.newInstance();

	} catch (Exception e) {
	    log.error ("exception occurred [" + e.getMessage() + "]", e);
	    throw new RuntimeException (e);
	}

    }

    public Set<AbstractProperty> getProperties() {
	return super.abstractGetProperties();
    }

    public Set<PermittedRole> getPermittedRoles() {
	return this.permittedRoles;
    }

    /**
     * Set permitted roles
     *
     * @param aPermittedRoles set of permitted roles
     */
    public void setPermittedRoles (Set<PermittedRole> aPermittedRoles) {
	// Stores the given set itself, so later changes the caller makes to it are seen by this
	// destination.
	this.permittedRoles = aPermittedRoles;
    }

    /**
     * Add the given PermittedRole
     *
     * @param aPermittedRole to add
     */
	public void addPermittedRole (PermittedRole aPermittedRole) {
        RCLSecurityBehavior.addPermittedRole (permittedRoles, aPermittedRole);
    }
    @Override
    public void addPermittededRole(String aPermittedRoleName) {
        RCLSecurityBehavior.addPermittedRole(this.permittedRoles, aPermittedRoleName);
    }

    /**
     * Copy the permitted roles
     *
     * @param aPermittedRolesSet to use
     */
    public void copyPermittedRoles (Set aPermittedRolesSet)  {
        RCLSecurityBehavior.copyPermittedRoles(aPermittedRolesSet, this.permittedRoles);
    }

    @Override
    public Set<PermittedRole> getRealPermittedRoles() {
        return getPermittedRoles();
    }


    /**
     * Returns true when no roles are set; otherwise true as soon as one permitted role name
     * appears in the user's role list from the CRN facade. Example: permitted {"Admin"} with user
     * roles ["Viewer", "Admin"] gives true, while user roles ["Viewer"] give false.
     */
    public boolean userHasPermittedRoles(IRclUser aUser) {
        List userRoles = aUser.getCrnFacade().getRoles();
        Set<PermittedRole> roles = this.getPermittedRoles();
        if (roles.isEmpty()) {
            return true;
        }
        for (Object eachRoleObject : roles) {
            PermittedRole eachRole = (PermittedRole) eachRoleObject;
            if (userRoles.contains(eachRole.getRoleName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Destinations never inherit permissions: this always returns false and the matching setter
     * ignores its argument.
     */
    public boolean isInheritPermissions() {
        return false;
    }

    /**
     * Noop
     *
     * @param aValue ignored
     */
    public void setInheritPermissions(boolean aValue) {
    }

    public String getAuditObjectId() {
        // Expects the id to be assigned, since the Long is unboxed to build the string.
        return Long.toString(this.getId());
    }

    public String getAuditObjectName() {
        return this.getName();
    }

    /**
     * Return null
     *
     * @return null
     */
    public String getAuditObjectValue() {
        return null;
    }

    /**
     * Return false to indicate an XML representation of the audit value is not supported
     *
     * @return false
     */
    public boolean isSupportsGetAuditObjectValue() {
        return false;
    }

    /**
     * Two destinations are equal only when the superclass comparison passes and agent class name,
     * delivery type, description, name and organization all match, with two nulls counting as a
     * match. The id and permitted roles are not compared, so a saved and an unsaved copy with the
     * same fields are equal.
     */
    public boolean equals(Object anObject) {

	boolean result = false;

	if (this == anObject) {
	    result = true;

	} else if (anObject == null || !(anObject instanceof ReportOutputDestination)) {
	    result = false;

	} else if (!super.equals (anObject)) {
	    result = false;

	} else {

	    ReportOutputDestination that = (ReportOutputDestination) anObject;

	    result = true;

	    if (deliveryAgentClassName != null ? !deliveryAgentClassName.equals (that.deliveryAgentClassName)
		    : that.deliveryAgentClassName != null) result = false;

	    if (deliveryType != null ? !deliveryType.equals (that.deliveryType) : that.deliveryType != null) result = false;

	    if (description != null ? !description.equals (that.description) : that.description != null) result = false;

	    if (name != null ? !name.equals (that.name) : that.name != null) result = false;

	    if (organization != null ? !organization.equals (that.organization) : that.organization != null) result = false;

	}

	return result;

    }

    /**
     * Folds in the superclass hash and the same five fields that equals compares, multiplying by
     * 29 at each step, so equal destinations get equal hashes.
     */
    public int hashCode() {
	int result = super.hashCode();
	result = 29 * result + (name != null ? name.hashCode() : 0);
	result = 29 * result + (description != null ? description.hashCode() : 0);
	result = 29 * result + (deliveryAgentClassName != null ? deliveryAgentClassName.hashCode() : 0);
	result = 29 * result + (organization != null ? organization.hashCode() : 0);
	result = 29 * result + (deliveryType != null ? deliveryType.hashCode() : 0);
	return result;
    }

    /**
     * A commons-collections Predicate that matches destinations whose delivery type is in the
     * given set; each object it evaluates is cast to ReportOutputDestination.
     */
    public static class ByDeliveryTypePredicate implements Predicate {

	private Set types = new HashSet();

	public ByDeliveryTypePredicate (DeliveryTypeEnum aType) {
	    super();
	    types.add (aType);
	}

	/**
	 * Repeated types in the array collapse to one entry in the set.
	 */
	public ByDeliveryTypePredicate (DeliveryTypeEnum[] aTypes) {
	    super();
	    types.addAll (Arrays.asList (aTypes));
	}

	public boolean evaluate (Object anObject) {
	    return types.contains (((ReportOutputDestination) anObject).getDeliveryType());
	}

    }

    /**
     * Convert this destination to a JSON object holding its id as "value" and its name as "text".
     *
     * @return the report output destination as a jsonobject
     * @throws Exception if an error prevents the conversion
     */
	public JSONObject toJSONObject() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("value", getId());
        jsonObject.put("text", getName());
		return jsonObject;
	}
}
