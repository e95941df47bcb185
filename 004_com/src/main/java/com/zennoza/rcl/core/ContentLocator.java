package com.zennoza.rcl.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * <p>Enables to map programmatically from this object to an actual ContentNode.</p>
 * 
 * <p>There are two ways to map to ContentNodes.  The <b>managed way</b> by supplying
 * the name of the <i>container path</i> and the name of the referenced item within
 * that container.</p>
 * 
 * <p>The <b>raw way</b> is to supply a full path to the resource to be mapped to.  It
 * is the responsibility of the caller to ensure that this will properly locate the
 * node.</p>
 * 
 * <p>Setting a raw xpath clears the container xpath and the referenced item name.</p>
 * 
 */
public class ContentLocator implements Serializable
{

    private static final long serialVersionUID = 1L;

    private String rawXpath;

    private String containerXpath;

    private String refItemName;

    /**
     * Constructor
     * @param aRawXpath expression to be matched
     */
    public ContentLocator(String aRawXpath)
    {
       rawXpath = aRawXpath;
    }
    
    /**
     * Default Constructor
     */
    ContentLocator()
    {
    }

    /**
     * Constructor
     *
     * @param aContainerXpath
     * @param aRefItemName
     */
    public ContentLocator(String aContainerXpath, String aRefItemName)
    {
        containerXpath = aContainerXpath;
        refItemName = aRefItemName;
    }

    @XmlAttribute
    public String getRawXpath()
    {
        return rawXpath;
    }

    /**
     * Set the raw xpath
     * @param aRawXpath expression to be matched
     */
    public void setRawXpath(String aRawXpath)
    {
        rawXpath = aRawXpath;
        enforceConstraints();
    }

    /**
     * Enforce constraints on rawXpath
     */
    protected void enforceConstraints()
    {
        // The raw xpath wins. While it is non-null, every setter call clears the container xpath
        // and the item name, so setContainerXpath() or setRefItemName() has no lasting effect. To
        // switch to the managed way, call setRawXpath(null) first. The constructors do not run
        // this check.
        if (rawXpath != null)
        {
            containerXpath = null;
            refItemName = null;
        }
        if (containerXpath != null)
        {
            rawXpath = null;
        }
    }

    @XmlAttribute
    public String getContainerXpath()
    {
        return containerXpath;
    }

    /**
     * Sets the container path
     * @param aContainerXpath expression to be matched
     */
    public void setContainerXpath(String aContainerXpath)
    {
        this.containerXpath = aContainerXpath;
        enforceConstraints();
    }

    @XmlAttribute
    public String getRefItemName()
    {
        return refItemName;
    }

    /**
     * Set the referenced item name
     * @param aRefItemName expression to be matched
     */
    public void setRefItemName(String aRefItemName)
    {
        this.refItemName = aRefItemName;
        enforceConstraints();
    }

    /**
     * <p>Specifies whether this ContentLocator represents
     * a raw xpath expression.</p>
     *
     * @return boolean indicating if this is a raw xpath
     */
    public boolean isRawXpathExpression()
    {
        // After any setter call, a true result means the container xpath and item name are null.
        return rawXpath != null;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object anObject)
    {
        if (this == anObject)
        {
            return true;
        }
        // Uses getClass() rather than instanceof, so a subclass instance never equals a plain
        // ContentLocator.
        if (anObject == null || getClass() != anObject.getClass())
        {
            return false;
        }

        final ContentLocator that = (ContentLocator) anObject;

        if (containerXpath != null ? !containerXpath.equals(that.containerXpath) : 
            that.containerXpath != null)
        {
            return false;
        }
        if (rawXpath != null ? !rawXpath.equals(that.rawXpath) : that.rawXpath != null)
        {
            return false;
        }
        if (refItemName != null ? !refItemName.equals(that.refItemName) : that.refItemName != null)
        {
            return false;
        }

        return true;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode()
    {
        // Hashes the same three fields that equals() compares, with null counted as 0, so equal
        // locators hash equally.
        int result;
        result = (rawXpath != null ? rawXpath.hashCode() : 0);
        result = 31 * result + (containerXpath != null ? containerXpath.hashCode() : 0);
        result = 31 * result + (refItemName != null ? refItemName.hashCode() : 0);
        return result;
    }
}
