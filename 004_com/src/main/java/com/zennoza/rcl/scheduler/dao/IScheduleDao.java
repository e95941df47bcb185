/*
 * Declares the data access contract for Schedule records. Schedules can be looked up by id or id
 * array, by owner, or by a linked target, and all of an owner's schedules can be deleted. Paged
 * queries cover all schedules or one owner's, in three levels that each add sort options and then
 * a caller-built criteria.
 */
package com.zennoza.rcl.scheduler.dao;

import com.zennoza.ftl.paging.PagedData;
import com.zennoza.rcl.IHibernateEnabledCriteria;
import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.scheduler.Schedule;

import java.util.List;

public interface IScheduleDao extends IDao {
    public static final String BEAN_NAME = "scheduleDao";
    
    public Schedule selectById(Long anId);

    public List selectById(Long[] anIds);
    
    public List selectByOwnerId(Long anOwnerId);
    
    public void deleteByOwnerId(Long aScheduleOwnerId);
    
    public PagedData<Schedule> selectByOwnerIdPaged(Long anOwnerId, int aItemsPerPage, int aSkipToPage);
    
    public PagedData<Schedule> selectAllPaged(int aItemsPerPage, int aSkipToPage);
    
    public PagedData<Schedule> selectByOwnerIdPaged(Long anOwnerId, int aItemsPerPage, int aSkipToPage, String aSortColumn, boolean anIsSortAscending);
    
    public PagedData<Schedule> selectAllPaged(int aItemsPerPage, int aSkipToPage, String aSortColumn, boolean anIsSortAscending);
    
    public PagedData<Schedule> selectByOwnerIdPaged(IHibernateEnabledCriteria aScheduleCriteria, Long anOwnerId, int aItemsPerPage, int aSkipToPage, String aSortColumn, boolean anIsSortAscending);
    
    public PagedData<Schedule> selectAllPaged(IHibernateEnabledCriteria aScheduleCriteria, int aItemsPerPage, int aSkipToPage, String aSortColumn, boolean anIsSortAscending);
    
    /**
     * Results are Schedule objects reached through the records that link schedules to targets. The
     * two-argument form also filters on the schedule's owner.
     */
    public List selectByTargetId(Long aTargetInstanceId);
    
    public List selectByTargetId(Long aTargetInstanceId, Long anOwnerId);
}
