/*
 * Hibernate data access for Report entities. Each query is built as an HQL string from the domain
 * class name, and its named parameters go to select helpers inherited from AbstractContentNodeDao.
 * Lookups cover ids, folder path prefixes, content store paths, mnemonics, custom prompts and
 * reuse algorithm settings. Writes are customised: delete first detaches a report's fragments and
 * its custom prompt association. Save strips the fragment associations, persists the report,
 * flushes if it still has no id, then re-adds them. saveOrUpdate sends reports without an id
 * through that save path and the rest to update.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.dao.IReportDao;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.reportservice.ReportFragmentAssociation;
import com.zennoza.rcl.reportservice.ReuseAlgorithmDeclaration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class ReportDao extends AbstractContentNodeDao implements IReportDao {

  private static final Log log = LogFactory.getLog(ReportDao.class);

  @Override
  protected Class getDomainClass() {
    return Report.class;
  }

  @Override
  public List selectAllReportIdsUnderPath(String aContentFolderPath) {
    // Prefix match on the report's own path: for the argument "/sales" the bound value is
    // "/sales%", which matches "/sales" itself and "/sales/q1/r".
    return super.selectByNamedParam(
        "select r.id from " + this.getDomainClass().getName() + " r where " + "r.path like :path",
        new String[] { "path" }, new Object[] { aContentFolderPath + "%" });
  }

  @Override
  public List selectAllReportIdsFromParentFolderPath(String aContentFolderPath) {
    // Same prefix matching as above, but tested against the parent folder's path instead of the
    // report's own path.
    return super.selectByNamedParam("select r.id from " + this.getDomainClass().getName()
        + " r where r.parentFolder.path like :path", new String[] { "path" },
        new Object[] { aContentFolderPath + "%" });
  }

  @Override
  public Session getHibernateSession() {
    return super.currentSession();
  }

  @Override
  public void delete(Serializable anId) {
    // The id must be a Long, because the cast fails on any other Serializable.
    Report target = this.selectById((Long) anId);
    if (target != null) {
      // Fragments and the custom prompt association are released before the report itself is
      // deleted.
      target.removeAllFragments();
      if (target.hasCustomPrompt()) {
        target.getCustomPromptAssociation().remove();
      }
      this.getHibernateTemplate().delete(target);
    }
    else {
      // An unknown id is only logged at debug level and no exception is raised, so callers cannot
      // tell a missing report from a deleted one.
      log.debug("warning - tried to delete an object of type ["
          + this.getDomainClass().getName() + "] which doesn't exist, " + "id is [" + anId + "]");
    }
  }

  @Override
  public void delete(Serializable[] aIds) {
    // Each id goes through the single-id delete, so every report gets the same detach steps, and
    // unknown ids are logged and skipped.
    for (int i = 0; i < aIds.length; i++) {
      delete(aIds[i]);
    }
  }

  @Override
  public Report selectById(Long anId) {
    return (Report) super.selectObjectById(anId);
  }

  @Override
  public List selectById(Long[] aIds) {
    // The whole id array is bound to one named parameter, which the IN clause expands into a list
    // of values.
    return super.selectByNamedParam("from " + this.getDomainClass().getName()
        + " r where r.id in (:aIds)", new String[] { "aIds" }, new Object[] { aIds });
  }

  @Override
  public List selectByCrnPath(ContentStorePath aPath) {
    return super.selectByNamedParam("from " + this.getDomainClass().getName()
        + " r where r.contentStorePath = :path", new String[] { "path" }, new Object[] { aPath });
  }

  @Override
  public List selectByMnemonic(String aMnemonic) {
    return super.selectByNamedParam("from " + this.getDomainClass().getName()
        + " r where r.mnemonic = :mnemonic", new String[] { "mnemonic" },
        new Object[] { aMnemonic });
  }

  @Override
  public Report selectByPath(String aPath) {
    return (Report) super.selectContentNodeByPath(aPath, this.getDomainClass());
  }

  @Override
  public List selectByCrnPathAndRclFolder(ContentStorePath aPath, Long aContentFolder) {
    return super.selectByNamedParam("from " + this.getDomainClass().getName()
        + " r where r.contentStorePath = :path and r.parentFolder.id"
        + " = :contentFolder", new String[] { "path", "contentFolder" }, new Object[] {
        aPath, aContentFolder });
  }

  @Override
  public List selectByCustomPromptIds(Long[] aCustomPromptIds) {
    return super.selectByNamedParam("from " + this.getDomainClass().getName()
        + " r where r.customPromptAssociation.customPrompt.id in" + " (:customPromptIds)",
        new String[] { "customPromptIds" }, new Object[] { aCustomPromptIds });
  }

  @Override
  public List selectAllReportsUnderPath(String aContentFolderPath) {
    return super.selectByNamedParam("from " + this.getDomainClass().getName() + " r where "
        + "r.path like :path", new String[] { "path" }, new Object[] { aContentFolderPath + "%" });
  }

  @Override
  public ReuseAlgorithmDeclaration getReuseAlgorithmDeclaration(Long aReportId) {
    // A two-column projection, so a matching row comes back as an Object[] rather than as a
    // Report.
    Object result = super
        .selectSingleObjectByNamedParam("select r.reUseAlgorithm,"
            + " r.reUseAlgorithmParameters from " + this.getDomainClass().getName()
            + " r where r.id = :aReportId", "aReportId", aReportId);
    // Returns null when no report has this id.
    if (result == null) {
      return null;
    }
    // Index 0 is the algorithm and index 1 its parameters, in the order of the select list.
    Object[] oneRow = (Object[]) result;
    return new ReuseAlgorithmDeclaration((String) oneRow[0], (String) oneRow[1]);
  }

  @Override
  public void save(Object anObject) {
    if (anObject instanceof Report) {
      Report report = (Report) anObject;
      // Associations are held back only when there are some; otherwise the report is saved as is.
      if (report.getReportFragmentAssociations().size() > 0) {
        // The associations are copied first because the next line empties the report's own
        // collection.
        List rfas = new ArrayList(report.getReportFragmentAssociations());
        report.getReportFragmentAssociations().clear();
        super.save(anObject);
        // An id that is still null means the insert has not reached the database yet.
        if (report.getId() == null) {
          log.debug("flushing session to force report to be saved " + "to db (need non-null id)");
          // The flush runs only inside an active transaction; without one the report may still
          // have a null id when the associations are re-added.
          if (super.currentSession().getTransaction().isActive()) {
            super.currentSession().flush();
          }
        }
        log.debug("updating new report's fragment associations to add [" + rfas.size()
            + "] associated fragments");
        Iterator itor = rfas.iterator();
        // Each held-back association is attached again through the report's add method rather than
        // by restoring the raw collection.
        while (itor.hasNext()) {
          ReportFragmentAssociation eachRfa = (ReportFragmentAssociation) itor.next();
          report.addReportFragmentAssociation(eachRfa);
        }
      }
      else {
        super.save(anObject);
      }
    }
    else {
      super.save(anObject);
    }
  }

  @Override
  public void saveOrUpdate(Object anObject) {
    if (anObject instanceof Report) {
      Report report = (Report) anObject;
      // A null id marks the report as new, so it takes the save path that handles fragment
      // associations.
      if (report.getId() == null) {
        save(anObject);
      }
      else {
        update(report);
      }
    }
    else {
      super.saveOrUpdate(anObject);
    }
  }

  @Override
  public Report find(Report anObject) {
    if (anObject == null) {
      return null;
    }
    // Only the path identifies an existing report; a report without a path is never matched.
    if (anObject.getPath() != null) {
      return selectByPath(anObject.getPath());
    }
    return null;
  }

}
