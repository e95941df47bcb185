/*
 * Holds an authenticated user's identity for Spring Security: CRN settings and credentials, the
 * CRN login result, granted authorities, capability names, and an optional user reference and
 * session context. createInstance is the usual entry point. It may validate the credentials
 * through CrnFacade, then turns CRN roles into authorities (or one expired-password authority),
 * asks the capabilityService bean for matching capabilities, and builds the instance.
 * installAsCurrentThreadIdentity puts the instance into the SecurityContextHolder as a token's
 * principal. The static getCurrentThread methods read it back from there, so they yield null or
 * fallbacks until it is installed or after clearCurrentThreadIdentity.
 */
package com.zennoza.rcl.security;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.crn.CrnCredentials;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnLoginResult;
import com.zennoza.rcl.crn.CrnSettings;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.crn.StandardCrnCredentials;
import com.zennoza.rcl.crn.config.CognosInstanceReference;
import com.zennoza.rcl.crn.config.ICognosInstance;
import com.zennoza.rcl.security.dao.RclUserReference;
import com.zennoza.rcl.service.RclLocaleCache;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * User credential encapsulation class
 */
public class RclAuthentication implements UserDetails, Serializable {
	private static final Log log = LogFactory.getLog(RclAuthentication.class);

	/**
	 * Returned as the credentials, and also the source of the fallback username and of the
	 * password.
	 */
	private CrnSettingsAndCredentials crnSettingsAndCredentials;
	private CrnLoginResult crnLoginResult;

	/**
	 * Set after construction via setRclUser or setRclUserRef; when present it takes precedence for
	 * the passport id and takes part in equals and hashCode.
	 */
	private RclUserReference rclUserRef;

	private CognosInstanceReference cognosInstanceRef;
	private RclSessionContext rclSessionContext;

    /**
     * When non-null, overrides the name taken from the CRN credentials.
     */
    private String username;
	/**
	 * Holds capability system names as strings, not RclCapability objects, so hasCapability
	 * matches by name.
	 */
	private Set rclCapabailityNames;
	/**
	 * Stored as given without copying; role checks compare SimpleGrantedAuthority values by role
	 * string.
	 */
	private Collection<GrantedAuthority> grantedAuthorities;

    public RclAuthentication(Collection<GrantedAuthority> authorities,
                                                 Set aRclCapabilities,
                                                 CrnSettingsAndCredentials aCrnSettingsAndCredentials,
                                                 CrnLoginResult aCrnLoginResult,
                                                 RclSessionContext aSessionContext) {

	    this.grantedAuthorities = authorities;
	    this.crnSettingsAndCredentials = aCrnSettingsAndCredentials;
	    this.crnLoginResult = aCrnLoginResult;
	    this.rclSessionContext = aSessionContext;

	    // Names are derived once here, so later changes to the capability objects are not
	    // reflected in this instance.
	    setCapabilities(aRclCapabilities);
    }

    /**
     * Fills a fresh set with the system name of each element via
     * RclCapability.SYSTEM_NAME_TRANSFORMER, so every element must be an RclCapability, and the
     * argument must be non-null because size() is called first. Two capabilities with the same
     * system name leave a single entry.
     */
    private void setCapabilities(Set aRclCapabilities) {
	    this.rclCapabailityNames = new HashSet(aRclCapabilities.size());
	    CollectionUtils.collect(
                    aRclCapabilities,
                    RclCapability.SYSTEM_NAME_TRANSFORMER,
                    rclCapabailityNames);
    }

    /**
     * Returns the CRN settings and credentials used to log this user in to CRN.
     */
    public Object getCredentials() {
        return crnSettingsAndCredentials;
    }

    public void setCognosInstanceRef(CognosInstanceReference aCognosInstanceRef) {
        this.cognosInstanceRef = aCognosInstanceRef;
    }

    /**
     * Resolves the reference on each call; null while no instance reference has been set.
     */
    public ICognosInstance getCognosInstance() {
        return cognosInstanceRef != null ? cognosInstanceRef.getResolvedObject() : null;
    }

    public CrnSettingsAndCredentials getCrnSettingsAndCredentials() {
        return crnSettingsAndCredentials;
    }

	/**
	 * Prefers the resolved user's own CrnFacade when a user reference is set, otherwise builds a
	 * new CrnFacade from the stored settings and credentials; null when neither is available.
	 */
	public String getCrnCamPassportId() {
		String camPassportId;

		if (rclUserRef != null) {
			camPassportId = rclUserRef.getResolvedObject().getCrnFacade().getCamPassportId();
		} else if (crnSettingsAndCredentials != null) {
			camPassportId = new CrnFacade(crnSettingsAndCredentials).getCamPassportId();
		} else {
			camPassportId = null;
		}

		return camPassportId;
	}

	public CrnLoginResult getCrnLoginResult() {
		return crnLoginResult;
	}

    /**
     * Wraps the name in a SimpleGrantedAuthority so contains() matches by role string; e.g. a CRN
     * role "Authors" added in createInstance makes isMemberOfRole("Authors") true. Null names give
     * false before the lookup.
     */
    public boolean isMemberOfRole(String aRoleName) {
        if (aRoleName == null) {
            return false;
        }

        return grantedAuthorities.contains(new SimpleGrantedAuthority(aRoleName));
    }

    /**
     * True as soon as any name matches; an empty array gives false, and null entries count as
     * non-members.
     */
    public boolean isMemberOfRole(String[] aRoleNames) {

        for (int i = 0; i < aRoleNames.length; i++) {
            String eachRoleName = aRoleNames[i];
            if (isMemberOfRole(eachRoleName)) {
               return true;
            }
        }
        return false;
    }

	/**
	 * Compares against the system names collected at construction; a null name gives false.
	 */
	public boolean hasCapability(String aCapabilityName) {
		if (aCapabilityName == null) {
			return false;
		}

		return rclCapabailityNames.contains(aCapabilityName);
	}

	/**
	 * Embeds the credentials object's own toString; this text appears in the debug logs of
	 * installAsCurrentThreadIdentity and createInstance.
	 */
	public String toString() {
		return "RclAuthentication{" +
				"crnSettingsAndCredentials=" + crnSettingsAndCredentials +
				", rclUserRef=" + rclUserRef +
				", rclSessionContext=" + (rclSessionContext != null ? rclSessionContext.toString(): "null") +
				"}";
	}

    /**
     * Handle of the user reference, or null until a user is set.
     */
    public Long getRclUserId() {
        return rclUserRef != null ? rclUserRef.getHandle() : null;
    }

    public IRclUser getRclUser() {
        return rclUserRef != null ? rclUserRef.getResolvedObject() : null;
    }

	/**
	 * Keeps only the user's reference, cast to RclUserReference, and getRclUser resolves it again
	 * on each call; null clears it.
	 */
	public void setRclUser(IRclUser aRclUser) {
        this.rclUserRef = aRclUser != null ? (RclUserReference)aRclUser.getReference() : null;
	}

    /**
     * Sets the user reference directly.
     * @param aRef the reference
     */
    protected void setRclUserRef(RclUserReference aRef) {
        this.rclUserRef = aRef;
    }

    public RclSessionContext getRclSessionContext() {
        return rclSessionContext;
    }

    public void setRclSessionContext(RclSessionContext aRclSessionContext) {
        this.rclSessionContext = aRclSessionContext;
    }

    /**
     * Installs this instance as the identity of the current thread by way of
     * a <code>SecurityContextHolder</code>.
     */
    public void installAsCurrentThreadIdentity() {
        log.debug("setting authentication for current thread to [" + this + "]");

    	// The instance itself becomes the principal, which getCurrentThreadIdentity casts back to
    	// RclAuthentication.
    	Authentication authentication = new UsernamePasswordAuthenticationToken(this, getCredentials());
       	SecurityContextHolder.getContext().setAuthentication(authentication);
    }

    /**
     * Returns the RclAuthentication for the current thread.
     * This method should never be called before installAsCurrentThreadIdentity,
     * if it is it will return null.
     */
    public static RclAuthentication getCurrentThreadIdentity() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

        if(authentication == null){
            log.debug("no RclAuthentication associated with current thread");
        }

        return authentication != null ? (RclAuthentication)authentication.getPrincipal() : null;
    }

	/**
	 * Falls back to the literal "unknown" when no identity is installed on this thread.
	 */
	public static String getCurrentThreadUsername() {
		RclAuthentication authentication = getCurrentThreadIdentity();
		return authentication != null ? authentication.getUsername() : "unknown";
	}

    /**
     * Uses the current identity's session locale; if there is no identity or no session context,
     * it uses the system default from RclLocaleCache.
     */
    public static RclLocale getCurrentThreadLocale() {
        RclAuthentication rclAuthentication = RclAuthentication.getCurrentThreadIdentity();
        RclSessionContext rclSessionContext = rclAuthentication != null ? rclAuthentication.getRclSessionContext() : null;
        return rclSessionContext != null ? rclSessionContext.getRclLocale() : RclLocaleCache.getSystemDefaultLocale();
    }

    /**
     * Clears an RclAuthentication from the current thread.
     */
    public static void clearCurrentThreadIdentity() {
        log.debug("clearing authentication for current thread");
        // Clears the whole security context of the thread, not only this authentication.
        SecurityContextHolder.clearContext();
    }

    /**
     * Creates a new instance.
     */
	public static RclAuthentication createInstance(CrnSettings aCrnSettings,
                                                      CrnCredentials aCrnCredentials,
                                                      RclSessionContext aSessionContext,
                                                      boolean aValidateCredentials) {

        CrnSettingsAndCredentials settingsAndCredentials = new CrnSettingsAndCredentials(aCrnSettings,
                                                                                         aCrnCredentials);

        CrnLoginResult loginResult;

        // With validation off, a synthetic successful result is used and CRN is not asked to check
        // the login; roles are still fetched from CRN below.
        if (aValidateCredentials) {
            loginResult = CrnFacade.isValidConnectionInfo(settingsAndCredentials);
        } else {
            loginResult = new CrnLoginResult();
            loginResult.setLoginSucceeded();
        }

        // An expired password passes this check, and the user then gets only the
        // EXPIRED_PASSWORD_USER authority below; any other failed login throws
        // BadCredentialsException.
        if (!loginResult.isLoginSucceeded() && !loginResult.isPasswordExpired()) {
            throw new BadCredentialsException("Invalid Credentials");
        }


        CrnFacade crnFacade = new CrnFacade(settingsAndCredentials);
        Collection<GrantedAuthority> grantedAuthorities = new HashSet<GrantedAuthority>();
        // Each CRN role or group name becomes one authority, and the HashSet drops duplicate
        // names.
        if(!loginResult.isPasswordExpired()) {
		    List<String> crnRolesAndGroups = crnFacade.getRoles();
		    for (String securityAsset : crnRolesAndGroups) {
			    grantedAuthorities.add(new SimpleGrantedAuthority(securityAsset));
		    }
        } else {
            grantedAuthorities.add(new SimpleGrantedAuthority("EXPIRED_PASSWORD_USER"));
        }
    		
    	// Looked up by bean name in the global application context on every call, so that context
    	// must be initialised before createInstance runs.
    	ICapabilityService capabilityService = 
    		(ICapabilityService)AbstractRclAppContext.getAppContext().getBean("capabilityService");
        // Resolve the capabilities granted to these authorities
        Set rclCapabilities = capabilityService.getCapabilitiesForAuthorities(grantedAuthorities);
        
        RclAuthentication rclAuthentication = new RclAuthentication(grantedAuthorities,
                                                                         rclCapabilities,
                                                                         settingsAndCredentials,
                                                                         loginResult,
														                 aSessionContext);
        log.debug("returning RclAuthentication [" + rclAuthentication + "]");

        return rclAuthentication;
	}

    /**
     * Compares only the login result, settings and credentials, and user reference; authorities,
     * capabilities, session context and username are ignored. The getClass() check makes a
     * subclass instance unequal to a base instance.
     */
    public boolean equals(Object anObject) {
        if (this == anObject) {
				return true;
		}
		
		if ((anObject == null) || getClass() != anObject.getClass()) {
			return false;
		}

		final RclAuthentication that = (RclAuthentication) anObject;

		if (crnLoginResult != null ? !crnLoginResult.equals(that.crnLoginResult) : that.crnLoginResult != null) {
			return false;
		}
		if (crnSettingsAndCredentials != null ? !crnSettingsAndCredentials.equals(that.crnSettingsAndCredentials) : that.crnSettingsAndCredentials != null) {
			return false;
		}
		if (rclUserRef != null ? !rclUserRef.equals(that.rclUserRef) : that.rclUserRef != null) {
			return false;
		}

		return true;
    }

    /**
     * Combines the same three fields as equals so equal instances hash alike; with all three null
     * the result is 0.
     */
    public int hashCode() {
        int result = 0;
        result = 29 * result + (crnSettingsAndCredentials != null ? crnSettingsAndCredentials.hashCode() : 0);
        result = 29 * result + (crnLoginResult != null ? crnLoginResult.hashCode() : 0);
        result = 29 * result + (rclUserRef != null ? rclUserRef.hashCode() : 0);
        return result;
    }
    
    /*==== Spring Security User Stuff ===*/
    
	public Collection<? extends GrantedAuthority> getAuthorities() {
		return this.grantedAuthorities;
	}

	/**
	 * Returns an empty string, not null, when the credentials are not StandardCrnCredentials.
	 */
	public String getPassword() {
        String password = "";
        // Only standard credentials carry a password.
        if( crnSettingsAndCredentials.getCrnCredentials() instanceof StandardCrnCredentials ){
        	StandardCrnCredentials creds = (StandardCrnCredentials)crnSettingsAndCredentials.getCrnCredentials();
            password = creds.getPassword();
        }
		return password;
	}	

	/**
	 * A name set through setUsername wins; otherwise the username from the CRN credentials is
	 * returned.
	 */
	public String getUsername() {
		return username != null ? username : crnSettingsAndCredentials.getCrnCredentials().getUsername();
	}

	public void setUsername(String aUsername) {
		username = aUsername;
	}

	/**
	 * All four account-state flags return true, so checks based on them always pass and validity
	 * rests on the CRN login in createInstance.
	 */
	public boolean isAccountNonExpired() {
		return true;
	}

	public boolean isAccountNonLocked() {
		return true;
	}

	public boolean isCredentialsNonExpired() {
		return true;
	}

	public boolean isEnabled() {
		return true;
	}

}
