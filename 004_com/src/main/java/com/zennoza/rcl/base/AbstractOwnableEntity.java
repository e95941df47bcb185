package com.zennoza.rcl.base;

import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.RclUserReferenceAdapter;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Adds an owner to AbstractEntity; the owner takes part in equals and hashCode.
 */
public abstract class AbstractOwnableEntity extends AbstractEntity implements IOwnable, Serializable
{
    private IRclUser owner;

    protected AbstractOwnableEntity()
    {
    }

    /**
     * Constructor for the object
     * @param aCreatedBy The user that is creating the instance of the object.
     */
    protected AbstractOwnableEntity(IRclUser aCreatedBy)
    {
        // The creator also becomes the owner.
        this(aCreatedBy, aCreatedBy);
    }

    /**
     * Constructor for the object
     * @param aCreatedBy The user that is creating the instance of the object.
     * @param aOwner The user that will own the created instance.
     */
    protected AbstractOwnableEntity(IRclUser aCreatedBy, IRclUser aOwner)
    {
        // AbstractEntity records creation before the owner is stored. aOwner may differ from the
        // creator.
        super(aCreatedBy);
        this.owner = aOwner;
    }

    /**
     * Owner is written as an XML attribute through RclUserReferenceAdapter.
     */
    @XmlAttribute
    @XmlJavaTypeAdapter(RclUserReferenceAdapter.class)
    public IRclUser getOwner()
    {
        return owner;
    }

    public void setOwner(IRclUser owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean equals(Object anObject)
    {
        if (this == anObject)
        {
            return true;
        }

        if (anObject == null || !(anObject instanceof AbstractOwnableEntity) )
        {
            return false;
        }
        
        // The inherited check covers delete and audit state; owner is compared after it.
        if (!super.equals(anObject))
        {
            return false;
        }

        AbstractOwnableEntity that = (AbstractOwnableEntity) anObject;

        if (owner != null ? !owner.equals(that.getOwner()) : that.getOwner() != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 29 * result + (owner != null ? owner.hashCode() : 0);
        return result;
    }
}
