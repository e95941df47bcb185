/*
 * Hibernate data access for RerProcessorChain records and their links. Chains are listed by the
 * value of their type column (0, 1 or 2), or selected by id or by name. Both delete overloads hold
 * back some ids before calling the inherited delete: the single-id form compares the id with one
 * constant, and the array form checks three constants. find identifies an existing chain by name
 * only.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.core.RerProcessorChain;
import com.zennoza.rcl.core.RerProcessorChainLink;
import com.zennoza.rcl.core.dao.IRerProcessorChainDao;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Contains the methods used to manipulate RerProcessorChains in the database.
 * 
 */
public class RerProcessorChainDao extends AbstractHibernateDao implements IRerProcessorChainDao {

  @Override
  protected Class getDomainClass() {
    return RerProcessorChain.class;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public RerProcessorChain selectById(Long aId) {
    return (RerProcessorChain) super.selectObjectById(aId);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List selectAllPreExecutionChains() {
    // The three list methods differ only in the type value they filter on.
    return super.select("from " + this.getDomainClass().getName() + " where type = 0");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List selectAllOutputExecutionChains() {
    return super.select("from " + this.getDomainClass().getName() + " where type =1");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List selectAllPostExecutionChains() {
    return super.select("from " + this.getDomainClass().getName() + " where type=2");
  }

  @Override
  public void delete(Serializable anId) {
    // The chain is loaded first so that its id can be compared with the constant.
    RerProcessorChain target = (RerProcessorChain) selectObjectById(anId);
    // Deletes only when the id is greater than the constant; otherwise the call does nothing.
    if (target.getId().compareTo(DEFAULT_RER_PRE_EXECUTION_CHAIN_ID) > 0)
      super.delete(anId);
  }

  @Override
  public void delete(Serializable[] aRerProcessorChainIds) {
    // The array becomes a list so that contains can test each constant id with equals.
    List checkList = Arrays.asList(aRerProcessorChainIds);
    // If any of the three constant ids is present, nothing in the array is deleted, including the
    // other ids.
    if (!(checkList.contains(DEFAULT_RER_PRE_EXECUTION_CHAIN_ID)
        || checkList.contains(DEFAULT_RER_OUTPUT_CHAIN_ID) || checkList
        .contains(DEFAULT_RER_POST_EXECUTION_CHAIN_ID)))
      super.delete(aRerProcessorChainIds);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public RerProcessorChainLink selectRerProcessorChainLink(Long aRerProcessorChainLinkId) {
    // Uses the inherited lookup that takes an explicit class, because links are a different entity
    // from this DAO's domain class.
    return (RerProcessorChainLink) selectObjectById(aRerProcessorChainLinkId,
        RerProcessorChainLink.class);
  }
  
  @Override
  public RerProcessorChain selectByName(String aName){
    // Expects chain names to be unique, since only a single object is returned.
    return (RerProcessorChain) super.selectSingleObjectByNamedParam(
        "from " + this.getDomainClass().getName() + " cn where cn.name = :aName",
        "aName",
        aName);    
  }

  @Override
  public RerProcessorChain find(RerProcessorChain aChain) {
    if (aChain == null) {
      return null;
    }
    // A chain with a null name is never matched, even if it has an id.
    if (aChain.getName() != null) {
      return selectByName(aChain.getName());
    }
    return null;
  }
}
