package com.zennoza.rcl.base;

import com.zennoza.rcl.security.IRclUser;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Support class for implementing audit support on an object.  This class allows for composition or inheritance.
 */
public abstract class AbstractAuditSupport implements Serializable, IAuditSupport
{
    /**
     * Never null: every constructor reaches the no-arg one, which creates it, and no setter
     * replaces it. The getters and mark methods rely on that.
     */
    private DefaultAuditSupport auditSupport;

    protected AbstractAuditSupport()
    {
        auditSupport = new DefaultAuditSupport();
    }

    protected AbstractAuditSupport(String aUserLogon)
    {
        // Must run first so auditSupport exists before markAsCreated writes to it.
        this();
        
        markAsCreated(aUserLogon);
    }
    
    protected AbstractAuditSupport(IRclUser aCreatedBy)
    {
        // Throws NullPointerException when aCreatedBy is null. The creator's logon becomes
        // createdBy.
        this(aCreatedBy.getLogon());
    }

    /**
     * Audit getters are XmlTransient, so audit data stays out of XML output.
     */
    @XmlTransient
    public String getCreatedBy()
    {
        return auditSupport.getCreatedBy();
    }

    @XmlTransient
    public Date getCreatedOn()
    {
        return auditSupport.getCreatedOn();
    }

    @XmlTransient
    public String getLastUpdatedBy()
    {
        return auditSupport.getLastUpdatedBy();
    }

    @XmlTransient
    public Date getLastUpdatedOn()
    {
        return auditSupport.getLastUpdatedOn();
    }
    
    /**
     * Marks this entity as created by a user with the supplied userId.  CreatedOn date
     * will be set to the current date/time.
     * 
     * @param aUserId the logon id of the user that created this entity
     */
    public void markAsCreated(String aUserId)
    {
        auditSupport.markAsCreated( aUserId );
    }

    /**
     * Marks this entity as created by a user with the supplied userId at the specified date/time.
     * 
     * @param aUserId the logon id of the user that created this entity
     * @param aDate the date-time when the entity was created
     */
    public void markAsCreated(String aUserId, Date aDate)
    {
        auditSupport.markAsCreated( aUserId, aDate );
    }

    /**
     * Marks this entity as updated by a user with a specified userId.
     * @param aUserId - They ID of the user that has updated this object
     */
    public void markAsUpdated(String aUserId)
    {
        auditSupport.markAsUpdated( aUserId );
    }

    /**
     * Marks this entity as having been updated by a user with a specified userId.
     * 
     * @param aUserId the ID of the user that has made updates to the entity
     * @param aDate the date-time that the updates were made
     */
    public void markAsUpdated(String aUserId, Date aDate)
    {
        auditSupport.markAsUpdated( aUserId, aDate );
    }

    /**
     * @see IAuditSupport#markAsUpdated(String, DefaultAuditSupport)
     */
    public void markAsUpdated(String aUserId, DefaultAuditSupport aOriginalInstance)
    {
        auditSupport.markAsUpdated( aUserId, aOriginalInstance );
    }

    /**
     * Sets the user that created this entity.
     * 
     * @param aCreatedBy the user that originally created this entity
     */
    public void setCreatedBy(String aCreatedBy)
    {
        auditSupport.setCreatedBy( aCreatedBy );
    }
    
    /**
     * Sets the date/time that this entity was originally created.
     * 
     * @param aCreatedOn the date/time that this entity was created
     */
    public void setCreatedOn(Date aCreatedOn)
    {
        auditSupport.setCreatedOn( aCreatedOn );
    }

    /**
     * Sets the user that last updated this entity.
     * @param aLastUpdatedBy
     */
    public void setLastUpdatedBy(String aLastUpdatedBy)
    {
        auditSupport.setLastUpdatedBy( aLastUpdatedBy );
    }

    /**
     * Sets the date/time that this entity was last updated.
     * @param aLastUpdatedOn
     */
    public void setLastUpdatedOn(Date aLastUpdatedOn)
    {
        auditSupport.setLastUpdatedOn( aLastUpdatedOn );
    }

    @Override
    public boolean equals(Object anObject)
    {
        if (this == anObject)
        {
            return true;
        }

        // The instanceof check lets instances of different subclasses compare equal when their
        // audit data match. No subclass fields are compared here.
        if (anObject == null || !(anObject instanceof AbstractAuditSupport) )
        {
            return false;
        }
        
        AbstractAuditSupport that = (AbstractAuditSupport) anObject;
        if (auditSupport != null ? !auditSupport.equals(that.auditSupport) : that.auditSupport != null)
        {
            return false;
        }

        return true;
    }

    /**
     * Uses the same audit state as equals, so equal objects share a hash code.
     */
    @Override
    public int hashCode()
    {
        return auditSupport != null ? auditSupport.hashCode() : 0;
    }
}
