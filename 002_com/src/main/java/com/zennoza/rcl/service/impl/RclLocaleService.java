/*
 * Locale lookup service: each query, whether by Locale, id or display name, or the list of all
 * display names, passes straight to the IRclLocaleDao injected through setRclLocaleDao, with no
 * added logic. The DAO must be set before any lookup.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.dao.IRclLocaleDao;
import com.zennoza.rcl.service.IRclLocaleService;

import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RclLocaleService implements IRclLocaleService {
    public static final Log log = LogFactory.getLog(RclLocaleService.class);

    /**
     * Package-private field, so classes in the same package can also read or replace it directly.
     */
    IRclLocaleDao rclLocaleDao;

    /**
     * Reports RclLocale as the entity type this service works with.
     */
    protected Class getDomainClass() {
        return RclLocale.class;
    }

    public RclLocale selectByLocale(Locale aLocale) {
        return rclLocaleDao.selectByLocale(aLocale);
    }

    public RclLocale selectById(Long anId) {
        return rclLocaleDao.selectById(anId);
    }

    public IRclLocaleDao getRclLocaleDao() {
        return rclLocaleDao;
    }

    public void setRclLocaleDao(IRclLocaleDao aRclLocaleDao) {
        rclLocaleDao = aRclLocaleDao;
    }

    public List getAllDisplayNames() {
        return rclLocaleDao.getAllDisplayNames();
    }

    public RclLocale selectByDisplayName(String aDisplayName) {
        return rclLocaleDao.selectByDisplayName(aDisplayName);
    }
}
