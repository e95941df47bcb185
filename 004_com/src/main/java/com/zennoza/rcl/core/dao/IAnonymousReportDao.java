package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.core.AnonymousReport;

import java.util.List;

/**
 * DAO for anonymous report specifications. deleteByOwnerId takes the owning document node id, not
 * the report id.
 */
public interface IAnonymousReportDao extends IDao {
	
	/** Spring Bean name */
	public static final String BEAN_NAME = "anonymousReportDao";

	/**
	 * @param aReportId report identifier
	 * @return persisted anonymous report specification 
	 */
	public AnonymousReport selectById(Long aReportId);
	
	/**
	 * Deletes anonymous report specification based on its owner document node id.
	 * @param anOwnerId an owner document node id
	 */
	public void deleteByOwnerId(Long anOwnerId);
	
	/**
	 * @param aProfileId profile identifier
	 * @return {@link java.util.List} of anonymous report specifications
	 */
	public List selectByProfileId(Long aProfileId);
	
	/**
	 * @param aReportId report identifier
	 * @return report specification in XML format
	 */
	public String selectReportSpecXml(Long aReportId);
}
