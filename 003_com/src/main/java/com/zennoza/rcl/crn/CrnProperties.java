package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.enumeration.IPropEnum;
import com.zalvaza.cogfusion.enumeration.factory.IPropEnumFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

public class CrnProperties implements Serializable {
  private static final long serialVersionUID = 1L;
  /**
   * This is always an unmodifiable list, so getProps can hand it out directly.
   */
  private List<IPropEnum> props;

  //factory methods -------------------------------------------------------------------------------------------------------------
  public static final CrnProperties getDefaultNameAndSearchPaths(ICognosSession aCognosSession) {
    IPropEnumFactory propEnum = aCognosSession.getFactory().propEnum();
    // Each factory method builds a fresh bundle per call from the session's enum factory.
    return new CrnProperties(propEnum.DefaultName(), propEnum.SearchPath(), propEnum.ObjectClass(), propEnum.StoreID());
  }

  public static final CrnProperties getDefaultNameDescriptionAndScreenTip(ICognosSession aCognosSession) {
    IPropEnumFactory propEnum = aCognosSession.getFactory().propEnum();
    return new CrnProperties(propEnum.DefaultName(), propEnum.DefaultDescription(), propEnum.DefaultScreenTip());
  }

  public static final CrnProperties getNameDescriptionAndScreenTip(ICognosSession aCognosSession) {
    IPropEnumFactory propEnum = aCognosSession.getFactory().propEnum();
    return new CrnProperties(propEnum.Name(), propEnum.Description(), propEnum.ScreenTip());
  }

  public static final CrnProperties getSearchPathOnly(ICognosSession aCognosSession) {
    IPropEnumFactory propEnum = aCognosSession.getFactory().propEnum();
    // The array form picks the varargs constructor, while a plain single argument would pick the
    // single-property one. Both give a one-element list.
    return new CrnProperties(new IPropEnum[]{propEnum.SearchPath()});
  }

  public static final CrnProperties getSearchPathAndVersion(ICognosSession aCognosSession) {
    IPropEnumFactory propEnum = aCognosSession.getFactory().propEnum();
    return new CrnProperties(propEnum.SearchPath(), propEnum.Version());
  }

  public static final CrnProperties getPermissions(ICognosSession aCognosSession) {
    IPropEnumFactory propEnum = aCognosSession.getFactory().propEnum();
    return new CrnProperties(new IPropEnum[]{propEnum.Permissions()});
  }

  public static final CrnProperties getPolicies(ICognosSession aCognosSession) {
    IPropEnumFactory propEnum = aCognosSession.getFactory().propEnum();
    return new CrnProperties(new IPropEnum[]{propEnum.Policies()});
  }

  public static final CrnProperties getPoliciesAndPermissions(ICognosSession aCognosSession) {
    IPropEnumFactory propEnum = aCognosSession.getFactory().propEnum();
    return new CrnProperties(propEnum.Policies(),propEnum.Permissions());
  }

  public static final CrnProperties getArchiveLocationProps(ICognosSession aCognosSession) {
    IPropEnumFactory propEnum = aCognosSession.getFactory().propEnum();
    return new CrnProperties(
        propEnum.DefaultName(),
        propEnum.SearchPath(),
        propEnum.ObjectClass(),
        propEnum.StoreID(),
        propEnum.Uri()
    );
  }

  //Constructors -----------------------------------------------------------------------------------------------------------------

  /**
   * @param aProps to add to set
   */
  public CrnProperties(List<IPropEnum> aProps) {
    // This is a read-only view: the bundle cannot be changed through it, but later changes the
    // caller makes to aProps still show through.
    props = Collections.unmodifiableList(aProps);
  }

  /**
   * @param aProps to add to set
   */
  public CrnProperties(IPropEnum... aProps) {
    // Arrays.asList is backed by the array, so the varargs array remains the storage.
    this(Arrays.asList(aProps));
  }

  /**
   * @param aSingleProp to add
   */
  public CrnProperties(IPropEnum aSingleProp) {
    this(Collections.singletonList(aSingleProp));
  }

  /**
   * @return a read-only list of IPropEnum
   */
  public List<IPropEnum> getProps() {
    return props;
  }

  public IPropEnum[] asArray() {
    // This returns a copy; writing to the array leaves the bundle unchanged.
    return props.toArray(new IPropEnum[props.size()]);
  }

  /**
   * @param aProps to add to a new  bundle
   * @return a NEW bundle with the added properties
   */
  public CrnProperties add(IPropEnum... aProps) {
    return add(new CrnProperties(aProps));
  }

  /**
   * @param aSingleProp to add to a new  bundle
   * @return a NEW bundle with the added properties
   */
  public CrnProperties add(IPropEnum aSingleProp) {
    return add(new CrnProperties(aSingleProp));
  }

  /**
   * @param aOtherBundle to add
   * @return a NEW bundle with the added properties
   */
  public CrnProperties add(CrnProperties aOtherBundle) {
    // union keeps the higher count of each element, so [A,B] plus [B,C] gives A, B and C with B
    // once.
    return new CrnProperties(new ArrayList(CollectionUtils.union(props, aOtherBundle.props)));
  }

  /**
   * @param aProps to remove from a new bundle
   * @return a new bundle with the removed properties
   */
  public CrnProperties subtract(IPropEnum[] aProps) {
    return subtract(new CrnProperties(aProps));
  }

  /**
   * @param aOtherBundle to remove from a new bundle
   * @return a new bundle with the removed properties
   */
  public CrnProperties subtract(CrnProperties aOtherBundle) {
    // subtract removes one occurrence per element of the other bundle, so [A,B,C] minus [B,D]
    // gives [A,C]. Elements found only in the other bundle are ignored.
    return new CrnProperties(new ArrayList(CollectionUtils.subtract(props, aOtherBundle.props)));
  }

  /**
   * @return size of set
   */
  public int getSize() {
    return props.size();
  }

  /**
   * Checks if this bundle of props contains the given prop
   * @param aPropEnum to check
   * @return true/false
   */
  public boolean contains(final IPropEnum aPropEnum) {
    return null != CollectionUtils.find(props, new Predicate() {
      public boolean evaluate(Object anObject) {
        // The comparison uses equals on the stored element, so a null entry in the list would
        // throw here.
        return anObject.equals(aPropEnum);
      }
    });
  }

  /**
   * Checks if this bundle of props contains all of the given props
   * @param aProps to check
   * @return true/false
   */
  public boolean containsAll(CrnProperties aProps) {
    //this is not a great way to check
    return this.getSize() == this.subtract(aProps).getSize() + aProps.getSize();
  }

  public String toString() {
    return props.toString();
  }
}
