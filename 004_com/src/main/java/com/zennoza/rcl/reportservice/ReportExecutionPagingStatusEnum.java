package com.zennoza.rcl.reportservice;

import com.zennoza.ftl.util.AbstractEnum;
import com.zennoza.rcl.crn.config.EnumerationAdapter;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Placed above the javadoc, this still annotates the class, so JAXB maps these values through
 * EnumerationAdapter.
 */
@XmlJavaTypeAdapter(EnumerationAdapter.class)

/**
 * A type-safe enumeration of supported report execution paging status values
 *
 */
public class ReportExecutionPagingStatusEnum extends AbstractEnum {

   /**
    * FAILED: -1,
    * NOT_STARTED: 0,
    * IN_PROGRESS: 1,
    * REACHED_MAX_PAGES: 2,
    * FINISHED: 1000
    */

   public static final ReportExecutionPagingStatusEnum FAILED = new ReportExecutionPagingStatusEnum("FAILED",-1);

   /** default for paging - we haven't started yet.*/
   public static final ReportExecutionPagingStatusEnum NOT_STARTED = new ReportExecutionPagingStatusEnum("NOT_STARTED",0);

   /** used to indicate that we're currently running a page. */
   public static final ReportExecutionPagingStatusEnum IN_PROGRESS = new ReportExecutionPagingStatusEnum("IN_PROGRESS",1);

   /** used to indicate that the maximum page limit was reached. */
   public static final ReportExecutionPagingStatusEnum REACHED_MAX_PAGES = new ReportExecutionPagingStatusEnum("REACHED_MAX_PAGES",2);

   /** used to indicate that the RER has finished paging. Totally complete.*/
   public static final ReportExecutionPagingStatusEnum FINISHED = new ReportExecutionPagingStatusEnum("FINISHED",1000);

   /**
    * constructor, called once for each predefined instance.
    * @param aName String enumeration symbolic name
    * @param aIntValue int integer value to be used as discriminator in the database
    */
   public ReportExecutionPagingStatusEnum(String aName, int aIntValue) {
      // The int value is the database discriminator. Changing a constant's number changes how
      // stored rows map back through parseFromValue; for example, 1000 must stay FINISHED.
      super(aName, aIntValue);
   }

   /**
    * utility function for use by readers of lookup lists at a skin level i.e. avoiding slow service calls.
    * @return String javascript object literal representing the enumeration
    */
   public static String toJsObject() {
      // Called through NOT_STARTED to reach the inherited helper; the other lookups below do the
      // same.
      return NOT_STARTED.getDefaultJsObject();
   }

   /**
    * look up enumeration instance by the symbolic name that was declared internally.
    * @param aName String (symbolic name that was declared internally)
    * @return ReportExecutionPagingStatusEnum enumeration instance
    */
   public static ReportExecutionPagingStatusEnum parseFromName(String aName) {
      return (ReportExecutionPagingStatusEnum) NOT_STARTED.defaultParseFromName(aName);
   }

   /**
    * look up enumeration instance by the db discriminator value that was declared internally.
    * @param aValue int
    * @return ReportExecutionPagingStatusEnum enumeration instance
    */
   public static ReportExecutionPagingStatusEnum parseFromValue(int aValue) {
      return (ReportExecutionPagingStatusEnum) NOT_STARTED.defaultParseFromValue(aValue);
   }

}
