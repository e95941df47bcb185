/*
 * Models an organization as a JAXB root element with a name, two extra customer fields and an
 * email permission flag. It holds its users, approved email domains and report output
 * destinations, and it keeps each destination's back-reference in step as destinations are added
 * or removed. Destinations can be looked up by id or delivery type, or filtered through
 * RCLSecurityBehavior for the current user. The organization also creates its own
 * OrganizationProperty objects and gives audit events its name and id.
 */
package com.zennoza.rcl.security;

import com.zennoza.rcl.base.AbstractProperty;
import com.zennoza.rcl.base.AbstractPropertySetSupport;
import com.zennoza.rcl.base.IChangesTrackedByAuditEvents;
import com.zennoza.rcl.base.IPersistentProperty;
import com.zennoza.rcl.core.DeliveryTypeEnum;
import com.zennoza.rcl.core.EmailDomain;
import com.zennoza.rcl.delivery.ReportOutputDestination;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@XmlRootElement()
public class Organization extends AbstractPropertySetSupport  implements IChangesTrackedByAuditEvents {
	/**
	 * Used only by getDefaultEmailServerId, to warn when more than one email destination exists.
	 */
	private final static Log log = LogFactory.getLog(Organization.class);
	private Long id;
	private String name;

	@XmlTransient()
	private String customerDefined1;

	@XmlTransient()
	private String customerDefined2;

	/**
	 * Email is permitted unless it is turned off explicitly.
	 */
	private boolean permitEmail = true;
	/**
	 * All the users in this organization.
	 */
	private Set allUsers = new HashSet();
	/**
	 * Approved ownership email domains for this organization
	 */
	private Set emailDomains = new HashSet();

	private Set<ReportOutputDestination> destinations = new HashSet<ReportOutputDestination>();

	public Organization(String aName) {
		this.name = aName;
	}

	public Organization() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long aId) {
		id = aId;
	}

	public String getName() {
		return name;
	}

	public void setName(String aName) {
		this.name = aName;
	}

	@XmlTransient()
	public String getCustomerDefined1() {
		return customerDefined1;
	}

	public void setCustomerDefined1(String aCustomerDefined1) {
		customerDefined1= aCustomerDefined1;
	}

	@XmlTransient()
	public String getCustomerDefined2() {
		return customerDefined2;
	}

	public void setCustomerDefined2(String aCustomerDefined2) {
		customerDefined2= aCustomerDefined2;
	}

	/**
	 * Access is protected, so only this package and subclasses can reach the raw user set.
	 */
	protected Set getAllUsers() {
		return allUsers;
	}

	protected void setAllUsers(Set aAllUsers) {
		this.allUsers = aAllUsers;
	}

	public Set<ReportOutputDestination> getDestinations() {
		return destinations;
	}

	public void setDestinations(Set<ReportOutputDestination> aDestinations) {
		this.destinations = aDestinations;
	}

	/**
	 * Removes one destination from this organization and clears its
	 * organization reference.
	 * @param aDestination the destination to be removed.
	 */
	public void removeDestination(ReportOutputDestination aDestination) {
		this.destinations.remove(aDestination);
		// aDestination must not be null: the remove would succeed, but this call would then throw
		// a NullPointerException.
		aDestination.setOrganization(null);
	}

	/**
	 * This is an application-wide function that returns a set of objects which
	 * the current authenticated user has permission to see.
	 * @return the destinations that the current user is allowed to access based on his roles.
	 */
	public Set getVisibleDestinations() {
		// Returns a new set of the destinations whose permitted roles match an authority of the
		// current SecurityContextHolder authentication.
		return RCLSecurityBehavior.getVisibleFromCollection(this.destinations);
	}

	public ReportOutputDestination getDestinationById(final Long anId) {
		// A null id returns null at once, so equals is never called on null; an id that matches no
		// destination also gives null.
		if (anId == null) {
			return null;
		}
		return (ReportOutputDestination) CollectionUtils.find(this.destinations,
			new Predicate() {
				public boolean evaluate(Object anObject) {
					return anId.equals(((ReportOutputDestination) anObject).getId());
				}
			});
	}

	public Collection getDestinationsByType(DeliveryTypeEnum aDeliveryType) {
		// CollectionUtils.select builds a new collection, so changing the result leaves this
		// organization's destinations as they are.
		return CollectionUtils.select(this.destinations, 
				new ReportOutputDestination.ByDeliveryTypePredicate(aDeliveryType));
	}

	public void addDestination(ReportOutputDestination aDestination) {
		this.destinations.add(aDestination);
		// Sets the back-reference after the add, so the set and the destination's organization
		// stay in step.
		aDestination.setOrganization(this);
	}

	/**
	 * Returns the id of the first configured email destination.
	 * @return the id of the default email server
	 * @throws IllegalStateException if no email destination is configured
	 */
	public Long getDefaultEmailServerId() {
		// Only destinations whose delivery type is EMAIL count as email servers.
		Collection emailServers =
			CollectionUtils.select(destinations,
				new ReportOutputDestination.ByDeliveryTypePredicate(
					DeliveryTypeEnum.EMAIL));
		if (emailServers.size() == 0) {
			throw new IllegalStateException(
					"Organization.getDefaultEmailServerId found 0 configured email destinations");
		}
		if (emailServers.size() > 1) {
			log
				.warn(
					"\n\n\t\tWARNING - multiple email destinations are configured, "
							+ "but Organization.getDefaultEmailServerId() is just returning the first one\n\n..."); //$NON-NLS-1$
		}
		// With two email destinations, the warning is logged and the id of whichever one the
		// HashSet iterator gives first is returned, so which one wins does not follow the order
		// they were added in.
		return ((ReportOutputDestination) emailServers.iterator().next()).getId();
	}

	public Set<EmailDomain> getEmailDomains() {
		return emailDomains;
	}

	protected void setEmailDomains(Set<EmailDomain> aEmailDomains) {
		this.emailDomains = aEmailDomains;
	}

	public void addEmailDomain(EmailDomain aEmailDomain) {
		this.emailDomains.add(aEmailDomain);
	}

	public boolean isPermitEmail() {
		return permitEmail;
	}

	public void setPermitEmail(boolean aPermitEmail) {
		this.permitEmail = aPermitEmail;
	}

	public boolean isSupportsGetAuditObjectValue() {
		return false;
	}

	/**
	 * Because isSupportsGetAuditObjectValue returns false, audit events get no value, only the
	 * name and id.
	 */
	public String getAuditObjectValue() {
		return null;
	}

	public String getAuditObjectName() {
		return getName();
	}

	public String getAuditObjectId() {
		// Throws a NullPointerException while id is null, for example before the organization has
		// been given an id.
		return Long.toString(getId().longValue());
	}

	public boolean equals(Object anObject) {
		if (this == anObject) {
			return true;
		}
		if (anObject == null || !(anObject instanceof Organization)) {
			return false;
		}

		// Equality uses the superclass state plus name and the two customer fields; id,
		// permitEmail, users, domains and destinations are ignored.
		if (!super.equals(anObject)) {
			return false;
		}

		final Organization that = (Organization) anObject;

		if (customerDefined1 != null ? !customerDefined1
				.equals(that.customerDefined1) : that.customerDefined1 != null) {
			return false;
		}
		if (customerDefined2 != null ? !customerDefined2
				.equals(that.customerDefined2) : that.customerDefined2 != null) {
			return false;
		}
		if (name != null ? !name.equals(that.name) : that.name != null) {
			return false;
		}

		return true;
	}

	public int hashCode() {
		// Hashes the same fields that equals compares, each step multiplying by 29, so equal
		// organizations get equal hash codes.
		int result = super.hashCode();
		result = 29 * result + (name != null ? name.hashCode() : 0);
		result = 29 * result +
				(customerDefined1 != null ? customerDefined1.hashCode() : 0);
		result = 29 * result +
				(customerDefined2 != null ? customerDefined2.hashCode() : 0);
		return result;
	}

	@Override
	public IPersistentProperty createProperty(String aName, String aValue,
			String aLabelProperty, boolean aIsRequired) {
		OrganizationProperty property = 
				new OrganizationProperty(aName, aValue, aLabelProperty, aIsRequired);
		// Links the new property to this organization before handing it back.
		property.setOrganization(this);
		return property;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Set<AbstractProperty> getProperties() {
		// The superclass returns an untyped set, so the unchecked warning is suppressed for the
		// cast to Set<AbstractProperty>.
		return super.abstractGetProperties();
	}

	public void removeDestinationsById(Long[] aTargetDestinationIds) {
		for (int count = 0; count < aTargetDestinationIds.length; count++) {
			final Long curId = aTargetDestinationIds[count];
			// Each id must match a destination with a non-null id: if one is missing, curDest is
			// null and removeDestination throws a NullPointerException, and any ids already
			// handled stay removed.
			ReportOutputDestination curDest = (ReportOutputDestination) CollectionUtils.find(
					this.destinations, new Predicate() {
						public boolean evaluate(Object anObject) {
							ReportOutputDestination dest = (ReportOutputDestination) anObject;
							return dest.getId().equals(curId);
						}
					});
			removeDestination(curDest);
		}
	}

}
