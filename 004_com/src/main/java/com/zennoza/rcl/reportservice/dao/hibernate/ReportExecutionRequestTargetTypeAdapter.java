/*
 * Maps report execution request target classes to the integer codes that Hibernate stores for
 * them, through the base class-to-integer adapter. Each supported target class has one entry
 * holding its enum value.
 */
package com.zennoza.rcl.reportservice.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractClassToIntegerTypeAdapter;
import com.zennoza.rcl.core.AnonymousReport;
import com.zennoza.rcl.core.CompositeReport;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportExecutionRequestTargetTypeEnum;
import com.zennoza.rcl.core.ReportProfile;

public class ReportExecutionRequestTargetTypeAdapter extends AbstractClassToIntegerTypeAdapter {
   /**
    * The static array is built once and returned by getClassToIntegerMappings; each entry pairs a
    * class with its ReportExecutionRequestTargetTypeEnum integer.
    */
   private static final ClassMapping mappings[] = new ClassMapping[]{
         new ClassMapping(ReportProfile.class, new Integer(ReportExecutionRequestTargetTypeEnum.REPORT_PROFILE.getValue())),
         new ClassMapping(AnonymousReport.class, new Integer(ReportExecutionRequestTargetTypeEnum.ANONYMOUS_REPORT.getValue())),
         new ClassMapping(Report.class, new Integer(ReportExecutionRequestTargetTypeEnum.REPORT.getValue())),
         new ClassMapping(CompositeReport.class, new Integer(ReportExecutionRequestTargetTypeEnum.COMPOSITE_REPORT__TARGET_TYPE.getValue())),
   };

   @Override
   protected ClassMapping[] getClassToIntegerMappings() {
      return mappings;
   }
}
