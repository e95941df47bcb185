/*
 * Data-access contract for ReportOutputDestination records: lookup by id, by owning organization,
 * or by name within an organization.
 */
package com.zennoza.rcl.delivery.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.delivery.ReportOutputDestination;

import java.util.List;

public interface IReportOutputDestinationDao extends IDao {

  public static final String BEAN_NAME = "reportOutputDestinationDao";

  public ReportOutputDestination selectById(Long anId);
  public List selectByOrganizationId(Long anOrganizationId);
  public ReportOutputDestination selectByNameAndOrganizationId(String aName, Long anOrganizationId);
  /**
   * In the Hibernate implementation, this matches on name and organization id.
   */
  public ReportOutputDestination find(ReportOutputDestination aDestination);

}
