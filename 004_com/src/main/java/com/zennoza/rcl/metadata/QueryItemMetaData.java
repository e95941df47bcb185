package com.zennoza.rcl.metadata;

import com.zennoza.ftl.util.IProperty;
import com.zennoza.rcl.base.AbstractEntity;
import com.zennoza.rcl.crn.metadata.QueryItem;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Branch;
import org.dom4j.Element;

/**
 * Meta data needed/used by Rcl for each query item (ie. within a derived CRN package).
 */
public class QueryItemMetaData extends AbstractEntity {

  private static final Log log = LogFactory.getLog(QueryItemMetaData.class);

  /**
   * Ref and package path live in this key rather than in fields of their own. The ref and package
   * path accessors delegate to it, so it starts non-null and must stay non-null.
   */
  private QueryItemMetaDataKey queryItemMetaDataKey = new QueryItemMetaDataKey();
  /**
   * The db column name associated with the data item
   */
  private String dbColumnName;
  /**
   * If non-null, overrides the corresponding data type on the QueryItem
   */
  private Long customerDataType;
  /**
   * If non-null, overrides the corresponding data type modifier on the QueryItem
   */
  private Long customerDataTypeModifer;
  /**
   * If set to true, indicates that the given query (identified by this QueryItem) is under
   * row level security control
   */
  private boolean rowLevelSecurityApplies;
  /**
   * Indicates if the parameter value should include pick values, or a value can be manually entered
   */
  private PickParamValueHintEnum pickValueParamHint = PickParamValueHintEnum.NONE; 
  /**
   * Maintains a pointer to another attribute (different than its self) for the purpose of displaying the attribute's value instead
   * of the native value.  For instance, a cryptic ID may be tied to a more full description.  In this case, the displayValueRef would
   * reference the full description attribute.
   */
  private String displayValueRef;

  /**
   * If set to true, indicates that the instance of this object has been manually modified via Rcl
   */
  private boolean hasBeenManuallyEdited;

  /**
   * Default constructor
   */
  public QueryItemMetaData() {}

  /**
   * Creates a default QueryItemMetaData based on aQueryItem.
   * 
   * @param aPackagePath
   * @param aQueryItem
   */
  public QueryItemMetaData(String aPackagePath, QueryItem aQueryItem) {

    setPackagePath(aPackagePath);
    setRef(aQueryItem.getReference());
    setDbColumnName(aQueryItem.getDbColumnName());

    if (aQueryItem.getExtraProperties().containsProperty("displayValueRef")) {
      setDisplayValueRef(aQueryItem.getExtraProperties().getProperty("displayValueRef").getValue());
    }

    // Attribute and identifier usages get a distinct-value pick list. Every other usage, including
    // a null one, gets raw value entry.
    if ("attribute".equals(aQueryItem.getUsage()) || "identifier".equals(aQueryItem.getUsage())) {
      setPickValueParamHint(PickParamValueHintEnum.SHOW_DISTINCT_VALUES);
    } else {
      setPickValueParamHint(PickParamValueHintEnum.ENTER_RAW_VALUE);
    }
  }

  /**
   * Creates a QueryItemMetaData from explicit values.
   */
  public QueryItemMetaData(String aPackagePath, String aRef, String aDbColumnName, boolean aRowLevelSecurityApplies, String aDisplayValueRef, PickParamValueHintEnum aMultValueParamHint, Long aCustomerDataType, Long aCustomerDataTypeModifer) {

    queryItemMetaDataKey.setRef(aRef);
    queryItemMetaDataKey.setPackagePath(aPackagePath);
    dbColumnName = aDbColumnName;
    rowLevelSecurityApplies = aRowLevelSecurityApplies;
    displayValueRef = aDisplayValueRef;
    pickValueParamHint = aMultValueParamHint;
    customerDataType = aCustomerDataType;
    customerDataTypeModifer = aCustomerDataTypeModifer;
  }

  /**
   * Modifies aQueryItem, installing this object within the query
   * item's extra properties.
   * @param aQueryItem
   */
  public void attachToQueryItem(QueryItem aQueryItem) {
    // The property key must match the one read in retrieveFromQueryItem, or attached instances are
    // never found.
    log.debug("attaching QueryItemMetaData to [" + aQueryItem.getReference() + "]");
    aQueryItem.getExtraProperties().addObjectProperty("queryItemMetaData", this);
  }

  /**
   * Returns the QueryItemMetaData instance associated with aQueryItem.
   * @param aQueryItem
   * @return the attached instance, or null if there is none
   */
  public static QueryItemMetaData retrieveFromQueryItem(QueryItem aQueryItem) {
    // Gives null both for a null query item and for a query item with nothing attached. The cast
    // fails if the property holds another type.
    if (aQueryItem == null) {
      return null;
    }
    IProperty property = aQueryItem.getExtraProperties().getProperty("queryItemMetaData");
    return property != null ? (QueryItemMetaData)property.getObjectValue() : null;
  }

  protected QueryItemMetaDataKey getQueryItemMetaDataKey() {
    return queryItemMetaDataKey;
  }

  protected void setQueryItemMetaDataKey(QueryItemMetaDataKey aQueryItemMetaDataKey) {
    queryItemMetaDataKey = aQueryItemMetaDataKey;
  }

  public String getRef() {
    return queryItemMetaDataKey.getRef();
  }

  public void setRef(String aRef) {
    queryItemMetaDataKey.setRef(aRef);
  }

  public String getPackagePath() {
    return queryItemMetaDataKey.getPackagePath();
  }

  public void setPackagePath(String aPackagePath) {
    queryItemMetaDataKey.setPackagePath(aPackagePath);
  }

  public Long getCustomerDataType() {
    return customerDataType;
  }

  public void setCustomerDataType(Long aCustomerDataType) {
    customerDataType = aCustomerDataType;
  }

  public Long getCustomerDataTypeModifer() {
    return customerDataTypeModifer;
  }

  public void setCustomerDataTypeModifer(Long aCustomerDataTypeModifer) {
    customerDataTypeModifer = aCustomerDataTypeModifer;
  }

  public String getDbColumnName() {
    return dbColumnName;
  }

  public void setDbColumnName(String aDbColumnName) {
    dbColumnName = aDbColumnName;
  }

  public boolean isRowLevelSecurityApplies() {
    return rowLevelSecurityApplies;
  }

  public void setRowLevelSecurityApplies(boolean aRowLevelSecurityApplies) {
    rowLevelSecurityApplies = aRowLevelSecurityApplies;
  }

  public PickParamValueHintEnum getPickValueParamHint() {
    return pickValueParamHint;
  }

  public void setPickValueParamHint(PickParamValueHintEnum aPickValueParamHint) {
    pickValueParamHint = aPickValueParamHint;
  }

  /**
   * Returns the ref value referencing the QueryItem that this QueryItem maintains as a pointer.  See
   * <code>setDisplayValueRef</code> for background information.
   * 
   * @return The displayValueRef QueryItem value.
   */
  public String getDisplayValueRef() {
    return displayValueRef;
  }

  /**
   * Sets the ref value referencing the QueryItem that this QueryItem maintains as a pointer.  For instance,
   * a cryptic ID may be tied to a more full description.  In this case, the displayValueRef would reference the full description query item.
   *
   * @param aDisplayValueRef
   */
  public void setDisplayValueRef(String aDisplayValueRef) {
    displayValueRef = aDisplayValueRef;
  }

  public boolean getHasBeenManuallyEdited() {
    return hasBeenManuallyEdited;
  }

  public void setHasBeenManuallyEdited(boolean aHasBeenManuallyEdited) {
    hasBeenManuallyEdited = aHasBeenManuallyEdited;
  }

  //
  // dom4j serialization
  //

  public Element toDomElement(Branch aParent) {

    // ref, rowLevelSec, manualEdit and paramValueHint are always written; the optional attributes
    // below appear only when non-null. The hint is written as its int value, for example "-1" for
    // NONE.
    Element qimd = aParent.addElement("qimd")
    .addAttribute("ref", getRef())
    .addAttribute("rowLevelSec", Boolean.toString(rowLevelSecurityApplies))
    .addAttribute("manualEdit", Boolean.toString(hasBeenManuallyEdited))
    .addAttribute("paramValueHint", Integer.toString(pickValueParamHint.getValue()));

    if (dbColumnName != null) {
      qimd.addAttribute("dbCol", dbColumnName);
    }
    if (customerDataType != null) {
      qimd.addAttribute("cdt", customerDataType.toString());
    }
    if (customerDataTypeModifer != null) {
      qimd.addAttribute("cdtm", customerDataTypeModifer.toString());
    }

    if (displayValueRef != null) {
      qimd.addAttribute("displayValueRef", displayValueRef);
    }

    return qimd;
  }

  /**
   * Uses instanceof, so a subclass instance can compare equal to this class. Every field,
   * including the key, takes part.
   */
  public boolean equals(Object anObject) {
    if (this == anObject) {
      return true;
    }
    if (anObject == null || !(anObject instanceof QueryItemMetaData)) {
      return false;
    }

    final QueryItemMetaData that = (QueryItemMetaData)anObject;

    if (queryItemMetaDataKey != null ? !queryItemMetaDataKey.equals(that.queryItemMetaDataKey) : that.queryItemMetaDataKey != null) {
      return false;
    }
    if (hasBeenManuallyEdited != that.hasBeenManuallyEdited) {
      return false;
    }
    if (rowLevelSecurityApplies != that.rowLevelSecurityApplies) {
      return false;
    }
    if (customerDataType != null ? !customerDataType.equals(that.customerDataType) : that.customerDataType != null) {
      return false;
    }
    if (customerDataTypeModifer != null ? !customerDataTypeModifer.equals(that.customerDataTypeModifer) : that.customerDataTypeModifer != null) {
      return false;
    }
    if (dbColumnName != null ? !dbColumnName.equals(that.dbColumnName) : that.dbColumnName != null) {
      return false;
    }
    if (displayValueRef != null ? !displayValueRef.equals(that.displayValueRef) : that.displayValueRef != null) {
      return false;
    }
    if (pickValueParamHint != null ? !pickValueParamHint.equals(that.pickValueParamHint) : that.pickValueParamHint != null) {
      return false;
    }

    return true;
  }

  /**
   * Folds in the same fields equals compares, multiplying by 29 each step. For example, with every
   * field null or false except hasBeenManuallyEdited, the result is 1. With only
   * rowLevelSecurityApplies true, the result is 29^3 = 24389. A new field must be added both here
   * and in equals.
   */
  public int hashCode() {
    int result = 0;

    result = 29 * result + (queryItemMetaDataKey != null ? queryItemMetaDataKey.hashCode() : 0);
    result = 29 * result + (dbColumnName != null ? dbColumnName.hashCode() : 0);
    result = 29 * result + (customerDataType != null ? customerDataType.hashCode() : 0);
    result = 29 * result + (customerDataTypeModifer != null ? customerDataTypeModifer.hashCode() : 0);
    result = 29 * result + (rowLevelSecurityApplies ? 1 : 0);
    result = 29 * result + (pickValueParamHint != null ? pickValueParamHint.hashCode() : 0);
    result = 29 * result + (displayValueRef != null ? displayValueRef.hashCode() : 0);
    result = 29 * result + (hasBeenManuallyEdited ? 1 : 0);

    return result;
  }

}
