/*
 * Hibernate data access for SoftLink content nodes. It looks links up by id and by path, and
 * selects or deletes them by the id of the profile they target. The single-id overloads wrap the
 * id in an array and reuse the array forms, and deletion loads the matching links before passing
 * them to deleteAll.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.core.SoftLink;
import com.zennoza.rcl.core.dao.ISoftLinkDao;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SoftLinkDao extends AbstractContentNodeDao implements
    ISoftLinkDao {

  private static final Log log = LogFactory.getLog(ContentFolderDao.class);

  @Override
  protected Class getDomainClass() {
    return SoftLink.class;
  }

  @Override
  public SoftLink selectById(Long anId) {
    return (SoftLink) super.selectObjectById(anId);
  }

  @Override
  public SoftLink selectByPath(String aPath) {
    return (SoftLink) super.selectContentNodeByPath(aPath, this.getDomainClass());
  }
  
  @Override
  public void deleteByTargetProfileId(Long anId) {
    this.deleteByTargetProfileId(new Long[] { anId });
  }

  @Override
  public void deleteByTargetProfileId(Long[] aIds) {    
    // The links are selected first and then deleted as entities through the Hibernate template.
    super.getHibernateTemplate().deleteAll(this.selectByTargetProfileId(aIds));
  }

  @Override
  public List selectByTargetProfileId(Long anId) {
    return this.selectByTargetProfileId(new Long[] { anId });
  }

  @Override
  public List selectByTargetProfileId(Long[] aIds) {
    // The id array is bound to one parameter that the IN clause expands.
    return super.selectByNamedParam("from " + this.getDomainClass().getName() +
        " s where s.targetProfile.id in (:aIds)",
        new String[] {"aIds"}, new Object[] {aIds});
  }

  public SoftLink find(SoftLink anObject) {
    return null;
  }
}
