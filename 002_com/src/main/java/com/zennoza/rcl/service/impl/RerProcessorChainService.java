/*
 * Exposes processor chain persistence as a service by passing every call straight to an injected
 * chain DAO, with no checks, caching or transformation in between. The DAO arrives through the
 * setter and must be set before any save, delete or select method runs, since each one
 * dereferences it directly. Results, including the untyped chain lists and any null lookups, come
 * back exactly as the DAO returns them.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.core.RerProcessorChain;
import com.zennoza.rcl.core.RerProcessorChainLink;
import com.zennoza.rcl.core.dao.IRerProcessorChainDao;
import com.zennoza.rcl.service.IRerProcessorChainService;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * simple implementation of the processor chain service
 * 
 */
public class RerProcessorChainService implements IRerProcessorChainService {

    private static final Log log = LogFactory.getLog(RerProcessorChainService.class);

    private IRerProcessorChainDao rerProcessorChainDao;

    public IRerProcessorChainDao getRerProcessorChainDao() {
        return rerProcessorChainDao;
    }

    /**
     * Property-style setter so the DAO can be wired in by configuration; replacing it changes
     * which store every later call reaches.
     */
    public void setRerProcessorChainDao(IRerProcessorChainDao aRerProcessorChainDao) {
        rerProcessorChainDao = aRerProcessorChainDao;
    }

    @Override
    public void saveOrUpdate(RerProcessorChain aRerProcessorChain) {
        rerProcessorChainDao.saveOrUpdate(aRerProcessorChain);
    }

    @Override
    public void delete(RerProcessorChain aRerProcessorChain) {
        rerProcessorChainDao.delete(aRerProcessorChain);

    }

    /**
     * Removes chains by identifier in one call, leaving the meaning of the ids and of an empty
     * array to the DAO.
     */
    @Override
    public void delete(Serializable[] aRerProcessorChainIds) {
        rerProcessorChainDao.delete(aRerProcessorChainIds);
    }

    @Override
    public RerProcessorChain selectById(Long aId) {
        return rerProcessorChainDao.selectById(aId);
    }

    @Override
    public RerProcessorChain selectByName(String aName) {
        return rerProcessorChainDao.selectByName(aName);
    }

    /**
     * The three select-all methods split chains by stage (pre-execution, output and
     * post-execution), each answered by its own DAO query.
     */
    @Override
    public List selectAllPreExecutionChains() {
        return rerProcessorChainDao.selectAllPreExecutionChains();
    }

    @Override
    public List selectAllOutputExecutionChains() {
        return rerProcessorChainDao.selectAllOutputExecutionChains();
    }

    @Override
    public List selectAllPostExecutionChains() {
        return rerProcessorChainDao.selectAllPostExecutionChains();
    }

    @Override
    public RerProcessorChainLink selectRerProcessorChainLink(Long aRerProcessorChainLinkId) {
        return rerProcessorChainDao.selectRerProcessorChainLink(aRerProcessorChainLinkId);
    }
}
