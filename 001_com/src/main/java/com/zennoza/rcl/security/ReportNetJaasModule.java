package com.zennoza.rcl.security;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.crn.CrnCredentials;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnLoginResult;
import com.zennoza.rcl.crn.CrnSettings;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.crn.DefaultCrnCredentials;

import java.security.Principal;
import compat.java.security.acl.Group;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is the Login Module for CRN.
 * 
 * It validates the username/password against the configured CRN namespace and adds
 * the user's CRN roles (or the "Expired Password User" role) to the Subject.
 * 
 */

public class ReportNetJaasModule implements LoginModule {

	public static final Log log = LogFactory.getLog(ReportNetJaasModule.class);
	
	protected String namespace;

	private CallbackHandler callbackHandler;

	private Subject subject;

	private Map sharedState;

	private Map options;
	
	private CrnSettingsAndCredentials crnSettingsAndCredentials;
	
	private CrnLoginResult crnLoginResult;
	
	private String userid;
	private String password;
	
	private boolean commitSucceeded = false;

	private Principal identity;
	
	protected String principalClassName;
	protected Principal unauthenticatedIdentity;

	@Override
	public void initialize(Subject aSubject, CallbackHandler aCallbackHandler,
			Map aSharedState, Map aOptions) {

		this.subject = aSubject;
		this.callbackHandler = aCallbackHandler;
		this.sharedState = aSharedState;
		this.options = aOptions;
		namespace = RclEnvironment.getCrnSdkNameSpace();

		// The namespace comes from the environment, not from the login options, and applies to
		// every login through this module.
		log.info("*** ReportNetJaasModule, authenticating users against ["+this.namespace +"] namespace on crn instance ["+RclEnvironment.getCrnSdkEndPoint()+"]");

		// This is null when the option is absent.
		principalClassName = (String) options.get("principalClass");

	}

	/**
	 * Phase 1
	 * Grabs the username and password from the CallbackHandler and validates them against CRN.
	 * Returns true if the login succeeded or the password has expired, otherwise
	 * a FailedLoginException is thrown.
	 * Note: commit() will be called if it returns true; otherwise abort() will be called.
	 * 
	 */
	@Override
	public boolean login() throws LoginException {

		// Returns the username first and the password second. Either may be null.
		String [] usernamePassword = getUsernameAndPassword();
		String username = usernamePassword[0];
		String thePassword = usernamePassword[1];
		// Kept for commit(), which builds the user principal from it.
		userid = username;

		//TODO : Should really check userID/pass for null
		// Create a new crnSettingsAndCredentials and then validate it
		CrnCredentials crnCredentials = new DefaultCrnCredentials(this.namespace, username, thePassword);
		// The credentials always use the configured namespace, whatever the caller supplies.
		CrnSettings crnSettings = RclEnvironment.getCrnSdkEndpointSettings();
		this.crnSettingsAndCredentials = new CrnSettingsAndCredentials(crnSettings, crnCredentials);

		// Every failure, including the FailedLoginException below and any error reaching CRN,
		// leaves as a FailedLoginException carrying the exception text.
		try {
			this.crnLoginResult = CrnFacade.isValidConnectionInfo(crnSettingsAndCredentials);
			// An expired password still passes phase 1, so the expired-password role can be
			// granted later.
			if(!this.crnLoginResult.isLoginSucceeded() && !this.crnLoginResult.isPasswordExpired()) {
				throw new FailedLoginException("Password failed or credentials expired");
			}
		} catch (Exception ae) {
			throw new FailedLoginException(ae.toString());
		}


		return true;

	}

	/**
	 * 
	 * Phase 2
	 * Update the Subject with Principals representing the authenticated user
	 */
	@Override
	public boolean commit() throws LoginException {
		log.debug("Beginning phase 2 for "+userid);
		// Returns false without touching the Subject when the CRN login did not succeed.
		if(!this.crnLoginResult.isLoginSucceeded()) {
			return false;
		}
		if(!this.crnLoginResult.isLoginSucceeded() && !this.crnLoginResult.isPasswordExpired()) {
			return false;
		}

		// Add the user Principal and roles and return true
		Set principals = subject.getPrincipals();
		identity = new SimpleUser(userid);
		principals.add(identity);
		
		// Add the authentication information as credentials
		this.subject.getPrivateCredentials().add(this.crnSettingsAndCredentials);
		this.subject.getPrivateCredentials().add(this.crnLoginResult);

		// getRoles queries CRN again. If it throws LoginException, commitSucceeded stays false.
		Group[] roles = getRoles();
		subject.getPrincipals().addAll(Arrays.asList(roles));
		// abort() reads this flag to choose between clearing state and calling logout().
		this.commitSucceeded = true;
		return true;	
	}

	/**
	 * Called if the overall authentication fails; cleans up the state saved by this module.
	 * Returns false if this module's own login did not succeed.
	 */
	@Override
	public boolean abort() throws LoginException {
		if(this.crnLoginResult == null || !this.crnLoginResult.isLoginSucceeded()) {
			return false;
		}
		if(this.crnLoginResult.isLoginSucceeded() && commitSucceeded == false) {
			// login succeeded but overall authentication failed
			userid = null;
			if(password != null) { 
				password = null; 
			}

		} else {
			// overall authentication succeeded and commit succeeded
			// but someone else's commit failed
			logout();
		}
		return true;
	}

	/**
	 * Logout the user.
	 */
	@Override
	public boolean logout() throws LoginException {

		// Only the user principal is removed. The "Roles" group and the private credentials stay
		// in the Subject.
		subject.getPrincipals().remove(identity);
		userid = null;
		if(password != null) { 
			password = null; 
		}	
		identity = null;
		return true;    
	}

	/**
	 * Hit up the CallbackHandler to give us a username/password.
	 */
	protected String[] getUsernameAndPassword() throws LoginException {

		String [] info = new String[2];
		info[0] = info[1] = null;
		if (callbackHandler == null) {
			throw new LoginException("Error: no CallbackHandler available to collect authentication information");
		}

		// "guest" is the default name offered to the handler.
		javax.security.auth.callback.NameCallback nc = new javax.security.auth.callback.NameCallback("User name: ", "guest");
		javax.security.auth.callback.PasswordCallback pc = new javax.security.auth.callback.PasswordCallback("Password: ", false);

		javax.security.auth.callback.Callback[] callbacks =  {nc, pc};
		String thePassword = null;
		String username;
		try {

			callbackHandler.handle(callbacks);
			username = nc.getName();
			char[] tmpPassword = pc.getPassword();

			if (tmpPassword != null) {
				// The password is copied before clearPassword() wipes the callback's array.
				char[] credential = new char[tmpPassword.length];
				System.arraycopy(tmpPassword, 0, credential, 0, tmpPassword.length);
				pc.clearPassword();

				// The password stays null when the handler supplied none.
				thePassword = new String(credential);
			}

		} 
		catch (java.io.IOException ioe) {
			throw new LoginException(ioe.toString());
		} 
		catch (javax.security.auth.callback.UnsupportedCallbackException uce) {
			throw new LoginException("CallbackHandler does not support: " + uce.getCallback());
		}
		info[0] = username;
		info[1] = thePassword;
		return info;
	}

	//Allows for group-based roles server-side role checking
	//When an okay is given, the user's groups appear as Principals of the Subject
	//in subject.getPrincipals
	protected Group[] getRoles()throws LoginException {
		
		Collection aclGroups = new ArrayList();
		CrnFacade crnFacade = new CrnFacade(this.crnSettingsAndCredentials);
		// Reuses an existing "Roles" group in the Subject, so repeated logins add members to the
		// same group.
		Group group = createGroup("Roles", subject.getPrincipals());
		if (crnLoginResult.isLoginSucceeded()) {
			//The user is good, let's see what is in their
			//arsenal of groups
			Collection crnGroupsAndRoleNames = crnFacade.getRoles();
			Iterator iterator = crnGroupsAndRoleNames.iterator();
			while (iterator.hasNext()) {
				try {
					// Every role name must be a String. Anything else fails the login with
					// LoginException.
					String name = (String)iterator.next();
					Principal principal = new SimpleUser(name);
					group.addMember(principal);
				}
				catch (Exception e) {
					throw new LoginException(e.toString());
				}
			}
			try {
				// Marker role for a normal login, the counterpart of "Expired Password User".
				Principal principal = new SimpleUser("NonExpired Password User");
				group.addMember(principal);
			}
			catch (Exception e) {
				throw new LoginException(e.toString());
			}
		} else if (crnLoginResult.isPasswordExpired()) {
			//the user's password has expired
			String name = "Expired Password User";
			// An expired password gets only this role, with no CRN roles.
			try {
				Principal principal = new SimpleUser(name);
				group.addMember(principal);
			}
			catch (Exception e) {
				throw new LoginException(e.toString());
			}
		}
		aclGroups.add(group);
		// The result is always a one-element array holding the group.
		return (Group[])aclGroups.toArray(new Group[aclGroups.size()]);

	}

	/**
	 * Returns the first Group named aName among the principals. If there is none, a new
	 * SimpleGroup is created and added to the set.
	 */
	protected Group createGroup(String aName, Set aPrincipals) {
		Group roles = null;
		Iterator iter = aPrincipals.iterator();

		while (iter.hasNext()) {
			Object next = iter.next();

			if (!(next instanceof Group))
				continue;

			Group grp = (Group)next;
			if (grp.getName().equals(aName)) {
				roles = grp;
				break;
			}
		}

		if (roles == null) {
			roles = new SimpleGroup(aName);
			aPrincipals.add(roles);
		}

		return roles;
	}   

}
