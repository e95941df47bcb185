/*
 * Named login for an instance: namespace, user name and password; SERVICE_ACCOUNT names the
 * service-account entry.
 */
package com.zennoza.rcl.crn.config;

public interface INamedCognosCredential {

    public static final String SERVICE_ACCOUNT = "service-account";

    String getName();
    void setName(String aName);

    String getNamespace();
    void setNamespace(String aNamespace);

    String getUserName();
    void setUserName(String aUserName);

    String getPassword();
    void setPassword(String aPassword);
}
