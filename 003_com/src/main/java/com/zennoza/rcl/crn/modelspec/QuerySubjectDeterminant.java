package com.zennoza.rcl.crn.modelspec;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.dom.DOMElement;

public class QuerySubjectDeterminant {
   public final static String ELEMENT_NAME = "determinant";

   private String name = "";
   private ModelNamespace parentNamespace;
   private ModelQuerySubject parentQuerySubject;
   /**
    * getKeys and getAttributes return these lists themselves, so changes a caller makes through
    * them show up in serialization, equals and hashCode.
    */
   private List<ModelQueryItem> keys = new ArrayList<ModelQueryItem>();
   private List<ModelQueryItem> attributes = new ArrayList<ModelQueryItem>();
   private boolean canGroup = false;
   private boolean identifiesRow = true;

   public String getName() {
      return name;
   }

   public void setName(String aName) {
      name = aName;
   }

   public ModelNamespace getParentNamespace() {
      return parentNamespace;
   }

   public void setParentNamespace(ModelNamespace aParentNamespace) {
      parentNamespace = aParentNamespace;
   }

   public ModelQuerySubject getParentQuerySubject() {
      return parentQuerySubject;
   }

   public void setParentQuerySubject(ModelQuerySubject aParentQuerySubject) {
      parentQuerySubject = aParentQuerySubject;
   }

   public List<ModelQueryItem> getKeys() {
      return keys;
   }

   public void addKey(ModelQueryItem aKey) {
      keys.add(aKey);
   }

   public List<ModelQueryItem> getAttributes() {
      return attributes;
   }

   public void addAttribute(ModelQueryItem anAttribute) {
      attributes.add(anAttribute);
   }

   public boolean isCanGroup() {
      return canGroup;
   }

   public void setCanGroup(boolean aCanGroup) {
      canGroup = aCanGroup;
   }

   public boolean isIdentifiesRow() {
      return identifiesRow;
   }

   public void setIdentifiesRow(boolean aIdentifiesRow) {
      identifiesRow = aIdentifiesRow;
   }

   public Element toDomElement() {
      Element element = new DOMElement("determinant");

      Element nameElement = new DOMElement("name");
      nameElement.setText(getName());
      element.add(nameElement);

      // The "key" and "attributes" wrappers are added even when their lists are empty, so the
      // output always has the same five children in the same order.
      Element keyElement = new DOMElement("key");
      for (ModelQueryItem eachKey : keys) {
         // Fails if no parent query subject has been set and there is at least one key; the same
         // holds for attributes below.
         keyElement.add(getParentQuerySubject().getChildRefobjElement(eachKey));
      }
      element.add(keyElement);

      Element attributesElement = new DOMElement("attributes");
      for (ModelQueryItem eachAttribute : attributes) {
         attributesElement.add(getParentQuerySubject().getChildRefobjElement(eachAttribute));
      }
      element.add(attributesElement);

      Element canGroupElement = new DOMElement("canGroup");
      canGroupElement.setText(Boolean.toString(isCanGroup()));
      element.add(canGroupElement);

      Element identifiesRowElement = new DOMElement("identifiesRow");
      identifiesRowElement.setText(Boolean.toString(isIdentifiesRow()));
      element.add(identifiesRowElement);

      return element;
   }

   /**
    * The parent namespace and query subject are ignored, and list comparison follows order, so the
    * same keys added in a different order make two determinants unequal.
    */
   public boolean equals(final Object o) {
      if (this == o) {return true;}
      if ((o == null) || (getClass() != o.getClass())) {return false;}

      final QuerySubjectDeterminant that = (QuerySubjectDeterminant) o;

      if (canGroup != that.canGroup) {return false;}
      if (identifiesRow != that.identifiesRow) {return false;}
      if (attributes != null ? !attributes.equals(that.attributes)
            : that.attributes != null) {return false;}
      if (keys != null ? !keys.equals(that.keys) : that.keys != null) {return false;}
      if (name != null ? !name.equals(that.name) : that.name != null) {return false;}

      return true;
   }

   /**
    * Combines exactly the fields equals compares, so equal determinants get equal hash codes.
    */
   public int hashCode() {
      int result = (name != null ? name.hashCode() : 0);
      result = 31 * result + (keys != null ? keys.hashCode() : 0);
      result = 31 * result + (attributes != null ? attributes.hashCode() : 0);
      result = 31 * result + (canGroup ? 1 : 0);
      result = 31 * result + (identifiesRow ? 1 : 0);
      return result;
   }
}
