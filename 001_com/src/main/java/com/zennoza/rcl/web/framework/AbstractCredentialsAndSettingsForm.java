package com.zennoza.rcl.web.framework;

import com.zennoza.rcl.crn.CrnSettings;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.crn.DefaultCrnCredentials;
import com.zennoza.rcl.security.RclAuthentication;

import javax.servlet.ServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionMapping;

/**
 * Provides common shared bean definition to contain Cognos CRN authentication details, either taken from the current session's settings and credentials,
 * or supplied by a user to contain modified or remote Cognos authentication details.
 */
public class AbstractCredentialsAndSettingsForm extends AbstractRclForm {
	private static final Log log = LogFactory.getLog(AbstractCredentialsAndSettingsForm.class);

	/**
	 * Cognos CRN end point URL
	 */
	private String crnEndPoint;
	/**
	 * Cognos CRN gateway URL, always used in conjunction with crnEndPoint. If none is provided, the end point is used as the gateway as well.
	 */
	private String crnGateway;
	/**
	 * Cognos CRN namespace under which the given userId and password are valid
	 */
	private String crnNameSpace;
	/**
	 * Cognos CRN user id for the given namespace and password
	 */
	private String crnUserId;
	/**
	 * Cognos CRN password for the given namespace and userId
	 */
	private String crnPassword;
	/**
	 * Cognos CRN namespace, userId and password all encrypted in a single string form
	 */
	private String encryptedCredentials;

	@Override
	public void reset(ActionMapping aMapping, ServletRequest aRequest) {
		super.reset(aMapping, aRequest);
		crnEndPoint = null;
		crnGateway = null;
		crnNameSpace = null;
		crnUserId = null;
		crnPassword = null;
		encryptedCredentials = null;
	}

	public String getCrnEndPoint() {
		return crnEndPoint;
	}

	public void setCrnEndPoint(String aCrnEndPoint) {
		crnEndPoint = aCrnEndPoint;
	}

	public String getCrnGateway() {
		return crnGateway;
	}

	public void setCrnGateway(String aCrnGateway) {
		this.crnGateway = aCrnGateway;
	}

	public String getCrnNameSpace() {
		return crnNameSpace;
	}

	public void setCrnNameSpace(String aCrnNameSpace) {
		crnNameSpace = aCrnNameSpace;
	}

	public String getCrnUserId() {
		return crnUserId;
	}

	public void setCrnUserId(String aCrnUserId) {
		crnUserId = aCrnUserId;
	}

	public String getCrnPassword() {
		return crnPassword;
	}

	public void setCrnPassword(String aCrnPassword) {
		crnPassword = aCrnPassword;
	}

	public String getEncryptedCredentials() {
		return encryptedCredentials;
	}

	public void setEncryptedCredentials(String aEncryptedCredentials) {
		encryptedCredentials = aEncryptedCredentials;
	}

	/**
	 * Returns a cognos end point and credentials based on the currently set values in this form, or if no values are set then using the settings and credentials already held in memory
	 * 
	 * @return the cognos end point and credentials based on the currently set values in this form, or if no values are set then using the settings and credentials already held in memory
	 */
	public CrnSettingsAndCredentials getCrnSettingsAndCredentials() {
		CrnSettingsAndCredentials crnSettingsAndCredentials = null;
		if (crnEndPoint != null) {
			if (crnGateway == null) {
				log.warn("no crnGateway parameter was supplied, defaulting to use the dispatcher endpoint for this");
				crnGateway = crnEndPoint;
			}
			if (encryptedCredentials != null) {
				log.debug("using supplied settings and credentials (encrypted)");
				crnSettingsAndCredentials = new CrnSettingsAndCredentials(CrnSettings.createFromUrlString(crnEndPoint, crnGateway), DefaultCrnCredentials.createFromEncryptedCredentialsString(encryptedCredentials));
			} else if (crnNameSpace != null && crnUserId != null && crnPassword != null) {
				log.debug("using supplied settings and credentials");
				crnSettingsAndCredentials = new CrnSettingsAndCredentials(CrnSettings.createFromUrlString(crnEndPoint, crnGateway), new DefaultCrnCredentials(crnNameSpace, crnUserId, crnPassword));
			}
		}
		// If we could not create from supplied settings, work from the current settings and credentials
		if (crnSettingsAndCredentials == null) {
			log.debug("using current session's settings and credentials");
			crnSettingsAndCredentials = RclAuthentication.getCurrentThreadIdentity().getCrnSettingsAndCredentials();
		}
		return crnSettingsAndCredentials;
	}

	@Override
	public boolean equals(Object anObject) {
		if (this == anObject) {
			return true;
		}
		if (anObject == null || getClass() != anObject.getClass()) {
			return false;
		}
		AbstractCredentialsAndSettingsForm that = (AbstractCredentialsAndSettingsForm) anObject;
		if (crnEndPoint != null ? !crnEndPoint.equals(that.crnEndPoint) : that.crnEndPoint != null) {
			return false;
		}
		if (crnNameSpace != null ? !crnNameSpace.equals(that.crnNameSpace) : that.crnNameSpace != null) {
			return false;
		}
		if (crnPassword != null ? !crnPassword.equals(that.crnPassword) : that.crnPassword != null) {
			return false;
		}
		if (crnUserId != null ? !crnUserId.equals(that.crnUserId) : that.crnUserId != null) {
			return false;
		}
		if (encryptedCredentials != null ? !encryptedCredentials.equals(that.encryptedCredentials) : that.encryptedCredentials != null) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = crnEndPoint != null ? crnEndPoint.hashCode() : 0;
		result = 31 * result + (crnNameSpace != null ? crnNameSpace.hashCode() : 0);
		result = 31 * result + (crnUserId != null ? crnUserId.hashCode() : 0);
		result = 31 * result + (crnPassword != null ? crnPassword.hashCode() : 0);
		result = 31 * result + (encryptedCredentials != null ? encryptedCredentials.hashCode() : 0);
		return result;
	}
}
