/*
 * Answers WSS4J password callbacks by checking the caller against a Cognos instance and, on
 * success, installing an RclAuthentication as the current thread's identity. For each callback,
 * handle first resolves CRN settings from the first instance configured for application
 * authentication, then branches on usage. Usage 5 checks the password the caller sent. The
 * username-token usage checks the password stored for the user and hands it back to the callback.
 * Both paths go through adfAuthenticate, which validates the login and saves the user through the
 * injected IUserService, so setRclUserService must be called before handle.
 */
package com.zennoza.rcl.wssecurity;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.crn.CamPassportCrnCredentials;
import com.zennoza.rcl.crn.CrnCredentials;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnLoginResult;
import com.zennoza.rcl.crn.CrnSettings;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.crn.DefaultCrnCredentials;
import com.zennoza.rcl.crn.StandardCrnCredentials;
import com.zennoza.rcl.crn.config.ICognosConfigurationService;
import com.zennoza.rcl.crn.config.ICognosInstance;
import com.zennoza.rcl.crn.config.ICognosRoutingAlgorithm;
import com.zennoza.rcl.crn.config.ICognosRoutingDecision;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.service.IUserService;
import com.zennoza.rcl.service.RclLocaleCache;
import com.zennoza.rcl.service.results.UserResult;

import java.io.IOException;
import java.util.Set;
import java.util.TimeZone;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wss4j.common.ext.WSPasswordCallback;

public class PasswordCallback implements CallbackHandler {
	public static final Log log = LogFactory.getLog(PasswordCallback.class);

	private IUserService rclUserService;

	@Override
	public void handle(Callback[] aCallbacks) throws IOException, UnsupportedCallbackException {
		for (Callback callback : aCallbacks) {
			WSPasswordCallback pc = (WSPasswordCallback) callback;
			String userName = pc.getIdentifier();
			log.debug("callback for " + pc.getIdentifier() + " of type " + pc.getType());

			ICognosConfigurationService cognosConfigurationService = (ICognosConfigurationService) AbstractRclAppContext.getAppContext().getBean("cognosConfigurationService");
			ICognosRoutingAlgorithm routingAlgorithm = cognosConfigurationService.getDefaultConfiguration().getRoutingAlgorithm();
			routingAlgorithm.chooseCognosInstance(routingAlgorithm.createCriteria(
					"isForApplicationAuthentication", Boolean.TRUE));
			//get instances for application authentication
			Set<ICognosInstance> cognosInstancesForAuthentication = cognosConfigurationService.getDefaultConfiguration().getCognosInstancesForApplicationAuthentication();
			// This check comes before the usage switch, so even usage 3 and unsupported usages
			// fail with RuntimeException when the set is empty.
			if (cognosInstancesForAuthentication.size() == 0) {
				throw new RuntimeException("There are no online Cognos instances to authenticate against.");
			}
			// The first element of the set is used; a Set gives no iteration order, so which
			// instance is chosen among several candidates depends on the set implementation.
			ICognosInstance cognosInstance = cognosInstancesForAuthentication.iterator().next();
			ICognosRoutingDecision preferredEndpoints = cognosInstance.getPreferredEndpoints();
			CrnSettings crnSettings = preferredEndpoints.getCrnSettings();

			// Every authenticated thread gets the system default locale and the JVM default time
			// zone, not anything taken from the caller.
			RclSessionContext sessionContext = new RclSessionContext(RclLocaleCache.getSystemDefaultLocale(), TimeZone
					.getDefault());
			switch (pc.getUsage()) {
			case 3: {
				break;
			}

			case 5: {

				// Only an existing user is accepted; a failed lookup ends the batch with
				// IOException.
				UserResult fetchUserResult = rclUserService.getUser(pc.getIdentifier());
				if (fetchUserResult.failed()) {
					throw new IOException("Unable to find user with id: " + userName);
				}
				//authenticate against CRN using the crn credentials
				CrnCredentials storedUserCredentials = fetchUserResult.getUser().getCrnCredentials();  //keyed off the user name stored in the database
				//use namespace stored in crn credentials even if different than ns given to ws-security
				//override the password with the one that was given to ws-security
				CrnCredentials wsSuppliedCredentials = new DefaultCrnCredentials(storedUserCredentials.getNamespace(), pc.getIdentifier(), pc
						.getPassword());

				adfAuthenticate(new CrnSettingsAndCredentials(crnSettings, wsSuppliedCredentials)); //will throw exception if unable to log in

				// The identity is built from the same caller-supplied credentials that just passed
				// the login, and is reached only if adfAuthenticate returned without throwing.
				RclAuthentication auth = RclAuthentication.createInstance(crnSettings, wsSuppliedCredentials, sessionContext, true);
				auth.installAsCurrentThreadIdentity();
				auth.setRclUser(fetchUserResult.getUser());
				break;
			}

			case WSPasswordCallback.USERNAME_TOKEN: {
				log.warn("it is not recommended to use PasswordDigest.  Instead send the cleartext password that can be decyphered.  New users cannot be established");

				UserResult fetchUserResult = rclUserService.getUser(pc.getIdentifier());
				if (fetchUserResult.failed()) {
					throw new IOException("PW_DIGEST only supported for existing users.  No user found with id " + pc.getIdentifier());
				}
				CrnCredentials storedUserCredentials = fetchUserResult.getUser().getCrnCredentials();
				//will throw exception if unable to log in
				String password = adfAuthenticate(new CrnSettingsAndCredentials(crnSettings, storedUserCredentials));
				pc.setPassword(password);
				RclAuthentication auth;
				auth = RclAuthentication.createInstance(crnSettings, storedUserCredentials, sessionContext, true);
				auth.installAsCurrentThreadIdentity();
				auth.setRclUser(fetchUserResult.getUser());
				break;
			}

			default: {
				throw new UnsupportedCallbackException(callback);
			}
			}
		}
	}

	/**
	 * Authenticates against Cognos, saves the user and returns the password of standard credentials.
	 */
	public String adfAuthenticate(CrnSettingsAndCredentials aSettingsAndCredentials) throws IOException {

		String password = "";
		CrnLoginResult crnLoginResult = CrnFacade.isValidConnectionInfo(aSettingsAndCredentials);
		// Login proceeds both when it succeeded and when Cognos reports an expired password; any
		// other result throws IOException carrying the result's text.
		if (!crnLoginResult.isLoginSucceeded() && !crnLoginResult.isPasswordExpired()) {
			throw new IOException(crnLoginResult.toString());
		}

		new CrnFacade(aSettingsAndCredentials);

		// The returned password is taken only from StandardCrnCredentials; CamPassport credentials
		// throw before the user is saved.
		if (aSettingsAndCredentials.getCrnCredentials() instanceof StandardCrnCredentials) {
			StandardCrnCredentials standardCredentials = (StandardCrnCredentials) aSettingsAndCredentials.getCrnCredentials();
			password = standardCredentials.getPassword();
		} else if (aSettingsAndCredentials.getCrnCredentials() instanceof CamPassportCrnCredentials) {
			throw new RuntimeException("CamPassport not implemented as a credential");
		}
		// Runs after login validation, so a user is saved only for credentials Cognos accepted or
		// reported as expired.
		rclUserService.checkAndSaveUser(aSettingsAndCredentials, null);
		return password;
	}

	public IUserService getRclUserService() {
		return rclUserService;
	}

	public void setRclUserService(IUserService aUserService) {
		rclUserService = aUserService;
	}
}
