package com.zennoza.rcl.web.framework;

import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.core.UserPreference;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.util.TimeZoneUtil;
import com.zennoza.rcl.web.js.TimeZoneJsAdapter;
import com.zennoza.rcl.web.js.UserPreferenceJsAdapter;

import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaClass;
import org.apache.struts.action.ActionForm;
import org.springframework.context.MessageSource;

/**
 * Struts form base that exposes the current user's locale, time zone and preferences to views.
 * Locale and time zone come from the thread's authenticated identity rather than the action
 * context, so they do not depend on setActionContext.
 */
public class AbstractRclForm extends ActionForm {

    private static final long serialVersionUID = -1L;

    /**
     * Transient, so a deserialized form has no action context until setActionContext is called
     * again. The preference getters dereference it and need it set.
     */
    private transient IActionContext actionContext;

    /**
     * Looked up from the application context once, when the form is constructed.
     */
    private transient MessageSource localizedStrings = (MessageSource) RclAppContext.getAppContext().getBean("messageSource");

    /**
     * @return the action context associated with the http request.
     */
    public IActionContext getActionContext() {
        return actionContext;
    }

    /**
     * Sets the action context for accessing the resources associated with the http request.
     * @param aActionContext - the action context to set.
     */
    public void setActionContext(IActionContext aActionContext) {
        actionContext = aActionContext;
    }

    /**
     * @return the search user's locale.
     */
    public RclLocale getUserLocale() {
        return getUserRclSessionContext().getRclLocale();
    }

    /**
     * @return the user session context.
     */
    public RclSessionContext getUserRclSessionContext() {
        // Requires an authenticated identity bound to the current thread.
        return RclAuthentication.getCurrentThreadIdentity().getRclSessionContext();
    }

    /**
     * @return the search user's java locale.
     */
    public Locale getUserJavaLocale() {
        return getUserLocale().getJavaLocale();
    }

    /**
     * @return the java time zone of the user's session context.
     */
    public TimeZone getUserTimeZone() {
        return RclAuthentication.getCurrentThreadIdentity().getRclSessionContext().getTimeZone();
    }

    /**
     * @return the value of the user's locale.
     */
    public String getUserLocaleValue() {
        RclLocale locale = getUserLocale();
        return locale.getLocale();
    }

    /**
     * @return the user preferences converted to javascript code resource.
     */
    public String getJsUserPreferences() {
        // Needs an action context whose current user is not null.
        return UserPreferenceJsAdapter.toJsUserPreferences(actionContext.getCurrentUser().getPreferences());
    }

    /**
     * @return the single user preference converted to javascript code resource.
     */
    public DynaBean getJsSingleUserPreference() {
        return new UserPreferenceDynaBean(actionContext.getCurrentUser().getPreferences());
    }

    /**
     * @return localized strings.
     */
    public MessageSource getLocalizedStrings() {
        return localizedStrings;
    }

    /**
     * @return list of java time zone ids and text in the user's locale.
     */
    public String getTimeZonesJs() {
        // Covers every time zone from TimeZoneUtil, with display text in the user's java locale.
        return TimeZoneJsAdapter.toJsTimeZone(TimeZoneUtil.getAllTimeZones().iterator(), getUserJavaLocale());
    }

    /**
     * @return the active user's time zone information in javascript object form.
     */
    public String getCurrentTimeZonesJs() {
        return TimeZoneJsAdapter.toJsCurrentTimeZone(getUserTimeZone(), getUserJavaLocale());
    }

    /**
     * Read-only view of one user's preferences, where UserPreferenceJsAdapter resolves each
     * property name on demand. Only get(String) is supported; every other DynaBean method throws
     * UnsupportedOperationException.
     */
    private class UserPreferenceDynaBean
        implements
            DynaBean {

        private final UserPreference userPreference;

        public UserPreferenceDynaBean(UserPreference aUserPreference) {
            userPreference = aUserPreference;
        }
        public Object get(String aName) {
            return UserPreferenceJsAdapter.writeSingleProperty(userPreference, aName);
        }
        public boolean contains(String aName, String aKey) {
            throw new UnsupportedOperationException("method not supported");
        }
        public Object get(String aString, int i) {
            throw new UnsupportedOperationException("public Object get(String aString, int i) not supported");
        }
        public Object get(String aString, String aString1) {
            throw new UnsupportedOperationException("public Object get(String aString, String aString1) not supported");
        }

        /**
         * No DynaClass is exposed, so callers must already know the property names they ask for.
         */
        public DynaClass getDynaClass() {
            throw new UnsupportedOperationException("public DynaClass getDynaClass() not supported");
        }
        public void remove(String aName, String aKey) {
            throw new UnsupportedOperationException("method not supported");
        }
        public void set(String aName, Object aValue) {
            throw new UnsupportedOperationException("method not supported");
        }
        public void set(String aName, int aIndex, Object aValue) {
            throw new UnsupportedOperationException("method not supported");
        }

        public void set(String aName, String aKey, Object aValue) {
            throw new UnsupportedOperationException("method not supported");
        }

    }
}
