/*
 * Reads the RclLocale rows that describe supported locales, matching them by a language_country
 * key or by display name. It also lists all display names in alphabetical order.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.dao.IRclLocaleDao;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RclLocaleDao  extends AbstractHibernateDao implements IRclLocaleDao {
    private static final Log log = LogFactory.getLog(RclLocaleDao.class);

    protected Class getDomainClass() {
        return RclLocale.class;
    }


    public void saveOrUpdate(RclLocale aRclLocale)
    {
        super.saveOrUpdate(aRclLocale);
    }

    public RclLocale selectById(Long anId) {
        return (RclLocale) super.selectObjectById(anId);
    }

    /**
     * A null locale returns null before any query runs.
     */
    public RclLocale selectByLocale(Locale locale) {
        if(locale == null) { return null;}

        String query =  "from com.zennoza.rcl.core.RclLocale l where l.locale = :aLocale";
        return (RclLocale) super.selectSingleObjectByNamedParam(query, "aLocale", buildLocaleString(locale));
    }

    /**
     * Builds the lookup key from the language plus an optional country. For example,
     * Locale("en","US") gives "en_US", while Locale("fr") gives "fr" with no trailing underscore.
     * Any variant is left out.
     */
    private String buildLocaleString(Locale locale) {
        String country = locale.getCountry();
        String countryPart = StringUtils.isEmpty(country) ? "" : "_" + country;
        return locale.getLanguage() + countryPart;
    }

    /**
     * Returns only the displayName strings, sorted, rather than RclLocale entities.
     */
    public List getAllDisplayNames() {
        String query = "select l.displayName from com.zennoza.rcl.core.RclLocale l order by l.displayName";
        return super.select(query);
    }

    /**
     * Binds the display name as a parameter and casts the single object returned by the base
     * helper.
     */
    public RclLocale selectByDisplayName(String aDisplayName)
    {
        String query = "from com.zennoza.rcl.core.RclLocale l where l.displayName=:aDisplayName order by l.displayName";
        return
            (RclLocale) super.selectSingleObjectByNamedParam(
                query,
                "aDisplayName",
                aDisplayName);
    }
}
