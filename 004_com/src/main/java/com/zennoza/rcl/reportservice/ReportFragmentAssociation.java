/*
 * Links a report to one fragment by their ids and gives the link a position so fragments can be
 * sorted. byOrderComparator and compareTo both rank links by ascending order. equals and hashCode
 * compare order, fragment id and report id, but not the link's own id.
 */
package com.zennoza.rcl.reportservice;

import com.zennoza.rcl.core.Report;

import java.io.Serializable;
import java.util.Comparator;

import org.apache.commons.lang.Validate;

public class ReportFragmentAssociation implements Serializable
{
   private static final long serialVersionUID = 1L;

   private Long reportId;
   private Long id;
   private Long reportFragmentId;
   private int order;

   /**
    * Sorts associations by ascending order. Any argument that isn't an association ranks first,
    * and the left side is checked first, so two such arguments give -1.
    */
   public static final Comparator byOrderComparator = new Comparator()
   {
      public int compare(Object aLhs, Object aRhs)
      {
         if (!(aLhs instanceof ReportFragmentAssociation))
         {
            return -1;
         }

         if (!(aRhs instanceof ReportFragmentAssociation))
         {
            return 1;
         }

         ReportFragmentAssociation lhs = (ReportFragmentAssociation) aLhs;
         ReportFragmentAssociation rhs = (ReportFragmentAssociation) aRhs;

         return lhs.getOrder() - rhs.getOrder();
      }
   };


   public ReportFragmentAssociation()
   {
   }

   public ReportFragmentAssociation(Report aReport, ReportFragment aReportFragment, int aOrder)
   {
      this(aReport.getId(), aReportFragment.getId(), aOrder);
   }

   public ReportFragmentAssociation(Long aReportId, Long aReportFragmentId, int aOrder)
   {
      // Only the fragment id is required: a null one fails here with IllegalArgumentException,
      // while a null report id is accepted.
      Validate.notNull(aReportFragmentId);

      this.reportId = aReportId;
      this.reportFragmentId = aReportFragmentId;
      this.order = aOrder;
   }

   /**
    * Resets the link fields but keeps id.
    */
   public void clear()
   {
      reportId = null;
      reportFragmentId = null;
      order = 0;
   }

   public Long getId()
   {
      return id;
   }

   public void setId(Long aId)
   {
      this.id = aId;
   }

   public int getOrder()
   {
      return order;
   }

   public void setOrder(int aOrder)
   {
      this.order = aOrder;
   }

   public Long getReportFragmentId()
   {
      return reportFragmentId;
   }

   public void setReportFragmentId(Long aReportFragmentId)
   {
      this.reportFragmentId = aReportFragmentId;
   }

   public Long getReportId()
   {
      return reportId;
   }

   public void setReportId(Long aReportId)
   {
      this.reportId = aReportId;
   }

   /**
    * Gives the same ascending-order result as byOrderComparator, using explicit comparisons. The
    * argument is cast unchecked, so a non-association throws ClassCastException.
    */
   public int compareTo(Object aRhs)
   {
      ReportFragmentAssociation other = (ReportFragmentAssociation) aRhs;

      if (this.order < other.order)
      {
         return -1;
      }
      else if (this.order > other.order)
      {
         return 1;
      }
      else
      {
         return 0;
      }
   }

   @Override
   public boolean equals(Object anObject)
   {
      if (this == anObject)
      {
         return true;
      }

      // getClass rather than instanceof means an instance of a subclass never equals a plain
      // association.
      if ((anObject == null) || (getClass() != anObject.getClass()))
      {
         return false;
      }

      ReportFragmentAssociation that = (ReportFragmentAssociation) anObject;

      if (order != that.order)
      {
         return false;
      }
      if (reportFragmentId != null ? !reportFragmentId.equals(that.getReportFragmentId()) : that.getReportFragmentId() != null)
      {
         return false;
      }
      if (reportId != null ? !reportId.equals(that.getReportId()) : that.getReportId() != null)
      {
         return false;
      }

      return true;
   }

   @Override
   public int hashCode()
   {
      int result;
      result =  0;

      // Worked example: order 2, fragment id 7 and report id null give ((0*31+2)*31+7)*31+0 =
      // 2139. id is left out, matching equals.
      result = 31 * result + order;
      result = 31 * result + (reportFragmentId != null ? reportFragmentId.hashCode() : 0);
      result = 31 * result + (reportId != null ? reportId.hashCode() : 0);
      return result;
   }
}
