/*
 * Stores and reads configuration properties that are grouped into families and identified by name
 * within a family. Reads go through the base DAO's select helpers. Deletes run bulk HQL statements
 * on the Hibernate session, removing rows directly without loading the entities first.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.core.RclConfigProperty;
import com.zennoza.rcl.core.dao.IRclConfigPropertyDao;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>RclConfigProperty data access.</p>
 */
public class RclConfigPropertyDao extends AbstractHibernateDao implements IRclConfigPropertyDao {
  private static final Log log = LogFactory.getLog(RclConfigPropertyDao.class);
  /**
   * The bulk delete statements are built once from the mapped class name and reused, with family
   * and name bound as named parameters.
   */
  private static final String DELETE_BY_FAMILY_AND_NAME_QUERY_STRING =
    "delete from "
      + RclConfigProperty.class.getName()
      + " cp where cp.family = :family and cp.name= :name";
  private static final String DELETE_BY_FAMILY_QUERY_STRING =
    "delete from " + RclConfigProperty.class.getName() + " cp where cp.family= :family";

    protected Class getDomainClass() {
        return RclConfigProperty.class;
    }

    /**
     * Delegates straight to the HibernateTemplate, which inserts a new property or updates an
     * existing one.
     */
    public void saveOrUpdate(RclConfigProperty aDatabaseProperties) {
        getHibernateTemplate().saveOrUpdate(aDatabaseProperties);
    }

    public List getAllProperties() {
        return super.selectAll();
    }

    public RclConfigProperty selectById(Long anId) {
        return (RclConfigProperty) super.selectObjectById(anId);
    }

    /**
     * Returns every property whose family equals aFamily exactly.
     */
    public List selectPropertiesForFamily(String aFamily) {
        String hql = "from " + getDomainClass().getName() + " dp where dp.family = :family";

        return super.selectByNamedParam(hql, "family", aFamily);
    }

    public RclConfigProperty selectByNameAndFamily(String aName, String aFamily) {
        return (RclConfigProperty) super.selectSingleObjectByNamedParam(
            "from " + getDomainClass().getName() + " p where p.name = :name and p.family = :family",
            new String[] {"name", "family"},
            new Object[] {aName, aFamily});
    }

  /**
   * Removes the rows matching both family and name in one bulk statement. The row count is
   * discarded.
   */
  public void deleteByNameAndFamily(String aName, String aFamily) {
    super.getHibernateSession()
      .createQuery(DELETE_BY_FAMILY_AND_NAME_QUERY_STRING)
      .setParameter("family", aFamily)
      .setParameter("name", aName).executeUpdate();
  }

  /**
   * The number of deleted rows is only logged at debug level, not returned to the caller.
   */
  public void deleteByFamily(String aFamily) {
    int numDeletions =
      getHibernateSession()
        .createQuery(DELETE_BY_FAMILY_QUERY_STRING)
        .setParameter("family", aFamily).executeUpdate();
    log.debug("deleted [" + numDeletions + "] with hql [" + DELETE_BY_FAMILY_QUERY_STRING + "]");
  }

  /**
   * Returns null without querying when the probe, its name or its family is null. Otherwise it
   * looks up the stored property with the same name and family.
   */
  public RclConfigProperty find(RclConfigProperty aConfigProperty) {
    if (aConfigProperty == null) {
      return null;
    }

    if (aConfigProperty.getName() == null || aConfigProperty.getFamily() == null) {
      return null;
    }

    return selectByNameAndFamily(aConfigProperty.getName(), aConfigProperty.getFamily());
  }

}
