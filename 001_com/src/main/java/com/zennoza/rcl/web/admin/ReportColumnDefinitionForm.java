/*
 * Form bean that carries one report column definition between page and action. It holds an id, the
 * column, its definition, a second definition with a flag for whether that one is overridden, a
 * ref value and a calculated-column flag. Each field has a plain get/set pair, and nothing here
 * validates or converts values.
 */
package com.zennoza.rcl.web.admin;

import com.zennoza.rcl.web.framework.AbstractRclForm;

public class ReportColumnDefinitionForm extends AbstractRclForm {
   
   /**
    * Kept as text, as submitted; any numeric conversion is left to the caller.
    */
   private String reportColumnDefinitionId;
   private String reportColumn;
   private String definition;
   private String definitionFromFM;
   private boolean isFMOverriden;
   private String ref;
   private boolean isCalculatedColumn;
   
   /**
    * The boolean getters keep "Is" after "get", so bean introspection exposes the properties as
    * isCalculatedColumn and isFMOverriden, the same as the field names.
    */
   public boolean getIsCalculatedColumn() {
      return this.isCalculatedColumn;
   }
   public void setIsCalculatedColumn(boolean aIsCalculatedColumn) {
      this.isCalculatedColumn = aIsCalculatedColumn;
   }
   
   public String getDefinitionFromFM() {
      return this.definitionFromFM;
   }
   public void setDefinitionFromFM(String aDefinitionFromFM) {
      this.definitionFromFM = aDefinitionFromFM;
   }
   
   public String getRef() {
      return this.ref;
   }
   public void setRef(String aRef) {
      this.ref = aRef;
   }
   
   public boolean getIsFMOverriden() {
      return this.isFMOverriden;
   }
   public void setIsFMOverriden(boolean aIsFMOverriden) {
      this.isFMOverriden = aIsFMOverriden;
   }
   
   public String getReportColumnDefinitionId() {
      return this.reportColumnDefinitionId;
   }
   public void setReportColumnDefinitionId(String aReportColumnDefinitionId) {
      this.reportColumnDefinitionId = aReportColumnDefinitionId;
   }
  
   public String getDefinition() {
      return this.definition;
   }
   public void setDefinition(String aDefinition) {
      this.definition = aDefinition;
   }
   
   public String getReportColumn() {
      return this.reportColumn;
   }
   public void setReportColumn(String aReportColumn) {
      this.reportColumn = aReportColumn;
   }
}
