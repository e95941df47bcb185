/*
 * Holds one named configuration value within a family, storing it encrypted when the encrypted
 * flag is set. The stored field is what getEncryptedValue exposes; getValue decrypts on read, and
 * setValue converts its input to match the flag. Equality uses family, name and the stored value,
 * while ordering uses only family and name.
 */
package com.zennoza.rcl.core;

import com.zennoza.ftl.util.TaggedEncrypter;
import com.zennoza.rcl.base.IChangesTrackedByAuditEvents;

import java.io.Serializable;

import org.apache.commons.lang.builder.CompareToBuilder;

public class RclConfigProperty implements Serializable, Comparable,IChangesTrackedByAuditEvents
{
    public RclConfigProperty()
    {
    	
    }
    
    
    public RclConfigProperty(String aName, String aValue, String aFamily, boolean aEncrypted)
    {
    	family = aFamily;
        name = aName;
        encrypted = aEncrypted;
        
        // Unlike setValue, the constructor does not check for the encryption tag, so aValue is
        // expected to be plain text.
        value = encrypted ? TaggedEncrypter.getDefaultEncrypter().encrypt(aValue, true) : aValue;
        
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long aId)
    {
        id = aId;
    }

    public String getFamily()
    {
        return family;
    }

    public void setFamily(String aFamily)
    {
        family = aFamily;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String aName)
    {
        name = aName;
    }

    public String getEncryptedValue()
    {
        return value;
    }

    public void setEncryptedValue(String aValue)
    {
        value = aValue;
    }

    public String getValue()
    {
        return encrypted ? TaggedEncrypter.getDefaultEncrypter().decrypt(value, false) : value;
    }

    public void setValue(String aValue)
    {
        // A value already carrying the encryption tag is not encrypted twice, and a tagged value
        // given to an unencrypted property is decrypted, so after this call the stored form
        // matches the flag.
        if (encrypted && !TaggedEncrypter.isEncryptedValue(aValue))
        {
            value = TaggedEncrypter.getDefaultEncrypter().encrypt(aValue, true);
        }else if (!encrypted && TaggedEncrypter.isEncryptedValue(aValue))
        {
        	value = TaggedEncrypter.getDefaultEncrypter().decrypt(aValue, false);
        }
        else
        {
            value = aValue;
        }
    }

    public boolean isEncrypted()
    {
        return encrypted;
    }

    public void setEncrypted(boolean aEncrypted)
    {
        encrypted = aEncrypted;
        // Re-running setValue on the stored value converts it: turning the flag on encrypts a
        // plain value, turning it off decrypts a tagged one.
        setValue(value);
    }

    @Override
    public String getAuditObjectId()
	{
		// The id must be set before auditing; a null id fails here.
		return Long.toString(getId().longValue());
	}


	@Override
	public String getAuditObjectName()
	{
		return getName();
	}

	@Override
	public String getAuditObjectValue()
	{
		return getValue();
	}

	@Override
	public boolean isSupportsGetAuditObjectValue()
	{
		return true;
	}

    @Override
    public boolean equals(Object anObject)
    {
        if(this == anObject)
            return true;
        if(anObject == null || !(anObject instanceof RclConfigProperty))
            return false;
        RclConfigProperty that = (RclConfigProperty)anObject;
        if(family != null ? !family.equals(that.family) : that.family != null)
            return false;
        if(!name.equals(that.name))
            return false;
        // Compares the stored form, not the decrypted value; name and value are assumed non-null,
        // as equals and hashCode call methods on them directly.
        return value.equals(that.value);
    }

    @Override
    public int hashCode()
    {
        int result = family == null ? 0 : family.hashCode();
        result = 29 * result + name.hashCode();
        result = 29 * result + value.hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        return "[RclConfigProperty] -  Name: " + name + "  Value: " + value + "  Family: " + family;
    }


    private Long id;
    private String family;
    private String name;
    private String value;

    private boolean encrypted;


	@Override
	public int compareTo(Object anObject)
	{
		if (anObject instanceof RclConfigProperty)
		{
			RclConfigProperty other = (RclConfigProperty)anObject;
			// Orders by family, then name, with CompareToBuilder placing null before non-null; any
			// other kind of object compares as equal.
			return new CompareToBuilder()
				.append(family,other.family)
				.append(name,other.name)
				.toComparison();
		} else  return 0;
		
	}
    
}
