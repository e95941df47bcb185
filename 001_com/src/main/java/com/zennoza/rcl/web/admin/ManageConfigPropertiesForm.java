package com.zennoza.rcl.web.admin;

import com.zennoza.rcl.web.framework.AbstractRclForm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ManageConfigPropertiesForm extends AbstractRclForm {

   /**
    * list of application configuration properties. entries are <code>RclConfigProperty</code>
    * objects
    */
   private List propertyList = new ArrayList();

   /**
    * hiddens containing primary key of the <code>RclConfigProperty</code>
    */
   private String[] propertyId;

   /**
    * names of properties keyed off <code>propertyId</code>
    */
   private String[] propertyName;

   /**
    * values of properties keyed off <code>propertyId</code>
    */
   private String[] propertyValue;

   /**
    * families of properties keyed off <code>propertyId</code>
    */
   private String[] propertyFamily;

   /**
    * ids of the properties marked as encrypted
    */
   private String[] propertyEncryptions;

   /**
    * values of encryption choices
    */
   private List encryptedChoices;

   /**
    * values with primary key of <code>RclConfigProperty</code> objects tagged for deletion from
    * persistent storage. use this array when doing the delete.
    */
   private String[] deleteTarget;

   /**
    * @return the list
    */
   public List getPropertyList() {
      return propertyList;
   }

   /**
    * @param aPropertyList the list to set
    */
   public void setPropertyList(List aPropertyList) {
      this.propertyList = aPropertyList;
      Collections.sort(this.propertyList);
   }

   /**
    * @return the propertyId
    */
   public String[] getPropertyId() {
      return propertyId;
   }

   /**
    * @param aPropertyId the propertyId to set
    */
   public void setPropertyId(String[] aPropertyId) {
      this.propertyId = aPropertyId;
   }

   /**
    * @return the propertyName
    */
   public String[] getPropertyName() {
      return propertyName;
   }

   /**
    * @param aPropertyName the propertyName to set
    */
   public void setPropertyName(String[] aPropertyName) {
      this.propertyName = aPropertyName;
   }

   /**
    * @return the propertyValue
    */
   public String[] getPropertyValue() {
      return propertyValue;
   }

   /**
    * @param aPropertyValue the propertyValue to set
    */
   public void setPropertyValue(String[] aPropertyValue) {
      this.propertyValue = aPropertyValue;
   }

   /**
    * @return the propertyFamily
    */
   public String[] getPropertyFamily() {
      return propertyFamily;
   }

   /**
    * @param aPropertyFamily the propertyFamily to set
    */
   public void setPropertyFamily(String[] aPropertyFamily) {
      this.propertyFamily = aPropertyFamily;
   }

   public String[] getPropertyEncryptions() {
      return this.propertyEncryptions;
   }

   public void setPropertyEncryptions(String[] aPE) {
      this.propertyEncryptions = aPE;
   }

   /**
    * @return the deleteTarget
    */
   public String[] getDeleteTarget() {
      return deleteTarget;
   }

   /**
    * @param aDeleteTarget the deleteTarget to set
    */
   public void setDeleteTarget(String[] aDeleteTarget) {
      this.deleteTarget = aDeleteTarget;
   }

   public List getEncryptedChoices() {
      this.encryptedChoices = new ArrayList();
      this.encryptedChoices.add("True");
      this.encryptedChoices.add("False");
      return this.encryptedChoices;
   }

   public void setEncryptedChoices(List aEncryptedChoices) {
      this.encryptedChoices = aEncryptedChoices;
   }

}
