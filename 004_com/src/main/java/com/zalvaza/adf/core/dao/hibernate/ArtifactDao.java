/*
 * Hibernate repository for ILinkableArtifact, registered under the same name as
 * IArtifactDao.BEAN_NAME, with the generic paged operations inherited from AbstractJpaDao. Lookups
 * use Session.get, criteria on folder path and default name, or a name-ordered row window. Saves
 * go through saveOrUpdate on the current session. getFirstSuccessfulRerInfo runs native SQL for
 * the lowest request and instance ids with FINISHED status linked to a content node.
 */
package com.zalvaza.adf.core.dao.hibernate;

import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;
import com.zalvaza.adf.core.artifact.AbstractArtifact;
import com.zalvaza.adf.core.artifact.ILinkableArtifact;
import com.zalvaza.adf.core.dao.IArtifactDao;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.javatuples.Pair;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("artifactDao")
public class ArtifactDao extends AbstractJpaDao<ILinkableArtifact> implements IArtifactDao {
	private static final Log log = LogFactory.getLog(ArtifactDao.class);

	public ArtifactDao() {
		// Sets the entity type that the inherited selectById and select methods query.
		super(ILinkableArtifact.class);
	}

	@Override
	@Transactional(readOnly = true)
	public ILinkableArtifact getLinkableArtifactById(Long aArtifactId) {
		Session session = sessionFactory.getCurrentSession();
		// Loads through the AbstractArtifact mapping and casts the result; returns null when no
		// artifact has this id.
		return (ILinkableArtifact) session.get(AbstractArtifact.class, aArtifactId);
	}

	@Override
	public ILinkableArtifact getLinkableArtifactByDefaultName(String aName) {
		throw new RuntimeException("com.zalvaza.dao.artifact.ArtifactDao.getLinkableArtifactByDefaultName is not implemented.");
	}

	@Override
	public ILinkableArtifact getLinkableArtifactByMLName(String aName, RclLocale aLocale) {
		throw new RuntimeException("com.zalvaza.dao.artifact.ArtifactDao.getLinkableArtifactByMLName is not implemented.");
	}

	public ILinkableArtifact getLinkableArtifactByPath(String aFolderPath, String aDefaultName) {
		DetachedCriteria queryCriteria = DetachedCriteria.forClass(ILinkableArtifact.class);
		// Both restrictions must hold, so the folder path and default name are matched together as
		// exact values.
		queryCriteria.add(Restrictions.eq("parentFolderPath", aFolderPath));
		queryCriteria.add(Restrictions.eq("defaultName", aDefaultName));

		Session currentSession = getCurrentSession();
		// uniqueResult returns null when nothing matches and throws when several artifacts share
		// the folder and name.
		return (ILinkableArtifact) queryCriteria.getExecutableCriteria(currentSession).uniqueResult();
	}

	@Override
	@Transactional(readOnly = true)
	public List<ILinkableArtifact> getPagedArtifactList(int aPageStart, int aPageSize) {
		DetachedCriteria queryCriteria = DetachedCriteria.forClass(ILinkableArtifact.class);
		// Results are sorted ascending by defaultName before the window is taken.
		queryCriteria.addOrder(Order.asc("defaultName"));
		Session currentSession = getCurrentSession();
		// aPageStart is a zero-based row offset, not a page number: aPageStart 20 with aPageSize
		// 10 returns the 21st to 30th artifacts by name.
		Criteria execCriteria = queryCriteria.getExecutableCriteria(currentSession).setFirstResult(aPageStart)
				.setMaxResults(aPageSize);
		return execCriteria.list();
	}

	@Override
	public void saveOrUpdate(ILinkableArtifact aInstance) {
		Session session = sessionFactory.getCurrentSession();
		// saveOrUpdate inserts a transient instance, or reattaches and updates a detached one,
		// depending on whether it carries an identifier.
		session.saveOrUpdate(aInstance);
	}
	
	@Override
    @Transactional(readOnly = true)
    public Pair<Long, Long> getFirstSuccessfulRerInfo(Long contentNodeId)
    {
        Session currentSession = getCurrentSession();

        // Instance summaries join content nodes on RCL_PATH and requests on
        // REPORT_EXECUTION_REQUEST_ID, and grouping by the single filtered node yields at most one
        // row. The two minimums are taken independently, so rows (rer 5, inst 9) and (rer 7, inst
        // 3) give (5, 3).
        SQLQuery sqlQuery = currentSession.createSQLQuery(
                "select rers.node_id, min(rers.rer_id) as min_rerid, min(rers.inst_id) as min_instid from (select ris.REPORT_EXECUTION_REQUEST_ID as rer_id, ris.REPORT_INSTANCE_ID as inst_id, cn.RCL_CONTENT_NODE_ID as node_id from rcl_report_instance_summary ris  inner join rcl_content_node cn on ris.RCL_PATH = cn.RCL_PATH inner join RCL_RER rer on ris.REPORT_EXECUTION_REQUEST_ID = rer.REPORT_EXECUTION_REQUEST_ID where cn.RCL_CONTENT_NODE_ID = :contentNodeId and rer.STATUS_ENUM = :finished) rers group by rers.node_id");
        
        sqlQuery.setLong("contentNodeId", contentNodeId);
        // Only requests whose STATUS_ENUM equals the FINISHED value are counted.
        sqlQuery.setInteger("finished", ReportExecutionStatusEnum.FINISHED.getValue());
        
        List results = sqlQuery.list();
        
        if(!results.isEmpty()) 
        {
        	Object[] resultRow = (Object[])results.get(0);
        	
        	// Column 0 is the node id and is dropped; columns 1 and 2 arrive as BigDecimal from
        	// the native query and are narrowed to long.
        	return new Pair<Long, Long>(((BigDecimal)resultRow[1]).longValue(), ((BigDecimal)resultRow[2]).longValue());
        }
        else
        {
        	// Returns null, not a pair, when the node has no finished request.
        	return null;
        }
    }
}
