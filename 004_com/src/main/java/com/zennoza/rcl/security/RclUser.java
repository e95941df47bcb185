/*
 * Represents an RCL user with a logon, e-mail, organization, preferences and Cognos credentials,
 * and builds a per-user Cognos facade from those credentials on first use. Credentials can be set
 * directly, from a plain string, or from an encrypted string that is decrypted before parsing;
 * both string paths go through the "rclCustomerEnvironment" bean. Folder paths come from the
 * "customerStrategy" bean, which is looked up on every call. The Cognos facade is transient and
 * cached, and it is built from the credentials present at the moment getCrnFacade is first called.
 * Equality and hashing use logon, credentials, organization and preferences, but never id or
 * email.
 */
package com.zennoza.rcl.security;

import com.zennoza.ftl.util.TaggedEncrypter;
import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.base.AbstractProperty;
import com.zennoza.rcl.base.AbstractPropertySetSupport;
import com.zennoza.rcl.base.IPersistentProperty;
import com.zennoza.rcl.core.UserPreference;
import com.zennoza.rcl.crn.CrnCredentials;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.config.ICognosConfigurationService;
import com.zennoza.rcl.crn.config.ICognosRoutingAlgorithm;
import com.zennoza.rcl.crn.config.ICognosRoutingAlgorithmCriteria;
import com.zennoza.rcl.crn.config.ICognosRoutingDecision;
import com.zennoza.rcl.customer.IFolderOrganizationStrategy;
import com.zennoza.rcl.customer.IRclCustomerEnvironment;
import com.zennoza.rcl.security.dao.RclUserReference;

import java.io.Serializable;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * User object represents a user in RCL.  It carries the Cognos credentials with it to allow for all
 * further Cognos communication to be performed with the personal Cognos credentials.
 */
@XmlRootElement
public class RclUser extends AbstractPropertySetSupport implements IRclUser, Serializable {
    /**
     * Used only by setEncryptedCrnCredentials, to report a failed decryption.
     */
    private static final Log log = LogFactory.getLog(RclUser.class);
    private static final long serialVersionUID = 1L;
    /**
     * Persistent identifier, used by RclUserDao.selectById and by getReference; it is not part of
     * equals or hashCode, so two users with different ids can still be equal.
     */
    private Long id;
    /**
     * logon, kept as a member field in addition to the credentials object
     */
    private String logon;
    /**
     * If email is empty, when loaded, this will be filled in from cognos
     */
    private String email;
    /**
     * Cognos credentials
     */
    private CrnCredentials crnCredentials;
    /**
     * preferences for this user
     */
    private UserPreference preferences = new UserPreference();
    /**
     * organization this user belongs to
     */
    private Organization organization;
    /**
     * Lazily loaded
     */
    private transient CrnFacade crnFacade;

    /**
     * Create an RclUser
     *
     * @param aLogon          logon
     * @param aCrnCredentials credentials
     */
    public RclUser(String aLogon, CrnCredentials aCrnCredentials) {
        // Id, email and organization stay null here; preferences keep the empty UserPreference
        // from the field initializer.
        this.logon = aLogon;
        this.crnCredentials = aCrnCredentials;
    }

    /**
     * needed for JAXB bean annotation
     */
    public RclUser() {
    }

    @Override
    @XmlAttribute
    public Long getId() {
        return id;
    }

    /**
     * @param aId id number
     */
    public void setId(Long aId) {
        this.id = aId;
    }

    @Override
    @XmlAttribute
    public String getLogon() {
        return logon;
    }

    @Override
    public void setLogon(String aUserId) {
        this.logon = aUserId;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public void setEmail(String anEmail) {
        this.email = anEmail;
    }

    /**
     * XmlTransient keeps credentials out of marshalled XML; getCrnCredentialsString is excluded
     * the same way, while id and logon are written as attributes.
     */
    @XmlTransient
    @Override
    public CrnCredentials getCrnCredentials() {
        return crnCredentials;
    }

    @Override
    public void setCrnCredentials(CrnCredentials aCrnCredentials) {
        this.crnCredentials = aCrnCredentials;
    }

    /**
     * Get encrypted credentials
     *
     * @return encrypted credentials
     */
    public String getEncryptedCrnCredentials() {
        // A user without credentials yields null rather than an empty string, so callers must
        // handle null.
        if (crnCredentials == null) {
            return null;
        }

        return crnCredentials.getEncryptedCrnCredentialsString();
    }

    protected void setEncryptedCrnCredentials(String aEncryptedCredentials) {
        // A null input leaves any existing credentials untouched, unlike setCrnCredentials(null),
        // which clears them.
        if (aEncryptedCredentials == null) {
            return;
        }

        // unencrypted credentials are used as they are
        if (aEncryptedCredentials.startsWith("<credential>")) {
            // A value beginning with the literal "<credential>" tag is taken to be plain
            // credential XML and is parsed without decryption.
            setCrnCredentialsString(aEncryptedCredentials);
        }
        else {
            try {
                // Anything else is decrypted with the default TaggedEncrypter, and the plain text
                // is then parsed the same way as the unencrypted branch.
                String plainText = TaggedEncrypter.getDefaultEncrypter().decrypt(aEncryptedCredentials, false);
                setCrnCredentialsString(plainText);
            }
            catch (Exception e) {
                // Any decryption or parsing failure is logged at info level and swallowed, so the
                // user keeps whatever credentials it had before, possibly none.
                log.info("failed to decrypt credentials, perhaps the algorithm has changed?");
            }
        }

    }

    /**
     * Get credentials string
     *
     * @return credentials string
     */
    @XmlTransient
    public String getCrnCredentialsString() {
        return crnCredentials != null ? crnCredentials.getCrnCredentialsString() : null;
    }

    /**
     * Set credential string
     *
     * @param aCredentialsString credentials string
     */
    public void setCrnCredentialsString(String aCredentialsString) {
        // The customer environment decides how the string becomes a CrnCredentials object; the
        // result replaces the field even if it is null. A facade that has already been built is
        // not rebuilt.
        IRclCustomerEnvironment rclCustomerEnvironment =
                (IRclCustomerEnvironment) AbstractRclAppContext.getAppContext().getBean("rclCustomerEnvironment");
        crnCredentials = rclCustomerEnvironment.createCrnCredentialsFromString(aCredentialsString);
    }

    @Override
    @XmlTransient
    public CrnFacade getCrnFacade() {
        // Built once and then reused; calling setCrnFacade(null) or deserializing the user (the
        // field is transient) makes the next call build a new one.
        if (crnFacade == null) {
            ICognosConfigurationService cognosConfigService = (ICognosConfigurationService)
                    RclAppContext.getAppContext().getBean("cognosConfigurationService");

            ICognosRoutingAlgorithm routingAlgorithm =
                    cognosConfigService.getDefaultConfiguration().getRoutingAlgorithm();

            // The routing criteria carry the user's credentials under "user.credentials" only when
            // credentials exist; without them the algorithm routes with empty criteria.
            ICognosRoutingAlgorithmCriteria routingContext = routingAlgorithm.createCriteria();
            if (crnCredentials != null) {
                routingContext.addProperty("user.credentials", crnCredentials);
            }

            ICognosRoutingDecision routingDecision = routingAlgorithm.chooseCognosInstance(routingContext);
            // The facade uses the credentials returned by the routing decision, which are not
            // necessarily the same object as this user's crnCredentials field.
            crnFacade = new CrnFacade(routingDecision.getCrnSettings(), routingDecision.getUserCredentials());
        }
        return crnFacade;
    }

    /**
     * @param aCrnFacade crnFacade
     */
    public void setCrnFacade(CrnFacade aCrnFacade) {
        this.crnFacade = aCrnFacade;
    }

    @Override
    public Organization getOrganization() {
        return organization;
    }

    @Override
    public void setOrganization(Organization aOrganization) {
        this.organization = aOrganization;
    }

    @XmlElement
    @Override
    public UserPreference getPreferences() {
        return preferences;
    }

    /**
     * Requires preferences to be non-null, which holds unless setPreferences(null) was called.
     */
    public String getPreferencesAsXml() {
        return preferences.getUnparsedUserPreferenceXml();
    }

    @Override
    public void setPreferences(UserPreference aPreferences) {
        this.preferences = aPreferences;
    }

    /**
     * set preferences to a copy of the given preferences
     *
     * @param aPreferences preferences
     * @param aDeepCopy    not used; a copy is always made
     */
    public void setPreferences(UserPreference aPreferences, boolean aDeepCopy) {

        // A fresh UserPreference holds only the unparsed XML of the given one, so later changes to
        // aPreferences do not reach this user; aPreferences must not be null.
        this.preferences = new UserPreference();
        preferences.setUnparsedUserPreferenceXml(aPreferences.getUnparsedUserPreferenceXml());

    }

    @Override
    public String getMyFoldersPath() {
        // Appends a fixed suffix to the strategy's private root, so a root R gives "R/My Folders".
        return getRootPrivateContentFolderPath() + "/My Folders";
    }

    @Override
    public String getRootPublicContentFolderPath() {
        return getCustomerStrategy().getRootPublicContentFolderPath(this);
    }

    @Override
    public String getAllUsersContentFolderPath() {
        // Unlike the other path getters, this passes only the organization to the strategy, so
        // users of the same organization get the same path.
        return getCustomerStrategy().getAllUsersContentFolderPath(getOrganization());
    }

    @Override
    public String getRootPrivateContentFolderPath() {
        return getCustomerStrategy().getRootPrivateContentFolderPath(this);
    }

    @Override
    public String getRootPublicRerFolderPath() {
        return getCustomerStrategy().getRootPublicRerFolderPath(this);
    }

    @Override
    public String getRootPrivateRerFolderPath() {
        return getCustomerStrategy().getRootPrivateRerFolderPath(this);
    }

    protected IFolderOrganizationStrategy getCustomerStrategy() {
        // Declared protected so a subclass can supply a different strategy without touching the
        // application context.
        return (IFolderOrganizationStrategy) AbstractRclAppContext.getAppContext().getBean("customerStrategy");
    }

    @Override
    public RclUserReference getReference() {
        // The reference already holds this object, so it does not need to be resolved through the
        // DAO; its handle is null until setId has been called.
        return new RclUserReference(this.getId(), this);
    }

    @Override
    public boolean equals(Object anObject) {
        if (this == anObject) {
            return true;
        }
        if (anObject == null || !(anObject instanceof RclUser)) {
            return false;
        }

        RclUser rclUser = (RclUser) anObject;

        // Each field comparison treats two nulls as equal and null versus non-null as different;
        // preferences are read directly from the other object's field.
        if (crnCredentials != null ?
                !crnCredentials.equals(rclUser.getCrnCredentials()) : rclUser.getCrnCredentials() != null) {
            return false;
        }
        if (logon != null ? !logon.equals(rclUser.getLogon()) : rclUser.getLogon() != null) {
            return false;
        }
        if (organization != null ? !organization.equals(rclUser.getOrganization()) : rclUser.getOrganization() != null) {
            return false;
        }
        if (preferences != null ? !preferences.equals(rclUser.preferences) : rclUser.preferences != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields, each step multiplying by 29, starting from zero.
        int result = 0;
        // For example, with only logon set to a value whose hash is h, the result is 29 × 29 × 29
        // × h = 24389h, and with all four fields null it is 0.
        result = 29 * result + (logon != null ? logon.hashCode() : 0);
        result = 29 * result + (crnCredentials != null ? crnCredentials.hashCode() : 0);
        result = 29 * result + (preferences != null ? preferences.hashCode() : 0);
        result = 29 * result + (organization != null ? organization.hashCode() : 0);
        return result;
    }

    @Override
    public IPersistentProperty createProperty(String aName, String aValue, String aLabelProperty, boolean aIsRequired) {
        // The new property is linked back to this user before it is returned, so the owning user
        // is known when the property is persisted.
        RclUserProperty newProperty = new RclUserProperty(aName, aValue, aLabelProperty, aIsRequired);
        newProperty.setRclUser(this);
        return newProperty;
    }

    @Override
    public Set<AbstractProperty> getProperties() {
        // Exposes the property set kept by AbstractPropertySetSupport.
        return super.abstractGetProperties();
    }
}
