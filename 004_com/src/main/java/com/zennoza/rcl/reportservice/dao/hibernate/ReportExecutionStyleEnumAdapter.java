/*
 * Lets Hibernate map stored integers to ReportExecutionStyleEnum values, using parseFromValue to
 * read them back and returnedClass to declare the mapped type.
 */
package com.zennoza.rcl.reportservice.dao.hibernate;

import com.zennoza.ftl.util.AbstractEnum;
import com.zennoza.rcl.base.hibernate.AbstractEnumTypeAdapter;
import com.zennoza.rcl.crn.ReportExecutionStyleEnum;

public class ReportExecutionStyleEnumAdapter extends AbstractEnumTypeAdapter {
   @Override
   protected AbstractEnum getEnumFromInt(int anIntValue) {
      return ReportExecutionStyleEnum.parseFromValue(anIntValue);
   }

   public Class returnedClass() {
      return ReportExecutionStyleEnum.class;
   }
}
