/*
 * Represents one registered email domain string, optionally linked to an Organization and carrying
 * an id. Identity is the domain string alone.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.security.Organization;

import java.io.Serializable;

import org.apache.commons.lang.Validate;

/**
 * Class to store registered Domains for email addresses
 */
public class EmailDomain implements Serializable {
    private Long id;
    private String domain;
    private Organization organization;


    public EmailDomain() {
    }

    public EmailDomain(String aDomain) {
        // Both the constructor and setDomain reject null. The no-argument constructor leaves
        // domain null, and equals and hashCode handle that case.
        Validate.notNull(aDomain, "Domain cannot be null.");
        domain = aDomain;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long aId) {
        this.id = aId;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String aDomain) {
        Validate.notNull(aDomain, "Domain cannot be null.");
        this.domain = aDomain;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization aOrganization) {
        this.organization = aOrganization;
    }

    public boolean equals(Object anObject) {
        if (this == anObject) {
            return true;
        }
        // Uses instanceof rather than an exact class check, so subclasses can compare equal. id
        // and organization are ignored.
        if (!(anObject instanceof EmailDomain)) {
            return false;
        }

        final EmailDomain that = (EmailDomain) anObject;

        if (domain != null ? !domain.equals(that.domain) : that.domain != null) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        return (domain != null ? domain.hashCode() : 0);
    }
}
