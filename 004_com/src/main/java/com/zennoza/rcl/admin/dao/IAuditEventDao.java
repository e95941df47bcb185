/*
 * Audit event DAO contract, adding nothing beyond IDao.
 */
package com.zennoza.rcl.admin.dao;

import com.zennoza.rcl.base.IDao;

public interface IAuditEventDao extends IDao
{
}
