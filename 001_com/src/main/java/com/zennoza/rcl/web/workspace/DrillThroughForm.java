/*
 * Holds the parameters of one drill-through request as a Struts form bean: ten fields filled
 * through setters, all cleared by reset, and compared by value in equals and hashCode. The output
 * format is kept as the raw string and turned into an enum only when asked for.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.web.framework.AbstractRclForm;

import javax.servlet.ServletRequest;

import org.apache.struts.action.ActionMapping;

public class DrillThroughForm extends AbstractRclForm {

  private String gesture;
  /**
   * The identifiers are boxed Longs, so an absent value stays null rather than becoming zero, and
   * equals and hashCode treat null as a distinct value.
   */
  private Long sourceRerId;
  private Long burstGroupId;
  private Long rerId;
  private String targetXpath;
  private String drillParamName;
  private String drillParamValue;
  private String tabId;
  private String drillParamNumber;
  /**
   * Kept as the unparsed name; getOutputFormatEnum derives the enum from it.
   */
  private String outputFormat;

  /**
   * Clears every one of the ten fields after the parent's reset runs, so a reused form instance
   * carries no value from an earlier request into the next binding.
   */
  @Override
  public void reset(ActionMapping aActionMapping, ServletRequest aServletRequest) {
    super.reset(aActionMapping, aServletRequest);
    gesture = null;
    targetXpath = null;
    sourceRerId = null;
    rerId = null;
    drillParamName = null;
    drillParamValue = null;
    tabId = null;
    drillParamNumber = null;
    burstGroupId = null;
    outputFormat = null;
  }

  public String getGesture() {
    return gesture;
  }

  public void setGesture(String aGesture) {
    gesture = aGesture;
  }

  public Long getSourceRerId() {
    return sourceRerId;
  }

  public void setSourceRerId(Long aSourceRerId) {
    sourceRerId = aSourceRerId;
  }

  public String getDrillParamName() {
    return drillParamName;
  }

  public void setDrillParamName(String aDrillParamName) {
    drillParamName = aDrillParamName;
  }

  public String getDrillParamValue() {
    return drillParamValue;
  }

  public void setDrillParamValue(String aDrillParamValue) {
    drillParamValue = aDrillParamValue;
  }

  public String getTargetXpath() {
    return targetXpath;
  }

  public void setTargetXpath(String aTargetXpath) {
    targetXpath = aTargetXpath;
  }

  public Long getRerId() {
    return rerId;
  }

  public void setRerId(Long aRerId) {
    rerId = aRerId;
  }

  public String getTabId() {
    return tabId;
  }

  public void setTabId(String aTabId) {
    tabId = aTabId;
  }

  public String getDrillParamNumber() {
    return drillParamNumber;
  }

  public void setDrillParamNumber(String aDrillParamNumber) {
    drillParamNumber = aDrillParamNumber;
  }

  public Long getBurstGroupId() {
    return burstGroupId;
  }

  public void setBurstGroupId(Long aBurstGroupId) {
    burstGroupId = aBurstGroupId;
  }

  public String getOutputFormat() {
    return outputFormat;
  }

  public void setOutputFormat(String outputFormat) {
    this.outputFormat = outputFormat;
  }

  /**
   * Parses the stored name on every call rather than caching it, so the result always follows the
   * latest setOutputFormat.
   */
  public OutputFormatEnum getOutputFormatEnum() {
    return OutputFormatEnum.parseFromName(outputFormat);
  }

  /**
   * Compares all ten fields null-safely: two nulls match, while null against a value does not. The
   * parent class's state is not compared, and the exact class must match, so a subclass instance
   * never equals this one.
   */
  @Override
  public boolean equals(Object anObject) {
    if (this == anObject) return true;
    if (anObject == null || getClass() != anObject.getClass()) return false;

    DrillThroughForm that = (DrillThroughForm) anObject;

    if (drillParamName != null ? !drillParamName.equals(that.drillParamName) : that.drillParamName != null)
      return false;
    if (drillParamNumber != null ? !drillParamNumber.equals(that.drillParamNumber) : that.drillParamNumber != null)
      return false;
    if (drillParamValue != null ? !drillParamValue.equals(that.drillParamValue) : that.drillParamValue != null)
      return false;
    if (gesture != null ? !gesture.equals(that.gesture) : that.gesture != null) return false;
    if (rerId != null ? !rerId.equals(that.rerId) : that.rerId != null) return false;
    if (burstGroupId != null ? !burstGroupId.equals(that.burstGroupId) : that.burstGroupId != null) return false;
    if (sourceRerId != null ? !sourceRerId.equals(that.sourceRerId) : that.sourceRerId != null) return false;
    if (tabId != null ? !tabId.equals(that.tabId) : that.tabId != null) return false;
    if (targetXpath != null ? !targetXpath.equals(that.targetXpath) : that.targetXpath != null) return false;
    if (outputFormat != null ? !outputFormat.equals(that.outputFormat) : that.outputFormat != null) return false;

    return true;
  }

  /**
   * Combines the same ten fields that equals compares, so equal forms always hash alike. Each step
   * multiplies by 31 and adds the next field's hash, or 0 for null. With only gesture set to hash
   * h, the result is h times 31 to the ninth power, with int overflow wrapping.
   */
  @Override
  public int hashCode() {
    int result = gesture != null ? gesture.hashCode() : 0;
    result = 31 * result + (sourceRerId != null ? sourceRerId.hashCode() : 0);
    result = 31 * result + (rerId != null ? rerId.hashCode() : 0);
    result = 31 * result + (burstGroupId != null ? burstGroupId.hashCode() : 0);
    result = 31 * result + (targetXpath != null ? targetXpath.hashCode() : 0);
    result = 31 * result + (drillParamName != null ? drillParamName.hashCode() : 0);
    result = 31 * result + (drillParamValue != null ? drillParamValue.hashCode() : 0);
    result = 31 * result + (tabId != null ? tabId.hashCode() : 0);
    result = 31 * result + (drillParamNumber != null ? drillParamNumber.hashCode() : 0);
    result = 31 * result + (outputFormat != null ? outputFormat.hashCode() : 0);
    return result;
  }
}
