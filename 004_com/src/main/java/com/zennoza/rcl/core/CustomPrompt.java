package com.zennoza.rcl.core;

import com.zennoza.rcl.base.AbstractEntity;
import com.zennoza.rcl.base.IChangesTrackedByAuditEvents;
import com.zennoza.rcl.core.xml.CustomPromptXmlParser;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.service.RclLocaleCache;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.Validate;

/**
 * Models the use of a prompt screen which is used to present a prompt screen
 * which is separate from a report's own parameters.
 */
@XmlRootElement
public class CustomPrompt extends AbstractEntity implements IChangesTrackedByAuditEvents,
		Serializable
{

	private static final long serialVersionUID = 1L;

	private Long id;
	private MLString mlName = new MLString();
	private MLString mlDescription = new MLString();
	private MLString mlTitle = new MLString();
	private String actionPath;
	private String promptSpecXml;

	public CustomPrompt()
	{
	}

	/**
	 * The description starts as an empty MLString.
	 */
	public CustomPrompt(MLString aName, String aActionPath)
	{
		this(aName, new MLString(), aActionPath);
	}


	public CustomPrompt(MLString aName, MLString aDescription, String aActionPath)
	{
		this(aName, aDescription, aActionPath, null);
	}

	/**
	 * With no creating user, the creation is recorded with a null logon.
	 */
	public CustomPrompt(MLString aName, MLString aDescription,
			String aActionPath, IRclUser aCreatedByUser)
	{
		setMlName(aName);
		setMlDescription(aDescription);
		actionPath = aActionPath;
		markAsCreated((aCreatedByUser != null ? aCreatedByUser.getLogon() : null));
		setDefaults();
	}

	/**
	 * Name and description are stored only under aRclLocale.
	 */
	public CustomPrompt(String aName, String aDescription,
			String aActionPath, IRclUser aCreatedByUser, RclLocale aRclLocale)
	{
		setName(aName, aRclLocale);
		setDescription(aDescription, aRclLocale);
		actionPath = aActionPath;
		markAsCreated((aCreatedByUser != null ? aCreatedByUser.getLogon() : null));
		setDefaults();
	}

	private void setDefaults()
	{
		if (mlTitle.getValues().isEmpty())
		{
			mlTitle.setValues(mlName.getValues());
		}
	}

	@XmlAttribute
	public Long getId()
	{
		return id;
	}

	public void setId(Long aId)
	{
		id = aId;
	}

	public MLString getMlDescription()
	{
		return mlDescription;
	}

	/**
	 * A bit of a trick to avoid creating another MLString instance, this one
	 * copies the values into the existing one.
	 */
	public void setMlDescription(MLString aMlDescription)
	{
		// aMlDescription must not be null, since its values are read straight away.
		mlDescription.setValues(aMlDescription.getValues());
	}

	/**
	 * Returns a reference of the MLString field that is used internally. For
	 * hibernate mappings.
	 */
	protected MLString getMlDescriptionRef()
	{
		return mlDescription;
	}

	/**
	 * Sets a reference of the MLString field that is used internally. For
	 * hibernate mappings.
	 */
	public void setMlDescriptionRef(MLString aMlDescription)
	{
		mlDescription = aMlDescription;
	}

	public String getDescription(RclLocale aRclLocale)
	{
		return getStringValueFromMLString(mlDescription, aRclLocale);
	}

	public void setDescription(String aDescription, RclLocale aRclLocale)
	{
		mlDescription.addOrUpdateMLStringValue(aDescription, aRclLocale);
	}

	public MLString getMlName()
	{
		return mlName;
	}

	/**
	 * A bit of a trick to avoid creating another MLString instance, this one
	 * copies the values into the existing one.
	 */
	public void setMlName(MLString aMlName)
	{
		// aMlName must not be null, since its values are read straight away.
		mlName.setValues(aMlName.getValues());
	}

	/**
	 * Sets a reference of the MLString field that is used internally. For
	 * hibernate mappings.
	 */
	public void setMlNameRef(MLString aMlName)
	{
		mlName = aMlName;
	}

	protected MLString getMlNameRef()
	{
		return mlName;
	}

	public String getName(RclLocale aRclLocale)
	{
		return getStringValueFromMLString(mlName, aRclLocale);
	}

	public void setName(String aName, RclLocale aRclLocale)
	{
		mlName.addOrUpdateMLStringValue(aName, aRclLocale);
	}

	@XmlAttribute
	public String getActionPath()
	{
		return actionPath;
	}

	public void setActionPath(String aActionPath)
	{
		actionPath = aActionPath;
	}


	public MLString getMlTitle()
	{
		return mlTitle;
	}

	/**
	 * A bit of a trick to avoid creating another MLString instance, this one
	 * copies the values into the existing one.
	 */
	public void setMlTitle(MLString aTitle)
	{
		// aTitle must not be null, since its values are read straight away.
		mlTitle.setValues(aTitle.getValues());
	}

	/**
	 * Returns a reference of the MLString field that is used internally. For
	 * hibernate mappings.
	 */
	protected MLString getMlTitleRef()
	{
		return mlTitle;
	}

	/**
	 * Sets a reference of the MLString field that is used internally. For
	 * hibernate mappings.
	 */
	public void setMlTitleRef(MLString aTitle)
	{
		mlTitle = aTitle;
	}

	public String getTitle(RclLocale aRclLocale)
	{
		return getStringValueFromMLString(mlTitle, aRclLocale);
	}

	public void setTitle(String aTitle, RclLocale aRclLocale)
	{
		mlTitle.addOrUpdateMLStringValue(aTitle, aRclLocale);
	}


	/**
	 * Lookup order is the exact locale, then its parent language when it has one with a different
	 * id, then the system default locale, then any value held. A null locale throws
	 * RuntimeException.
	 */
	private String getStringValueFromMLString(MLString aMlString, RclLocale aRclLocale)
	{
		if (aRclLocale == null)
			throw new RuntimeException("locale is null");
		MLStringValue value = aMlString.getMLStringValue(aRclLocale);
		if (value == null)
		{
			if(aRclLocale.getParentLanguage()!=null && aRclLocale.getId()!=aRclLocale.getParentLanguage().getId())
				value = aMlString.getMLStringValue(aRclLocale.getParentLanguage());
			if (value == null)
			{
				value = aMlString.getMLStringValue(RclLocaleCache.getSystemDefaultLocale());
				if (value == null)
				{
					value = aMlString.getAnyMLStringValue();
				}
			}
		}
		return value.getValue();
	}

	@XmlElement
	public String getPromptSpecXml()
	{
		return promptSpecXml;
	}

	public void setPromptSpecXml(String aPromptSpecXml)
	{
		promptSpecXml = aPromptSpecXml;
	}

	/**
	 * True for any non-null spec, including an empty string. generatePromptScreen rejects an empty
	 * one as well as null.
	 */
	public boolean isUsePromptSpec()
	{
		return (promptSpecXml != null);
	}
	
	public GeneratedPromptScreen generatePromptScreen(CrnFacade aFacade) {
		// Validate.notEmpty throws IllegalArgumentException when the spec is null or empty.
		Validate.notEmpty(promptSpecXml, "generatePromptScreen() is only valid if there is a prompt spec saved.");
		return new CustomPromptXmlParser(aFacade).parse(promptSpecXml);
	}

	/**
	 * Needs an assigned id; with a null id, longValue() throws NullPointerException.
	 */
	public String getAuditObjectId()
	{
		return Long.toString(getId().longValue());
	}


	/**
	 * The audit name uses the system default locale whatever the current user's locale.
	 */
	public String getAuditObjectName()
	{
		return getName(RclLocaleCache.getSystemDefaultLocale());
	}

	public String getAuditObjectValue()
	{
		return getActionPath();
	}

	public boolean isSupportsGetAuditObjectValue()
	{
		return true;
	}

	/**
	 * Compares the action path and the three MLStrings, plus whatever super.equals checks. id and
	 * promptSpecXml are not compared here, so prompts differing only in their spec are equal.
	 */
	public boolean equals(Object anObject)
	{
		if (this == anObject)
		{
			return true;
		}
		if ((anObject == null) || !(anObject instanceof CustomPrompt))
		{
			return false;
		}
		if (!super.equals(anObject))
		{
			return false;
		}
		CustomPrompt that = (CustomPrompt) anObject;
		if (actionPath != null ? !actionPath.equals(that.actionPath) : that.actionPath != null)
		{
			return false;
		}
		if (mlDescription != null ? !mlDescription.equals(that.mlDescription) : that.mlDescription != null)
		{
			return false;
		}
		if (mlName != null ? !mlName.equals(that.mlName) : that.mlName != null)
		{
			return false;
		}
		if (mlTitle != null ? !mlTitle.equals(that.mlTitle) : that.mlTitle != null)
		{
			return false;
		}
		return true;
	}

	/**
	 * Each step multiplies by 29 and adds the next field's hash, or 0 for null, so the order of
	 * fields changes the result. The fields match those in equals.
	 */
	public int hashCode()
	{
		int result;
		result = super.hashCode();
		result = 29 * result + (mlName != null ? mlName.hashCode() : 0);
		result = 29 * result + (mlDescription != null ? mlDescription.hashCode() : 0);
		result = 29 * result + (mlTitle != null ? mlTitle.hashCode() : 0);
		result = 29 * result + (actionPath != null ? actionPath.hashCode() : 0);
		return result;
	}
}
