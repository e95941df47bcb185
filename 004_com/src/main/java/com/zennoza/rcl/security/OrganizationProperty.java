/*
 * A named property owned by an Organization. Organization.createProperty builds these and sets the
 * owner, and the no-argument constructor lets JAXB create instances when it reads XML.
 */
package com.zennoza.rcl.security;

import com.zennoza.rcl.base.AbstractProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement()
public class OrganizationProperty extends AbstractProperty {
	private Organization organization;

	public OrganizationProperty() {
	}

	public OrganizationProperty(String aName, String aValue, String aLabelProperty, boolean aRequired) {
		super(aName, aValue, aLabelProperty, aRequired);
	}

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization aOrganization) {
		organization = aOrganization;
	}
}
