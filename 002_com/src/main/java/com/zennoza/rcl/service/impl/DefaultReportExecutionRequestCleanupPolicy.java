/*
 * Deletes report execution requests whose expiry lies before the current time. The ids come from
 * one DAO query. Each id is then deleted by a native SQL statement in its own transaction, taken
 * from the rclTransactionTemplate bean, so a failed deletion is logged and the remaining ids are
 * still processed. No exception leaves deleteOldReportExecutionRequests except ThreadDeath.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao;
import com.zennoza.rcl.service.IReportExecutionRequestCleanupPolicy;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.SQLQuery;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

public class DefaultReportExecutionRequestCleanupPolicy implements IReportExecutionRequestCleanupPolicy {

	private static final Log log = LogFactory.getLog(DefaultReportExecutionRequestCleanupPolicy.class);
	
	IReportExecutionRequestDao reportExecutionRequestDao;
		
	public void deleteOldReportExecutionRequests() {

		try {
			List rerIds = selectRersToBeDeleted();
			// A null or empty list only logs and returns.
			if (rerIds == null || rerIds.size() == 0) {
				log.info("No RER's are expired; none will be deleted");
				return;
			} else {
				log.info("there are ["+rerIds.size()+"] RER's which are targeted for deletion");
			}
			deleteRers(rerIds);
		} catch (ThreadDeath td) {
			throw td;
		} catch (Throwable e) {
			log.error("Error Deleting old RERs", e);
		}
		
	}
	
	protected void deleteRers(List aRerIds) {
		Iterator it = aRerIds.iterator();
		while (it.hasNext()) {
			Long rerId = (Long) it.next();
			log.debug("As part of cleanup deleteing rerId ["+rerId+"]");
			deleteRer(rerId);
		}
	}


	protected List selectRersToBeDeleted() {
		// The cutoff is the moment of this call.
		return reportExecutionRequestDao.selectExpiredBefore(new Date());
	}
	
	@SuppressWarnings("unchecked")
	protected void deleteRer(final Long aRerId) {
		try {
			// A template is fetched for each id, so each deletion commits or rolls back on its
			// own.
			TransactionTemplate transactionTemplate = getNewTransactionTemplate();
			
			log.debug("executing deleteRer in tx template with this def : \n\n"+transactionTemplate.toString());
			
			transactionTemplate.execute(new TransactionCallbackWithoutResult() {
				protected void doInTransactionWithoutResult(TransactionStatus aStatus) {
					
					log.info("Deleting rer ["+aRerId+"] as part of cleanup");

					SQLQuery query = reportExecutionRequestDao.getHibernateSession().createSQLQuery("delete RCL_RER where REPORT_EXECUTION_REQUEST_ID = "+aRerId);
					// Declares the table the native delete touches, so that Hibernate limits cache
					// invalidation to that query space.
					query.addSynchronizedQuerySpace("rcl_rer");
					query.executeUpdate();
					
					log.info("RER ["+aRerId+"] was successfully deleted");
				}
			});
		} catch (Exception e) {
			log.error("Failure when deleting RER ["+aRerId+"]", e);
		}

	}
	
	private TransactionTemplate getNewTransactionTemplate() {
		// Looked up by bean name on each call instead of being injected.
		return (TransactionTemplate) AbstractRclAppContext.getAppContext().getBean("rclTransactionTemplate");
	}

	public IReportExecutionRequestDao getReportExecutionRequestDao() {
		return reportExecutionRequestDao;
	}

	public void setReportExecutionRequestDao(
			IReportExecutionRequestDao aReportExecutionRequestDao) {
		reportExecutionRequestDao = aReportExecutionRequestDao;
	}
	
	
}
