/*
 * Lets Hibernate map stored integers to ReportExecutionTypeEnum values, using parseFromValue to
 * read them back and returnedClass to declare the mapped type.
 */
package com.zennoza.rcl.reportservice.dao.hibernate;

import com.zennoza.ftl.util.AbstractEnum;
import com.zennoza.rcl.base.hibernate.AbstractEnumTypeAdapter;
import com.zennoza.rcl.reportservice.ReportExecutionTypeEnum;

public class ReportExecutionTypeEnumAdapter extends AbstractEnumTypeAdapter {
   @Override
   protected AbstractEnum getEnumFromInt(int anIntValue) {
      return ReportExecutionTypeEnum.parseFromValue(anIntValue);
   }

   public Class returnedClass() {
      return ReportExecutionTypeEnum.class;
   }
}
