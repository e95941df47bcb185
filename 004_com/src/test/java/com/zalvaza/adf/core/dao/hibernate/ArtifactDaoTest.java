/*
 * Saves two report artifacts that share a default name but sit in different folders, then looks
 * each one up by folder and name. A lookup must pick the artifact of its own folder, not merely
 * the first one with that name.
 */
package com.zalvaza.adf.core.dao.hibernate;

import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.getBean;
import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.inTransaction;
import static org.junit.Assert.assertEquals;

import org.hibernate.SessionFactory;
import org.junit.Test;

import com.zalvaza.adf.core.artifact.CognosReportArtifact;

public class ArtifactDaoTest {

	@Test
	public void anArtifactIsFoundByItsOwnFolderAndName() {
		final ArtifactDao artifactDao = new ArtifactDao();
		// The DAO is created by hand, not taken from the context, so its session factory is set
		// from the shared test context.
		artifactDao.sessionFactory = (SessionFactory) getBean("rclSessionFactory");

		inTransaction(aStatus -> {
			for (String eachFolder : new String[] { "/sales", "/finance" }) {
				CognosReportArtifact artifact = new CognosReportArtifact();
				artifact.setParentFolderPath(eachFolder);
				artifact.setDefaultName("Quarterly");
				artifactDao.saveOrUpdate(artifact);
			}
			return null;
		});

		// A second transaction, so the lookups read what the first transaction committed.
		inTransaction(aStatus -> {
			assertEquals("/sales", artifactDao.getLinkableArtifactByPath("/sales", "Quarterly").getParentFolderPath());
			assertEquals("/finance", artifactDao.getLinkableArtifactByPath("/finance", "Quarterly").getParentFolderPath());
			return null;
		});
	}
}
