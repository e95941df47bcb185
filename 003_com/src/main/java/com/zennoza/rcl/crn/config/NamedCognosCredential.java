/*
 * Holds a name together with the namespace, user name and password of one logon, for JAXB binding
 * with the name as an XML attribute. It can be built empty and filled through setters, from four
 * values, or by copying a DefaultCrnCredentials.
 */
package com.zennoza.rcl.crn.config;

import com.zennoza.rcl.crn.DefaultCrnCredentials;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A credential of a Cognos instance stored under a name, such as the service account.
 */
@XmlRootElement
public class NamedCognosCredential implements INamedCognosCredential, Serializable {

    private String name;
    private String namespace;
    private String userName;
    private String password;

    /**
     * JAXB needs this no-argument constructor; it then fills each field through its setter.
     */
    public NamedCognosCredential() {
    }

    public NamedCognosCredential(String aName, String aNamespace, String aUserName, String aPassword) {
        this.name = aName;
        this.namespace = aNamespace;
        this.userName = aUserName;
        this.password = aPassword;
    }

    public NamedCognosCredential(String aName, DefaultCrnCredentials aCredentials) {
        // Copies the three values when it runs, so later setter calls on aCredentials do not reach
        // this object; a null aCredentials throws NullPointerException.
        this(aName, aCredentials.getNamespace(), aCredentials.getUsername(), aCredentials.getPassword());
    }

    @XmlAttribute
    public String getName() {
        return name;
    }

    public void setName(String aName) {
        this.name = aName;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String aNamespace) {
        this.namespace = aNamespace;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String aUserName) {
        this.userName = aUserName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String aPassword) {
        this.password = aPassword;
    }

    /**
     * Compares by value. The hash uses the name alone, which stays fixed while the credential sits
     * in its instance's set and the other fields are filled in.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NamedCognosCredential)) return false;
        NamedCognosCredential that = (NamedCognosCredential) o;
        // Two credentials with the same name but different passwords are unequal yet share a hash,
        // which the equals and hash contract allows.
        return equal(name, that.name) && equal(namespace, that.namespace) && equal(userName, that.userName) && equal(password, that.password);
    }

    private static boolean equal(String aLhs, String aRhs) {
        // A null equals only another null; otherwise String.equals decides.
        return aLhs != null ? aLhs.equals(aRhs) : aRhs == null;
    }

    @Override
    public int hashCode() {
        // A null name hashes to 0.
        return name != null ? name.hashCode() : 0;
    }
}
