package com.zennoza.rcl.crn.reportspec;

import com.zennoza.ftl.util.AbstractEnum;

/**
 * Chart kinds; CrnBarChart.getType returns BAR.
 */
public class CrnChartTypeEnum extends AbstractEnum {
   public static final CrnChartTypeEnum BAR = new CrnChartTypeEnum("BAR", 0);
   public static final CrnChartTypeEnum COLUMN = new CrnChartTypeEnum("COLUMN", 0);
   public static final CrnChartTypeEnum LINE = new CrnChartTypeEnum("LINE", 0);
   public static final CrnChartTypeEnum PIE = new CrnChartTypeEnum("PIE", 0);
   public static final CrnChartTypeEnum SCATTER = new CrnChartTypeEnum("SCATTER", 0);

   /**
    * Protected constructor
    *
    * @param aPrimitiveName  name of constant
    * @param aOrdinal        int value of this constant
    */
   protected CrnChartTypeEnum(String aPrimitiveName, int aOrdinal) {
      // aOrdinal is handed to AbstractEnum unchanged; every constant above passes 0.
      super(aPrimitiveName, aOrdinal);
   }
   public static String toJsObject() {
      return BAR.getDefaultJsObject();
   }

   public static CrnChartTypeEnum parseFromName(String aName) {
      return (CrnChartTypeEnum)BAR.defaultParseFromName(aName);
   }

   public static CrnChartTypeEnum parseFromValue(int aValue) {
      return (CrnChartTypeEnum)BAR.defaultParseFromValue(aValue);
   }

}
