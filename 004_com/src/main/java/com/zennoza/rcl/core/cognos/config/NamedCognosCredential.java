package com.zennoza.rcl.core.cognos.config;

import com.zennoza.ftl.util.TaggedEncrypter;
import com.zennoza.rcl.crn.DefaultCrnCredentials;

import org.apache.commons.lang.StringUtils;

/**
 * Holds a named cognos credential consisting of a namespace that is understood by the cognos instance, the username and the
 * password.
 *
 */
public class NamedCognosCredential extends com.zennoza.rcl.crn.config.NamedCognosCredential {
	private String encryptedPassword;

	public NamedCognosCredential()
	{
	}

	public NamedCognosCredential(String aName, String aNamespace, String aUserName, String aPassword) {
		super(aName, aNamespace, aUserName, aPassword);		
	}	

    public NamedCognosCredential(String aName, DefaultCrnCredentials aDefaultCrnCredentials) {
		super(aName, aDefaultCrnCredentials);	
	}


	public String getName() {
		return super.getName();
	}

	public String getNamespace()
	{
		return super.getNamespace();
	}

	public String getUserName()
	{
		return super.getUserName();
	}


	/**
	 * GET only the encrypted password
	 * @return String
	 */
	public String getEncryptedPassword()
	{
		if (StringUtils.isEmpty(encryptedPassword)) {
			updatePasswordEncryption();
		}

		return encryptedPassword;
	}

	/**
	 * SET only the encrypted password.
	 * @param anEncryptedPassword String
	 */
	public void setEncryptedPassword(String anEncryptedPassword)
	{
		//check if it was encrypted or not
		String plainText;
		if (anEncryptedPassword.startsWith("encrypted:"))
		{
			plainText = TaggedEncrypter.getDefaultEncrypter().decrypt(anEncryptedPassword, false);
		}
		else if (anEncryptedPassword.startsWith("unencrypted:"))
		{
			plainText = StringUtils.substringAfter(anEncryptedPassword, "unencrypted:");
		}
		else
		{
			plainText= anEncryptedPassword;
		}


		setPassword(plainText);
		encryptedPassword = anEncryptedPassword;
	}


	/**
	 * Encrypt the field if encryption has been updated or if it is null.
	 *
	 */
	public void updatePasswordEncryption()
	{
		setEncryptedPassword(TaggedEncrypter.getDefaultEncrypter().encrypt(getPassword(), true));
	}

	/**
	 * Compares by value: the inherited fields and the encrypted password must be equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		NamedCognosCredential that = (NamedCognosCredential) o;

		if (encryptedPassword != null ? !encryptedPassword.equals(that.encryptedPassword) : that.encryptedPassword != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (encryptedPassword != null ? encryptedPassword.hashCode() : 0);
		return result;
	}
}
