/*
 * Serializable, JAXB-annotated record of one burst group. The id and discriminator are exported as
 * XML attributes, while the recipients and the report outputs are excluded from XML. add keeps
 * both sides of the link in step by also setting this group on the output. equals and hashCode use
 * only the discriminator and the recipients, so two groups with different ids or outputs can still
 * be equal.
 */
package com.zennoza.rcl.reportservice;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

public class BurstGroup implements Serializable
{


    /**
     * Surrogate primary key for this burst group.
     */
    private Long id;


    @XmlAttribute
    public Long getId()
    {
        return id;
    }

    public void setId( Long aId )
    {
        id = aId;
    }

    private String discriminator;

    @XmlAttribute
    public String getDiscriminator()
    {
        return discriminator;
    }

    public BurstGroup()
    {
    }
    
    public BurstGroup( final String aDiscriminator )
    {
        discriminator = aDiscriminator;
    }

    public void setDiscriminator( String aDiscriminator )
    {
        discriminator = aDiscriminator;
    }

    /**
     * Set of email addresses and / or cam ids.
     */
    private Set<String> recipients;

    @XmlTransient
    public Set<String> getRecipients()
    {
        return recipients;
    }

    public void setRecipients( Set<String> aRecipients )
    {
        recipients = aRecipients;
    }


    /**
     * Starts as an empty set so add works without a setter call; setReportOutput replaces the
     * whole set.
     */
    private Set<ReportOutput> reportOutputs = new HashSet<ReportOutput>();

    public void add( final ReportOutput aReportOutput )
    {
        reportOutputs.add( aReportOutput );
        aReportOutput.setBurstGroup( this );
    }


    @XmlTransient
    public Set<ReportOutput> getReportOutput()
    {
        return reportOutputs;
    }

    public void setReportOutput( Set<ReportOutput> aReportOutputs )
    {
        reportOutputs = aReportOutputs;
    }

    @Override
    public boolean equals( Object o )
    {

        if ( this == o )
        {
            return true;
        }
        if ( !(o instanceof BurstGroup) )
        {
            return false;
        }

        BurstGroup that = (BurstGroup) o;

        // Precondition: discriminator must be non-null here and in hashCode. A group made with the
        // no-arg constructor and never given a discriminator throws NullPointerException.
        if ( !discriminator.equals( that.discriminator ) )
        {
            return false;
        }
        // Recipients that are null equal only null, so a group with an empty set is not equal to
        // one with a null set.
        if ( recipients != null
                 ? !recipients.equals( that.recipients )
                 : that.recipients != null )
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Combines the two fields with the usual 31 multiplier, matching the fields that equals
        // compares.
        int result = discriminator.hashCode();
        result = 31 * result + (recipients != null
                                    ? recipients.hashCode()
                                    : 0);
        return result;
    }
}
