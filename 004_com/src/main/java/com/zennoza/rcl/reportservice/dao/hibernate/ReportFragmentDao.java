/*
 * Looks up report fragments by id, by name, as global or all fragments, or as those tied to one
 * report. The name, global and all-fragment queries leave out deleted fragments; find reduces a
 * fragment to a name lookup.
 */
package com.zennoza.rcl.reportservice.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.reportservice.ReportFragment;
import com.zennoza.rcl.reportservice.ReportFragmentAssociation;
import com.zennoza.rcl.reportservice.dao.IReportFragmentDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportFragmentDao extends AbstractHibernateDao implements IReportFragmentDao {
   private static final Log log = LogFactory.getLog(ReportFragmentDao.class);

   @Override
   protected Class getDomainClass() { return ReportFragment.class; }

   /**
    * {@inheritDoc}
    *
    * @param aId an id
    */
   @Override
   public ReportFragment selectById(Long aId) {
      return (ReportFragment) super.selectObjectById(aId);
   }
   
   @Override
   public ReportFragment selectByName(String aFragmentName) {
      // Expects at most one live fragment with this name, found through the single-object query
      // helper.
      return (ReportFragment) super.selectSingleObjectByNamedParam(
            "from ReportFragment rf where rf.name = :aName and IS_DELETED=false",
            "aName",
            aFragmentName);
   }

   @Override
   public List<ReportFragment> getAllGlobalFragments() {
      // Returns only fragments flagged global and not deleted.
      return super.select(" from ReportFragment where global=true and IS_DELETED=false");
   }

   @Override
   public List<ReportFragment> getAllFragments() {
      return super.select(" from ReportFragment where IS_DELETED=false");
   }

   @Override
   public List<ReportFragment> getFragmentsForReportId(Long aReportId) {
      // A null report id returns a new empty list without running a query.
      if (aReportId == null) {
         return new ArrayList<ReportFragment>();
      }

      // Picks fragments whose id shows up in the association rows for the given report, so a
      // fragment linked twice still comes back once.
      return super.selectByNamedParam(
                  "from " + ReportFragment.class.getName() + " rf " +
                        "where rf.id in ("+
                        "   select reportFragmentId from  " + ReportFragmentAssociation.class.getName() + " rfa "+
                        "where rfa.reportId = :aReportId"+
                        ")" ,
                  new String[]{"aReportId"},
                  new Object[]{aReportId});
   }
   
   @Override
   public ReportFragment find(ReportFragment aFragment) {
      // Only the name is used to find a match; a null fragment or one with no name gives null.
      if (aFragment == null) {
         return null;
      }
   
      if (aFragment.getName() != null) {
         return selectByName(aFragment.getName());
      }
   
      return null;
   }

}
