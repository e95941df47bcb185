/*
 * Converts ReportExecutionStatusEnum values to and from their names for JAXB, parsing names
 * through parseFromName and mapping a null enum to null.
 */
package com.zennoza.rcl.reportservice;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Marshaller/Unmarshaller for the ReportExecutionStatusEnum
 */
public class ReportExecutionStatusEnumAdapter extends XmlAdapter<String , ReportExecutionStatusEnum> {

  public ReportExecutionStatusEnumAdapter() {
    super();
  }

  @Override
  public ReportExecutionStatusEnum unmarshal( String v ) throws Exception {
    return ReportExecutionStatusEnum.parseFromName(v);
  }

  @Override
  public String marshal( ReportExecutionStatusEnum aReportExecutionStatusEnum ) throws Exception {
    return aReportExecutionStatusEnum != null ? aReportExecutionStatusEnum.getName() : null;
  }
}
