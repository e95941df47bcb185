package com.zennoza.rcl.crn.reportspec;

import com.zennoza.ftl.util.AbstractEnum;

/**
 * Chart kinds; CrnBarChart.getType returns BAR.
 */
public class CrnChartTypeEnum extends AbstractEnum {
   public static final CrnChartTypeEnum BAR = new CrnChartTypeEnum("BAR", 0);
   public static final CrnChartTypeEnum COLUMN = new CrnChartTypeEnum("COLUMN", 1);
   public static final CrnChartTypeEnum LINE = new CrnChartTypeEnum("LINE", 2);
   public static final CrnChartTypeEnum PIE = new CrnChartTypeEnum("PIE", 3);
   public static final CrnChartTypeEnum SCATTER = new CrnChartTypeEnum("SCATTER", 4);

   /**
    * Protected constructor
    *
    * @param aPrimitiveName  name of constant
    * @param aOrdinal        int value of this constant
    */
   protected CrnChartTypeEnum(String aPrimitiveName, int aOrdinal) {
      // aOrdinal is handed to AbstractEnum unchanged; each constant above has its own.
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
