/*
 * Holds the results tied to one ReportExecutionRequest: outputs, burst groups, view statistics,
 * recipient type, execution style and paging progress. Outputs live in an unordered set;
 * getReportOutputsSortedByPageNumber gives a page-ordered copy, and getReportOutput picks one
 * output by format. The recipient type is also exposed as a string through the
 * getHibernateRecipientType pair. equals and hashCode combine the inherited state with most of the
 * fields.
 */
package com.zennoza.rcl.reportservice;

import com.zennoza.rcl.base.AbstractOwnableEntity;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.crn.ReportExecutionStyleEnum;
import com.zennoza.rcl.security.IRclUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

public class ReportInstance extends AbstractOwnableEntity implements Serializable
{
   private static final long serialVersionUID = 1L;

   private Long id;
   private Date lastViewedOn;
   private int numberOfTimesViewed;
   private ReportExecutionRequest reportExecutionRequest;
   private Set<ReportOutput> reportOutputs = new HashSet<ReportOutput>();
   private Set<BurstGroup> burstGroups = new HashSet<BurstGroup>();
   public enum RECIPIENT_TYPE {EMAIL, DIRECTORY};
   /**
    * Defaults are an EMAIL recipient, FULL_OUTPUT style and NOT_STARTED paging, with both page
    * counts at zero.
    */
   private RECIPIENT_TYPE recipientType = RECIPIENT_TYPE.EMAIL;
   private ReportExecutionStyleEnum executionStyle = ReportExecutionStyleEnum.FULL_OUTPUT;
   private ReportExecutionPagingStatusEnum pagingStatus = ReportExecutionPagingStatusEnum.NOT_STARTED;
   private int totalPages;
   private int maxPages;

   /**
    * Orders by ascending page number. An output whose page number was never set has 0, so it sorts
    * before every positive page.
    */
   public static final Comparator<ReportOutput> PAGE_NUMBER_COMPARATOR = new Comparator<ReportOutput>()
   {
      public int compare(ReportOutput aLhs, ReportOutput aRhs)
      {
         return aLhs.getPageNumber() - aRhs.getPageNumber();
      }
   };

   public ReportInstance()
   {
   }

   public ReportInstance(IRclUser aCreatedBy)
   {
      super(aCreatedBy);
   }

   public ReportInstance(IRclUser aCreatedBy, IRclUser aOwner)
   {
      super(aCreatedBy, aOwner);
   }

   public Long getId()
   {
      return id;
   }

   public void setId(Long aId)
   {
      this.id = aId;
   }

   public Date getLastViewedOn()
   {
      return lastViewedOn;
   }

   public void setLastViewedOn(Date aLastViewedOn)
   {
      this.lastViewedOn = aLastViewedOn;
   }

   public int getNumberOfTimesViewed()
   {
      return numberOfTimesViewed;
   }

   public void setNumberOfTimesViewed(int aNumberOfTimesViewed)
   {
      this.numberOfTimesViewed = aNumberOfTimesViewed;
   }

   public ReportExecutionRequest getReportExecutionRequest()
   {
      return reportExecutionRequest;
   }

   public void setReportExecutionRequest(ReportExecutionRequest aReportExecutionRequest)
   {
      this.reportExecutionRequest = aReportExecutionRequest;
   }

   public Set<ReportOutput> getReportOutputs()
   {
      // Returns the stored set itself, so a caller that adds to it changes this instance.
      return reportOutputs;
   }

   public void setReportOutputs(Set<ReportOutput> aReportOutputs)
   {
      this.reportOutputs = aReportOutputs;
   }

   public List<ReportOutput> getReportOutputsSortedByPageNumber()
   {
      // Copies into a new list so sorting leaves the stored set untouched. The copy takes the
      // set's iteration order, so outputs sharing a page number come out in no fixed order.
      List<ReportOutput> sorted = new ArrayList<ReportOutput>(getReportOutputs());

      Collections.sort(sorted, PAGE_NUMBER_COMPARATOR);

      return sorted;
   }


   public Set<BurstGroup> getBurstGroups()
   {
      return burstGroups;
   }

   public void setBurstGroups(Set<BurstGroup> aBurstGroups)
   {
      burstGroups = aBurstGroups;
   }

   public void add(BurstGroup aBurstGroup)
   {
      burstGroups.add(aBurstGroup);
   }

   public ReportOutput getReportOutput(final OutputFormatEnum aFormat)
   {
      // CollectionUtils.find returns the first output whose format matches, or null if none does.
      // When several outputs share a format, for example one per page, which one wins depends on
      // HashSet iteration order. aFormat must not be null, since equals is called on it.
      return (ReportOutput) CollectionUtils.find(reportOutputs, new Predicate()
      {
         public boolean evaluate(Object anObject)
         {
            return aFormat.equals(((ReportOutput)anObject).getOutputFormat());
         }
      });

   }

   public void setRecipientType(RECIPIENT_TYPE aType)
   {
      this.recipientType = aType;
   }

   public RECIPIENT_TYPE getRecipientType()
   {
      return recipientType;
   }


   public ReportExecutionStyleEnum getExecutionStyle()
   {
      return executionStyle;
   }

   public void setExecutionStyle(ReportExecutionStyleEnum aExecutionStyle)
   {
      executionStyle = aExecutionStyle;
   }


   public ReportExecutionPagingStatusEnum getPagingStatus()
   {
      return pagingStatus;
   }

   public void setPagingStatus(ReportExecutionPagingStatusEnum aPagingStatus)
   {
      this.pagingStatus = aPagingStatus;
   }

   public int getTotalPages()
   {
      return totalPages;
   }

   public void setTotalPages(int aTotalPages)
   {
      this.totalPages = aTotalPages;
   }

   public int getMaxPages()
   {
      return maxPages;
   }

   public void setMaxPages(int aMaxPages)
   {
      this.maxPages = aMaxPages;
   }

   /**
    * Pre-increment returns the new count: with totalPages at 4, the call stores and returns 5.
    */
   public int incrementTotalPages()
   {
      return ++totalPages;
   }


   public void setHibernateRecipientType(String aRecipientType)
   {
      // valueOf needs the exact constant name: "EMAIL" maps back to EMAIL, an unknown name throws
      // IllegalArgumentException, and null throws NullPointerException.
      recipientType = RECIPIENT_TYPE.valueOf(aRecipientType);
   }

   public String getHibernateRecipientType()
   {
      // RECIPIENT_TYPE doesn't override toString, so this yields the constant name that the
      // setter's valueOf accepts.
      return (recipientType != null) ? recipientType.toString() : null;
   }


   @Override
   public boolean equals(Object anObject)
   {
      if (this == anObject)
      {
         return true;
      }

      if ((anObject == null) || !(anObject instanceof ReportInstance))
      {
         return false;
      }

      if (!super.equals(anObject))
      {
         return false;
      }

      ReportInstance that = (ReportInstance) anObject;

      // id, burstGroups and recipientType take no part in equality, and hashCode below uses the
      // same set of fields.
      if (executionStyle != null ? !executionStyle.equals(that.executionStyle) : that.executionStyle != null)
      {
         return false;
      }
      if (pagingStatus != null ? !pagingStatus.equals(that.pagingStatus) : that.pagingStatus != null)
      {
         return false;
      }
      if (totalPages != that.totalPages)
      {
         return false;
      }
      if (maxPages != that.maxPages)
      {
         return false;
      }
      if (numberOfTimesViewed != that.numberOfTimesViewed)
      {
         return false;
      }
      if (lastViewedOn != null ? !lastViewedOn.equals(that.lastViewedOn) : that.lastViewedOn != null)
      {
         return false;
      }
      if (reportExecutionRequest != null ? !reportExecutionRequest.equals(that.reportExecutionRequest) : that.reportExecutionRequest != null)
      {
         return false;
      }
      // ReportOutput.equals ignores the parent instance, so comparing the output sets doesn't call
      // back into ReportInstance.equals through that link.
      if (reportOutputs != null ? !reportOutputs.equals(that.reportOutputs) : that.reportOutputs != null)
      {
         return false;
      }

      return true;
   }

   @Override
   public int hashCode()
   {
      int result;
      result = super.hashCode();

      // Counters such as numberOfTimesViewed and totalPages feed the hash, so the hash code
      // changes whenever they are updated.
      result = 29 * result + (lastViewedOn != null ? lastViewedOn.hashCode() : 0);
      result = 29 * result + numberOfTimesViewed;
      result = 29 * result + (reportExecutionRequest != null ? reportExecutionRequest.hashCode() : 0);
      result = 29 * result + (reportOutputs != null ? reportOutputs.hashCode() : 0);
      result = 29 * result + (executionStyle != null ? executionStyle.hashCode() : 0);
      result = 29 * result + (pagingStatus != null ? pagingStatus.hashCode() : 0);
      result = 29 * result + totalPages;
      result = 29 * result + maxPages;


      return result;
   }
}
