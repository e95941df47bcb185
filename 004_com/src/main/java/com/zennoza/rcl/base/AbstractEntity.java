package com.zennoza.rcl.base;

import com.zennoza.rcl.security.IRclUser;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Delegates audit, logical-delete and version state to three helper objects. The getters, setters
 * and mark methods here only forward to them.
 */
public abstract class AbstractEntity implements Serializable, IAuditSupport, ILogicalDeleteSupport, IOptimisticConcurrencySupport
{
    /**
     * Initialised inline so the helpers exist before any constructor body runs, including the
     * markAsCreated call in the IRclUser constructor.
     */
    private DefaultAuditSupport auditSupport = new DefaultAuditSupport();
    private DefaultLogicalDeleteSupport logicalDeleteSupport = new DefaultLogicalDeleteSupport();
    /**
     * Has no setter, so only its version value can change.
     */
    private DefaultOptimisticConcurrencySupport optimisticConcurrencySupport = new DefaultOptimisticConcurrencySupport();

    @XmlTransient
    public DefaultAuditSupport getAuditSupport()
    {
        return auditSupport;
    }

    public void setAuditSupport(DefaultAuditSupport aAuditSupport)
    {
        // A null argument is ignored. This keeps the helper non-null, so the forwarding methods
        // never hit a null delegate.
        if (aAuditSupport != null)
        {
            auditSupport = aAuditSupport;
        }
    }
    
    @XmlTransient
    public DefaultLogicalDeleteSupport getLogicalDeleteSupport()
    {
        return logicalDeleteSupport;
    }

    public void setLogicalDeleteSupport(DefaultLogicalDeleteSupport aLogicalDeleteSupport)
    {
        // Same null guard as setAuditSupport.
        if (aLogicalDeleteSupport != null)
        {
            logicalDeleteSupport = aLogicalDeleteSupport;
        }
    }
    
    protected AbstractEntity()
    {
    }

    protected AbstractEntity(IRclUser aCreatedBy)
    {
        // Throws NullPointerException when aCreatedBy is null.
        markAsCreated(aCreatedBy.getLogon());
    }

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
    
    @XmlTransient
    public String getDeletedBy()
    {
        return logicalDeleteSupport.getDeletedBy();
    }
    
    @XmlTransient
    public Date getDeletedOn()
    {
        return logicalDeleteSupport.getDeletedOn();
    }
    
    /**
     * The deleted flag is written as an XML attribute, unlike the other delete and audit fields.
     */
    @XmlAttribute
    public boolean isDeleted()
    {
        return logicalDeleteSupport.isDeleted();
    }

    public void markAsDeleted(String aUserId)
    {
        logicalDeleteSupport.markAsDeleted(aUserId);
    }

    public void markAsDeleted(String aUserId, Date aDate)
    {
        logicalDeleteSupport.markAsDeleted(aUserId, aDate);
    }

    public void setDeleted(boolean aDeleted)
    {
        logicalDeleteSupport.setDeleted(aDeleted);
    }

    public void setDeletedBy(String aDeletedBy)
    {
        logicalDeleteSupport.setDeletedBy(aDeletedBy);
    }

    public void setDeletedOn(Date aDeletedOn)
    {
        logicalDeleteSupport.setDeletedOn(aDeletedOn);
    }
    
    /**
     * Version is kept out of XML output.
     */
    @XmlTransient
    public long getVersion()
    {
        return optimisticConcurrencySupport.getVersion();
    }

    public void setVersion(long aVersion)
    {
        optimisticConcurrencySupport.setVersion(aVersion);
    }

    @Override
    public boolean equals(Object anObject)
    {
        if (this == anObject)
        {
            return true;
        }

        if (anObject == null || !(anObject instanceof AbstractEntity) )
        {
            return false;
        }
        
        AbstractEntity that = (AbstractEntity) anObject;

        // Compares only delete and audit state. Version and subclass fields take no part, so two
        // records with the same audit and delete data are equal.
        if (this.getLogicalDeleteSupport() != null ? !this.getLogicalDeleteSupport().equals(that.getLogicalDeleteSupport()) : that.getLogicalDeleteSupport() != null)
        {
            return false;
        }
        if (this.getAuditSupport() != null ? !this.getAuditSupport().equals(that.getAuditSupport()) : that.getAuditSupport() != null)
        {
            return false;
        }


        return true;
    }

    @Override
    public int hashCode()
    {
        // Hashes only delete state, which is a subset of what equals compares, so equal entities
        // still share a hash code.
        return this.getLogicalDeleteSupport() != null ? this.getLogicalDeleteSupport().hashCode() : 0;
    }
}
