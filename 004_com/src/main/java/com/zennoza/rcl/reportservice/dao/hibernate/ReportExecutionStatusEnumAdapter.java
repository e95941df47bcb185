/*
 * Lets Hibernate map stored integers to ReportExecutionStatusEnum values, using parseFromValue to
 * read them back and returnedClass to declare the mapped type.
 */
package com.zennoza.rcl.reportservice.dao.hibernate;

import com.zennoza.ftl.util.AbstractEnum;
import com.zennoza.rcl.base.hibernate.AbstractEnumTypeAdapter;
import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;

public class ReportExecutionStatusEnumAdapter extends AbstractEnumTypeAdapter {

   @Override
   protected AbstractEnum getEnumFromInt(int anIntValue) {
      return ReportExecutionStatusEnum.parseFromValue(anIntValue);
   }

   public Class returnedClass() {
      return ReportExecutionStatusEnum.class;
   }
}
