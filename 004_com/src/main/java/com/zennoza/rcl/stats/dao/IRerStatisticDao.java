/*
 * Declares lookup of a single RerStatistic by its rer id, registered under a bean name.
 */
package com.zennoza.rcl.stats.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.stats.RerStatistic;

public interface IRerStatisticDao extends IDao {

    public static final String BEAN_NAME = "rerStatisticDao";

    RerStatistic selectByRerId(Long aRerId);

}
