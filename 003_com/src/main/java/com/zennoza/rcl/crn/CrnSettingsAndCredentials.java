/*
 * Pairs one CrnSettings with one CrnCredentials as a single serializable, JAXB-mapped value. Both
 * fields may be null through either constructor or the setters. equals, hashCode and toString all
 * accept null fields.
 */
package com.zennoza.rcl.crn;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;

/**
 * Adapter class that knows how to represent both a {@link CrnSettings} object and a {@link CrnCredentials} object.
 */
public class CrnSettingsAndCredentials
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    private CrnSettings crnSettings;
    private CrnCredentials crnCredentials;

    /**
     * Neither argument is checked, so a pair may hold null parts.
     */
    public CrnSettingsAndCredentials(CrnSettings aCrnSettings, CrnCredentials aCrnCredentials)
    {
        this.crnSettings = aCrnSettings;
        this.crnCredentials = aCrnCredentials;
    }

    /**
     * Package-private no-argument constructor.
     */
    CrnSettingsAndCredentials()
    {

    }

    /**
     * CrnCredentials is the declared return type, so this tells JAXB to create
     * DefaultCrnCredentials instances when unmarshalling.
     */
    @XmlElement( type = DefaultCrnCredentials.class )
    public CrnCredentials getCrnCredentials()
    {
        return crnCredentials;
    }

    public void setCrnCredentials(CrnCredentials aCrnCredentials)
    {
        this.crnCredentials = aCrnCredentials;
    }

    public CrnSettings getCrnSettings()
    {
        return crnSettings;
    }

    public void setCrnSettings(CrnSettings aCrnSettings)
    {
        this.crnSettings = aCrnSettings;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object aRhs)
    {
        if (this == aRhs) {
            return true;
        }

        if (aRhs == null || getClass() != aRhs.getClass()) {
            return false;
        }

        final CrnSettingsAndCredentials that = (CrnSettingsAndCredentials) aRhs;

        // Two null credentials count as equal; one null and one non-null do not.
        if (crnCredentials != null ? !crnCredentials.equals(that.crnCredentials) :
            that.crnCredentials != null)
        {
            return false;
        }
        if (crnSettings != null ? !crnSettings.equals(that.crnSettings) : that.crnSettings != null)
        {
            return false;
        }

        return true;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode()
    {
        int result = crnSettings != null ? crnSettings.hashCode() : 0;
        // Null fields hash as 0, so a pair with both fields null hashes to 0, which keeps hashCode
        // consistent with the null handling in equals.
        result = 29 * result + (crnCredentials != null ? crnCredentials.hashCode() : 0);
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public String toString()
    {
        return "CrnSettings [" + crnSettings + "], " +
            "CrnCredentials [" + crnCredentials + "]";
    }
}
