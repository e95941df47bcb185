/*
 * Serves fragment storage operations by handing each one to the IReportFragmentDao, which must be
 * set before any lookup, save or delete. Single-fragment lookups and saves do not throw for bad
 * input or DAO errors. They return a FragmentResult holding the fragment, a message with a failure
 * code, or the caught exception. List and delete calls pass on whatever the DAO returns or throws.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.reportservice.ReportFragment;
import com.zennoza.rcl.reportservice.dao.IReportFragmentDao;
import com.zennoza.rcl.service.IFragmentService;
import com.zennoza.rcl.service.results.FragmentResult;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Default implementation of {@link IFragmentService} intended to work as a Spring bean.
 * Any client looking to use this service should obtain a reference to the Spring 
 * implementation and initialize it with the required {@link IReportFragmentDao} dao 
 * implementation. This may or may not be wrapped in transactional services on a 
 * per-deployment scenario.
 */
public class FragmentService implements IFragmentService {
    
    private static final Log log = LogFactory.getLog(FragmentService.class);
    
    /**
     * Package-visible, so it can be set directly as well as through the setter. Every data
     * operation in this class goes through it.
     */
    IReportFragmentDao reportFragmentDao;

    /* (non-Javadoc)
     * @see com.zennoza.rcl.service.IFragmentService#getAllGlobalFragments(boolean)
     */
    public List getAllGlobalFragments(boolean aLoadLazyChildren) {
        return reportFragmentDao.getAllGlobalFragments();
    }

    /* (non-Javadoc)
     * @see com.zennoza.rcl.service.IFragmentService#getAllFragments(boolean)
     */
    public List getAllFragments(boolean aLoadLazyChildren) {
        return reportFragmentDao.getAllFragments();
    }

    /* (non-Javadoc)
     * @see com.zennoza.rcl.service.IFragmentService#getFragmentById(java.lang.Long, boolean)
     */
    public FragmentResult getFragmentById(Long aFragmentId, boolean aLoadLazyChildren) {
        
        // A null id is answered with NO_SUCH_ID without calling the DAO.
        if (aFragmentId == null) {
            return new FragmentResult("Null fragmentId", FragmentResult.FragmentFailureCode.NO_SUCH_ID);
        }
        
        try {
            ReportFragment reportFragment = reportFragmentDao.selectById(aFragmentId);
            if (reportFragment == null) {
                // A missing fragment is a failure result, not an exception. For example, id 42
                // with no stored fragment gives the message Fragment not found id=42].
                return new FragmentResult("Fragment not found id=" + aFragmentId + "]", FragmentResult.FragmentFailureCode.NO_SUCH_ID);
            }
            return new FragmentResult(reportFragment);
        }
        catch (ThreadDeath td) {
            throw td;
        }
        catch(RuntimeException e) {
            // Runtime failures from the DAO are wrapped along with the id that was being looked
            // up.
            return new FragmentResult(e, "Error finding id [" + aFragmentId + "]");
        }
    }

    public FragmentResult getFragmentByName(String aFragmentName, boolean aLoadLazyChildren) {
        
        if (aFragmentName == null) {
            return new FragmentResult("Null fragmentName", FragmentResult.FragmentFailureCode.NULL_NAME_FIELD);
        }
        
        try {
            ReportFragment reportFragment = reportFragmentDao.selectByName(aFragmentName);
            if (reportFragment == null) {
                // A name that finds nothing gets the same NO_SUCH_ID code as a missing id.
                return new FragmentResult("Fragment not found name=" + aFragmentName + "]", FragmentResult.FragmentFailureCode.NO_SUCH_ID);
            }
            return new FragmentResult(reportFragment);
        }
        catch (ThreadDeath td) {
            throw td;
        }
        catch(RuntimeException e) {
            return new FragmentResult(e, "Error finding name [" + aFragmentName + "]");
        }
    }
    
    /* (non-Javadoc)
     * @see com.zennoza.rcl.service.IFragmentService#deleteFragments(java.lang.Long[])
     */
    public void deleteFragments(Long[] aFragmentIds) {
        
        // A null array and a zero-length array are both logged and ignored rather than treated as
        // errors.
        if (aFragmentIds == null || aFragmentIds.length == 0) {
            log.warn("Attempting to delete array of fragment ids that is either null or empty; operation ignored");
            return;
        }
            
        // Ids are deleted in array order, one DAO call each. A null entry is skipped by
        // deleteFragment, while an exception from the DAO stops the loop and leaves the later ids
        // undeleted.
        for (int i = 0; i < aFragmentIds.length; i++) {
            Long fragmentId = aFragmentIds[i];
            deleteFragment(fragmentId);
        }
    }

    public void deleteFragment(Long aFragmentId) {
        
        if (aFragmentId == null) {
            log.warn("Attempting to delete null fragment id; it will be ignored");
            return;
        }
            
        reportFragmentDao.delete(aFragmentId);
    }
    
    /* (non-Javadoc)
     * @see com.zennoza.rcl.service.IFragmentService#saveFragment(com.zennoza.rcl.reportservice.ReportFragment)
     */
    public FragmentResult saveFragment(ReportFragment aFragment) {
        
        if (aFragment == null) {
            return new FragmentResult("Can not add a null fragment", FragmentResult.FragmentFailureCode.ILLEGAL_NAME);
        }
        
        try {
            reportFragmentDao.saveOrUpdate(aFragment);
            // The fragment object passed in is returned inside the result once the DAO call
            // completes.
            return new FragmentResult(aFragment);
        }
        catch (ThreadDeath td) {
            // ThreadDeath has to be rethrown here, ahead of the Throwable catch below, which would
            // otherwise swallow it. Every other error or exception becomes a failure result.
            throw td;
        }
        catch (Throwable th) {
            return new FragmentResult(th);
        }
    }

    /* (non-Javadoc)
     * @see com.zennoza.rcl.service.IFragmentService#getReportFragmentDao()
     */
    public IReportFragmentDao getReportFragmentDao() {
        return reportFragmentDao;
    }

    /* (non-Javadoc)
     * @see com.zennoza.rcl.service.IFragmentService#setReportFragmentDao(com.zennoza.rcl.reportservice.dao.IReportFragmentDao)
     */
    public void setReportFragmentDao(IReportFragmentDao aReportFragmentDao) {
        reportFragmentDao = aReportFragmentDao;
    }
    
    public boolean isFragmentNameUsed(String aFragmentName, long aFragmentId) {
        ReportFragment result = reportFragmentDao.selectByName(aFragmentName);
        // A name counts as used only when a different fragment holds it. If fragment 5 is named
        // Sales, checking (Sales, 5) gives false and (Sales, 7) gives true, and an unknown name
        // gives false.
        return (result != null) && (result.getId().longValue() != aFragmentId);
    }
}
