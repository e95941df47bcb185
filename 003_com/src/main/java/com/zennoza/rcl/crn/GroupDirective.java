package com.zennoza.rcl.crn;

import java.io.Serializable;
import java.util.Comparator;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * This class represents the <group> directive specified in a CRN file.
 * Instances of this class are Java-Bean friendly.
 */
public class GroupDirective
   implements Serializable
    {

    public static final Comparator byOrderComparator = new Comparator()
        {
        public int compare(Object aLhs, Object aRhs)
            {
            GroupDirective lhs = (GroupDirective) aLhs;
            GroupDirective rhs = (GroupDirective) aRhs;
            // We want Nulls at the BEGINNING of the list.
            if (lhs == null && rhs == null)
                {
                return 0;
                }
            if (lhs == null)
                {
                return -1;
                }
            if (rhs == null)
                {
                return 1;
                }
            return lhs.getOrder() - rhs.getOrder();
            }
        };

    /** Rank of this grouping among the grouped columns. */
    private int order;

    public GroupDirective(int aOrder)
        {
        order = aOrder;
        }

    /**
     * Required and used by JAXB
     */
    GroupDirective()
        {
        }

    @XmlAttribute
    public int getOrder()
        {
        return order;
        }

    public void setOrder(int aOrder)
        {
        order = aOrder;
        }

    public String toXml()
        {
        return "<group order=\"" + order + "\"/>";
        }

    public boolean equals(Object anObject)
        {
        return anObject instanceof GroupDirective && ((GroupDirective) anObject).order == order;
        }

    public int hashCode()
        {
        return order;
        }
    }
