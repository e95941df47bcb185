/*
 * Hibernate DAO for AnalysisStudioReport that inherits the content-node queries of
 * AbstractContentNodeDao. It loads reports by id, by an array of ids, or by content store path.
 * The path lookup can also be limited to one parent folder.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.core.AnalysisStudioReport;
import com.zennoza.rcl.core.dao.IAnalysisStudioReportDao;
import com.zennoza.rcl.crn.ContentStorePath;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AnalysisStudioReportDao extends AbstractContentNodeDao implements IAnalysisStudioReportDao {

	private static final Log log = LogFactory.getLog(AnalysisStudioReportDao.class);
	
	public AnalysisStudioReportDao() {

	}

	@Override
	protected Class getDomainClass(){
		return AnalysisStudioReport.class;
	}

	public AnalysisStudioReport selectById(Long anId) {
		return (AnalysisStudioReport)super.selectObjectById(anId);
	}

	/**
	 * Returns every report whose id is in aIds; the query sets no order.
	 */
	public List selectById(Long[] aIds) {
		return super.selectByNamedParam(						
						"from " + getDomainClass().getName() + " r where r.id in (:aIds)",
						new String[]{ "aIds" }, 
						new Object[]   { aIds} );
	}

	public AnalysisStudioReport selectByCrnPath(ContentStorePath aPath){
		// Binds the ContentStorePath object itself as the path parameter.
		List results = super.selectByNamedParam(
				"from " + getDomainClass().getName() + " r where r.contentStorePath = :path",
				new String[]{ "path" }, 
				new Object[]   { aPath } );
		// Takes the first of any matches and returns null when none match, instead of requiring
		// exactly one row.
		return (results.size() > 0) ? (AnalysisStudioReport)results.get(0) : null;
	}

	/**
	 * aContentFolder is an id, compared with the id of the parentFolder association.
	 */
	public AnalysisStudioReport selectByCrnPathAndRclFolder(ContentStorePath aPath, Long aContentFolder){
		// Both conditions must hold: the same store path and a parent folder whose id equals
		// aContentFolder.
		return (AnalysisStudioReport)super.selectSingleObjectByNamedParam(
				"from " + getDomainClass().getName() + " r where r.contentStorePath = :path and r.parentFolder.id = :contentFolder",
				new String[]{ "path", "contentFolder" }, 
				new Object[]   { aPath, aContentFolder } );
	}


}
