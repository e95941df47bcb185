/*
 * Wraps one logged-in remote session for a given set of settings and credentials, and acts as the
 * invocation handler behind the service proxies it hands out. Public service getters return
 * dynamic proxies whose calls land in invoke. invoke forwards each call to a new real stub from
 * the current internal session and, on selected remote faults, logs in again and retries once. The
 * internal session is built under a write lock at construction and lazily after it is cleared, and
 * it holds the locales read from the account. The proxy also computes and caches the user's
 * namespace-qualified roles and groups under a shared semaphore, and builds a per-day, per-user
 * temporary folder in the content store; instances come from a cache, and deserialization resolves
 * back to the cached instance.
 */
package com.zennoza.rcl.crn;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.cogfusion.CogFusionUtil;
import com.zennoza.rcl.crn.config.CognosInstanceReference;
import com.zennoza.rcl.crn.config.ICognosRoutingDecision;
import com.zennoza.rcl.crn.dispatch.policy.DispatcherPolicy;
import com.zennoza.rcl.crn.exceptions.CognosWrappedException;
import com.zennoza.rcl.crn.exceptions.CrnAuthenticationException;
import com.zalvaza.cogfusion.IAncestorInfo;
import com.zalvaza.cogfusion.ICAMPassport;
import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.IConfigurationData;
import com.zalvaza.cogfusion.IMultilingualToken;
import com.zalvaza.cogfusion.IQueryOptions;
import com.zalvaza.cogfusion.IQueryReply;
import com.zalvaza.cogfusion.IQueryRequest;
import com.zalvaza.cogfusion.content.IAccount;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.content.ISession;
import com.zalvaza.cogfusion.enumeration.IConfigurationDataEnum;
import com.zalvaza.cogfusion.enumeration.IPropEnum;
import com.zalvaza.cogfusion.enumeration.factory.IPropEnumFactory;
import com.zalvaza.cogfusion.exception.QueryDeserializationException;
import com.zalvaza.cogfusion.exception.QueryMultipleDeserializationException;
import com.zalvaza.cogfusion.exception.RemoteRuntimeException;
import com.zalvaza.cogfusion.service.ICognosService;
import com.zalvaza.cogfusion.service.IContentManagerService;
import com.zalvaza.cogfusion.service.IJobService;
import com.zalvaza.cogfusion.service.IMetadataService;
import com.zalvaza.cogfusion.service.IReportService;
import com.zalvaza.cogfusion.service.ISystemService;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.axis.AxisFault;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.time.FastDateFormat;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Obtained through createProxy, which returns the cache's instance for the given settings and
 * credentials.
 */
class CrnProxy implements InvocationHandler, Serializable
{
    private static final long serialVersionUID = 1L;

    private static final Log log = LogFactory.getLog(CrnProxy.class);

    public static final String tempFolderDateFormatPattern = "yyyy-MM-dd";

    /**
     * Shared formatter for the date segment of temp folder paths; FastDateFormat instances can be
     * shared between threads, so one static instance serves every proxy.
     */
    public static final FastDateFormat tempFolderDateFormat =
        FastDateFormat.getInstance(tempFolderDateFormatPattern);

    /**
     * Fair semaphore that bounds concurrent role lookups across all proxies. Its permit count
     * comes from the environment at class load, and initializeSecurityPrincipalConcurrency can
     * replace it.
     */
    private static Semaphore securityPrincipalSemaphore = new Semaphore(RclEnvironment.getSecurityServiceMaxConcurrentThreads(), true);
    /**
     * Filled lazily by getRoleQueryPropEnum and then reused for every role query, so the property
     * enums from the first session passed in are the ones kept.
     */
    private static List<IPropEnum> _ROLE_QUERY_PROP_ENUM;

    /**
     * Filled lazily by getServerLocal from the first session passed in, then returned unchanged
     * for later sessions.
     */
    public static List<IConfigurationDataEnum> _SERVER_LOCAL;
    /**
     * Identity of this proxy: the source of the login, the key readResolve uses with the cache,
     * and what createProxy may already have pointed at a dispatcher chosen by policy.
     */
    private CrnSettingsAndCredentials crnSettingsAndCredentials;
    /**
     * Day of year when userTempFolder was last built; compared with today's to decide whether to
     * rebuild it. It is serialized, while the folder itself is transient.
     */
    private int dayOfYearForTempFolder;
    private transient CrnFolder userTempFolder;

    /**
     * Returns the fixed property list for each principal query in getNextBatchOfRoles: search
     * path, default name, object class, ancestors and name, the last several being read by
     * processReturnedPrincipal and getEnglishName.
     */
    private static final List<IPropEnum> getRoleQueryPropEnum(ICognosSession aCognosSession) {
        IPropEnumFactory propEnum = aCognosSession.getFactory().propEnum();

        if (_ROLE_QUERY_PROP_ENUM == null) {
            _ROLE_QUERY_PROP_ENUM =
                    Arrays.asList(propEnum.SearchPath(),
                                            propEnum.DefaultName(),
                                            propEnum.ObjectClass(),
                                            propEnum.Ancestors(),
                                            propEnum.Name())
                    ;
        }
        return _ROLE_QUERY_PROP_ENUM;
    }

    /**
     * Returns a one-element list asking the system service for the server locale, used by
     * initializeAccountProps when the account lacks a locale.
     */
    public static final List<IConfigurationDataEnum> getServerLocal(ICognosSession aCognosSession) {
        if (_SERVER_LOCAL == null) {
            _SERVER_LOCAL =
                    Arrays.asList(aCognosSession.getFactory()
                                                                                            .configurationDataEnum()
                                                                                            .ServerLocale());
        }
        return _SERVER_LOCAL;
    }


    /**
     * Cache up the list of roles for this user.
     */
    private transient CachedRoles cachedRoles = new CachedRoles();

    /**
     * Time-limited holder for the result of calculateRoles, rebuilt on the first request after the
     * expiry passes.
     */
    private final class CachedRoles
    {

        /**
         * Read only after roles has been seen as non-null, so it must be assigned before roles is.
         */
        private Date expiresAt;
        /**
         * Volatile so the unsynchronized first check in getRoles sees a fully built list published
         * by another thread.
         */
        private volatile List roles;

        public CachedRoles()
        {
        }

        /**
         * Double-checked refresh: the first test avoids locking while the cache is fresh, and the
         * second, inside the monitor, stops threads that queued behind the builder from
         * recomputing the list.
         */
        public List getRoles()
        {
            if (roles == null || System.currentTimeMillis() >= expiresAt.getTime())
            {
                synchronized (this)
                {
                    if (roles == null || System.currentTimeMillis() >= expiresAt.getTime())
                    {
                        log.debug("\n\n\tCachedRoles: building cached list of roles for [" +
                                  crnSettingsAndCredentials.getCrnCredentials() + "]\n\n.");

                        List newRoles = calculateRoles();

                        //        set the time out for the cached list
                        expiresAt = new Date (System.currentTimeMillis() + (RclEnvironment.getMaxTimeForCachedRoles() * 1000L));
                        // Publishing roles after expiresAt ensures a reader that sees a non-null
                        // list also finds an expiry set. With a configured maximum of 300 seconds,
                        // the list is served until 300,000 ms after it was built.
                        roles = newRoles;
                    }
                }
            }
            else
            {
                log.debug("*** CachedRoles: serving up cached set of [" + roles.size() +
                          "] roles for [" + crnSettingsAndCredentials + "]");
            }
            return roles;
        }
    }

    /**
     * Return the roles for this proxy's credentials.  The returned list might be cached, so you may only use it.
     * @return List of role names
     */
    List getRoles()
    {
        return cachedRoles.getRoles();
    }

    /**
     * Queries the current session for its identity principals, looks them up in batches, and
     * returns the names of those that are roles or groups, each prefixed with its namespace. Axis
     * faults are retried under SdkRetryTracker; other failures are wrapped in RuntimeException.
     */
    List calculateRoles()
    {
        List roles = new ArrayList();
        // Copied to a local so the semaphore that was acquired is the one released, even if
        // initializeSecurityPrincipalConcurrency swaps the static field in the meantime.
        Semaphore semaphore = securityPrincipalSemaphore;
        // Tracks whether a permit was actually obtained, so an interrupt during acquire does not
        // release a permit this thread never held.
        boolean acquired = false;
        try
        {
            // Limits how many threads may look up security principals at the same time.
            semaphore.acquire();
            acquired = true;
            SdkRetryTracker retryTracker = new SdkRetryTracker();
            // Loops until the tracker reports success or runs out of attempts; setSucceeded on the
            // success path ends the loop.
            while(retryTracker.shouldRetry())
            {
                try
                {
                    StopWatch timer = new StopWatch();
                    timer.start();

                    String secFuncPath = "~~";
                    IQueryOptions queryOptions = getCognosSession().getFactory().newQueryOptions();

                    // Obtained through the proxied service, so a stale session on these calls is
                    // first handled by invoke before this loop's own retry applies.
                    IContentManagerService contentManagerService = getContentManagerService();

                    IPropEnumFactory propEnum = getCognosSession().getFactory().propEnum();

                    // results holds the session, whose identity lists the principals
                    List<IBaseClass> results = contentManagerService.query(secFuncPath,
                                                                             Arrays.asList(
                                                                                 propEnum.SearchPath(),
                                                                                 propEnum.Identity(),
                                                                                 propEnum.DefaultName()
                                                                                 ),
                                                                             Collections.emptyList(),
                                                                             queryOptions);

                    // Only the first result is used, and it must be a session object.
                    ISession session = (ISession) results.get(0);

                    List<IBaseClass> identity = session.getIdentity();

                    StringBuffer rolesAndGroups = new StringBuffer(256);

                    int maxBatchSize = RclEnvironment.getRoleQueryBatchSize();

                    List principals = new ArrayList();
                    // Walks the identity in steps of the batch size; with 7 entries and a batch
                    // size of 3, batches start at 0, 3 and 6 and hold 3, 3 and 1 requests.
                    for (int i=0; i<identity.size(); i += maxBatchSize)
                    {
                        getNextBatchOfRoles(contentManagerService, identity, i, maxBatchSize, principals);
                    }
                    // Principals from all batches are filtered here; only roles and groups reach
                    // the returned list.
                    for (Iterator it = principals.iterator(); it.hasNext();) {
                        IBaseClass returnedPrincipal = (IBaseClass)it.next();
                        processReturnedPrincipal(returnedPrincipal, rolesAndGroups, roles);

                    }
                    timer.stop();
                    log.debug("took [" + timer + "] to retrieve groups and roles, they are:\n\n" + rolesAndGroups.toString() + "\n\n...");
                    retryTracker.setSucceeded();
                }
                catch (AxisFault e)
                {
                    // Each Axis fault counts as one attempt. When none remain, the fault is
                    // wrapped and thrown; otherwise the whole lookup runs again, including the
                    // session query.
                    retryTracker.incrementAttempts();
                    if (!retryTracker.shouldRetry())
                    {
                        log.error("getNextBatchOfRolesMethod failed " +
                                  retryTracker.getRetryAttempt() + " times.");
                        log.error("Throwing exception and aborting auth attempt");
                        throw new RuntimeException(e);
                    }
                    else
                    {
                        log.warn("Retrying getNextBatchOfRoles method after catching Exception. [" + e.getFaultString() + "]\nRetry #"
                                 + retryTracker.getRetryAttempt());
                    }
                }
                catch (QueryDeserializationException e)
                {
                    // Log and fail the lookup.
                    log.error(e.getMessage(), e);
                    // Deserialization failures are not retried; the lookup fails at once.
                    throw new RuntimeException(e);
                }
            }
        }
        catch (RemoteException e)
        {
            log.error("Error getting roles" + e, e);
            throw new RuntimeException(e);
        }
        catch (InterruptedException e)
        {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
        finally
        {
            // The permit is returned on every exit path, including the RuntimeExceptions thrown
            // from inside the retry loop.
            if (acquired)
            {
                semaphore.release();
            }
        }
        return roles;
    }
    // Constructor

    protected CrnProxy(CrnSettingsAndCredentials aCrnSettingsAndCredentials) {
      // Settings must be stored before updateInternalCrnSession runs, because login reads them;
      // construction therefore performs the logon and account lookup, and can throw
      // CrnAuthenticationException.
      this.crnSettingsAndCredentials = aCrnSettingsAndCredentials;
      updateInternalCrnSession();
      // Derived from the dispatcher URL of the settings in use when the proxy is built.
      this.dispacherVersion = DispatcherVersion.getDispatcherVersion(aCrnSettingsAndCredentials.getCrnSettings()
                                                                                   .getDispatcherUrlAsString());

    }

    /**
     * Convenience overload that pairs settings and credentials and defers to the cache-backed
     * factory below.
     */
    static CrnProxy createProxy(CrnSettings aSettings, CrnCredentials aCreds) {

        return createProxy(new CrnSettingsAndCredentials(aSettings, aCreds));
    }

    /**
     * When the multi-proxy dispatcher is enabled and a non-empty policy exists for these settings,
     * the passed object's settings are replaced with the policy's choice before the cache lookup,
     * so the cache sees the chosen dispatcher.
     */
    static CrnProxy createProxy(CrnSettingsAndCredentials aSettingsAndCredentials) {
        if(RclEnvironment.useMultiProxyDispatcher()) {
            CrnMultiProxyDispatcher dispatcher = CrnMultiProxyDispatcher.getService();
            DispatcherPolicy dispatchPolicy = dispatcher.getDispatchPolicy(aSettingsAndCredentials.getCrnSettings());
            if(dispatchPolicy != null && dispatchPolicy.getList() != null && dispatchPolicy.getList().size() > 0) {
                aSettingsAndCredentials.setCrnSettings(dispatchPolicy.dispatch());
            }
        }
        return CrnProxyCache.getInstance().getCrnProxy(aSettingsAndCredentials);
    }

    /**
     * Session used by every stub factory in InternalCrnSession and by getCognosSession; reassigned
     * on each login and not serialized.
     */
    private transient ICognosSession cognosSession;
    /**
     * One login together with its locales; replacing the instance is how the proxy
     * re-authenticates. Its constructor logs in, so creating one makes remote calls and can throw
     * CrnAuthenticationException.
     */
    private final class InternalCrnSession
    {

        private Locale contentLocale;
        private Locale productLocale;
        /**
         * Kept so logoff ends this particular login even after the outer cognosSession field has
         * been reassigned by a later one.
         */
        private ICognosSession sdkSession;

        public InternalCrnSession()
        {
            super();
            login();
        }

        /**
         * Each call makes a new stub from the outer cognosSession field, the one assigned by the
         * latest login.
         */
        public IContentManagerService getRealContentManagerServiceStub() {
            return cognosSession.newContentManagerService();
        }

        public IReportService getRealReportServiceStub() {
            return cognosSession.newReportService();
        }

        public IJobService getRealJobServiceStub() {
            return cognosSession.newJobService();
        }

        public ISystemService getRealSystemServiceStub() {
            return cognosSession.newSystemService();
        }

        public IMetadataService getRealMetadataServiceStub() {
            return cognosSession.newMetadataService();
        }

        /**
         * These wrap a freshly created stub only to borrow its interfaces; the calls themselves go
         * to CrnProxy.invoke, which resolves a stub from whichever session is current at call
         * time.
         */
        public IContentManagerService getContentManagerServiceProxy() {
          return getServiceProxy(getRealContentManagerServiceStub());
        }

        public IReportService getReportServiceProxy() {
          return getServiceProxy(getRealReportServiceStub());
        }

        public IJobService getJobServiceProxy() {
          return getServiceProxy(getRealJobServiceStub());
        }
        public ISystemService getSystemServiceProxy() {
          return getServiceProxy(getRealSystemServiceStub());
        }

        public IMetadataService getMetadataServiceProxy() {
          return getServiceProxy(getRealMetadataServiceStub());
        }

        /**
         * The proxy implements the interfaces of the stub's class and uses this CrnProxy as
         * handler. The unchecked cast relies on the stub class listing the service interface among
         * its own interfaces, since getInterfaces omits those declared only on superclasses.
         */
        private <U extends ICognosService> U getServiceProxy(U aServiceStub) {
          return (U)Proxy.newProxyInstance(aServiceStub.getClass().getClassLoader(),
                                                                    aServiceStub.getClass().getInterfaces(),
                                                                    CrnProxy.this);
        }

        public Locale getContentLocale() {
            return this.contentLocale;
        }

        public Locale getProductLocale() {
            return this.productLocale;
        }

        /**
         * Reads the account's content and product locales using the real stub rather than a proxy:
         * this runs inside login before the new session is assigned, so a call through invoke
         * would start another login.
         */
        void initializeAccountProps() {
            try
            {
                IContentManagerService contentManagerService = getRealContentManagerServiceStub();

                IPropEnumFactory propEnum = getCognosSession().getFactory().propEnum();

                // Only the first returned object is read, and it is cast to an account.
                List<IBaseClass> resultArray = contentManagerService.query("~",
                                                                                                    Arrays.asList(
                                                                                                        propEnum.SearchPath(),
                                                                                                        propEnum.ContentLocale(),
                                                                                                        propEnum.ProductLocale()
                                                                                                    ),
                                                                                                    null,
                                                                                                    null);

                IAccount account = (IAccount) resultArray.get(0);

                this.contentLocale = CrnUtil.toJavaLocale(account.getContentLocale());
                this.productLocale = CrnUtil.toJavaLocale(account.getProductLocale());

                // The server locale is fetched only when at least one account locale is missing;
                // the first configured server locale fills each gap.
                if (this.contentLocale == null || this.productLocale == null) {

                    IConfigurationData configurationData =
                        getRealSystemServiceStub().getConfiguration(getServerLocal(getCognosSession()));

                    Locale serverLocale =
                        CrnUtil.toJavaLocale(configurationData.getServerLocale().get(0).getLocale());

                    if (this.contentLocale == null) {
                        this.contentLocale = serverLocale;
                    }

                    if (this.productLocale == null) {
                        this.productLocale = serverLocale;
                    }
                }
            }
            catch (RemoteRuntimeException e)
            {
                log.error("Unable to query for account object", e);
                throw new RuntimeException(e);
            }
            catch (QueryDeserializationException e)
            {
                log.error(e.getMessage(), e);
                throw new RuntimeException(e);
            }
        }

        /**
         * Logs on with the stored credentials and loads the account locales. With null credentials
         * nothing happens, which leaves cognosSession and both locales unset.
         */
        private void login() throws CrnAuthenticationException
        {
            if (crnSettingsAndCredentials.getCrnCredentials() != null) {
                try
                {
                    log.debug("logging on with credentials [" + crnSettingsAndCredentials.getCrnCredentials() + "]");
                    // create the sdk session
                    cognosSession = CogFusionUtil.getCogFusionSession(crnSettingsAndCredentials.getCrnSettings().getDispatcherUrlAsString());
                    sdkSession = cognosSession;

                    // attempt to log in
                    crnSettingsAndCredentials.getCrnCredentials().logon(cognosSession);

                    log.debug("successfully logged in with credentials [" + crnSettingsAndCredentials.getCrnCredentials() + "]");

                    initializeAccountProps();
                }
                catch (RemoteRuntimeException e)
                {
                    // A fault whose string is exactly the NullPointerException class name is
                    // treated as bad credentials rather than as a server error.
                    if ((e.getAxisFault() instanceof AxisFault) && "java.lang.NullPointerException".equals(e.getAxisFault().getFaultString()))
                    {
                      log.error("error during login method, likely the 'deserializationContextImpl' issue, treating it as bad auth", e);
                      throw new CrnAuthenticationException(e.getAxisFault());
                    }

                    // logon error
                    boolean expiredPassword = false;
                    // Remote errors that carry no Axis fault are not treated as authentication
                    // problems and are rethrown unchecked.
                    if (!(e.getAxisFault() instanceof AxisFault)) {
                        log.error("exception occurred [" + e.getMessage() + "]", e);
                        throw new RuntimeException(e);
                    }

                    CrnAuthenticationException crnEx =
                        new CrnAuthenticationException(e.getAxisFault());
                    try {
                        // A failure while checking for expiry is logged and counts as not expired,
                        // so the bad-auth exception below is thrown.
                        expiredPassword = isPasswordExpired(crnEx);
                    } catch (Throwable ex) {
                        log.error("exception occurred [" + ex.getMessage() + "]", ex);
                    }

                    // An expired password is not thrown: login returns normally even though logon
                    // failed, and the locales are left null.
                    if (!expiredPassword)
                    {
                      log.error("error during login method, likely a bad auth", e);
                      throw new CrnAuthenticationException(e.getAxisFault());
                    }
                }
            }
            else {
                log.debug("credentials member is null, skipping login...");
            }
        }
    }
    /**
     * Volatile for the unlocked null check in getInternalCrnSession; it is only replaced or
     * cleared while the write lock is held.
     */
    private transient volatile InternalCrnSession internalCrnSession = null;
    /**
     * Only the write lock is used; because it is reentrant, getInternalCrnSession can call
     * updateInternalCrnSession while already holding it.
     */
    private ReadWriteLock internalCrnSessionRwLock = new ReentrantReadWriteLock(false);

    /**
     * Returns the current session, building one if it was cleared. The second check under the lock
     * keeps threads waiting on the lock from each logging in again.
     */
    InternalCrnSession getInternalCrnSession()
    {
        if (internalCrnSession == null) {
            try {
                if (log.isDebugEnabled()) {
                    log.debug("getInternalCrnSession - internalCrnSession is null, attempting to acquire write-lock for ["
                              + crnSettingsAndCredentials.getCrnCredentials() + "]");
                }
                internalCrnSessionRwLock.writeLock().lock();

                if (log.isDebugEnabled()) {
                    log.debug("getInternalCrnSession - ACQUIRED write-lock for ["
                              + crnSettingsAndCredentials.getCrnCredentials() + "]");
                }

                if (internalCrnSession != null) {
                    if (log.isDebugEnabled()) {
                        log.debug("getInternalCrnSession - internalCrnSession is now non-null ["
                                  + System.identityHashCode(internalCrnSession) + "], another thread beat me to it");
                    }
                    return internalCrnSession;
                }

                return updateInternalCrnSession();
            } finally {
                if (log.isDebugEnabled()) {
                    log.debug("getInternalCrnSession - RELEASING write-lock for ["
                              + crnSettingsAndCredentials.getCrnCredentials() + "]");
                  }
                internalCrnSessionRwLock.writeLock().unlock();
            }

        }
        else {
            return internalCrnSession;
        }
    }

    /**
     * Always logs in again and installs the new session, dropping the old one without logging it
     * off. Used at construction and by invoke after a recoverable fault.
     */
    InternalCrnSession updateInternalCrnSession() {
        try {
            if (log.isDebugEnabled()) {
                log.debug("updateInternalCrnSession - attempting to acquire write-lock for ["
                          + crnSettingsAndCredentials.getCrnCredentials() + "]");
            }
            internalCrnSessionRwLock.writeLock().lock();

            if (log.isDebugEnabled()) {
                log.debug("updateInternalCrnSession - ACQUIRED write-lock for ["
                          + crnSettingsAndCredentials.getCrnCredentials() + "]");
            }

            if (internalCrnSession != null) {
                log.debug("dumping current session [" + System.identityHashCode(internalCrnSession)
                          + "] and re-initializing...");
            }

            internalCrnSession = new InternalCrnSession();
            return internalCrnSession;

        } finally {
            if (log.isDebugEnabled()) {
                log.debug("updateInternalCrnSession - RELEASING write-lock for ["
                          + crnSettingsAndCredentials.getCrnCredentials() + "]");
              }
            internalCrnSessionRwLock.writeLock().unlock();
        }
    }

    /**
     * Detaches the current session under the lock and returns it so the caller can log it off.
     * Returns null when none is set; the next getInternalCrnSession then logs in anew.
     */
    InternalCrnSession clearInternalCrnSession() {
        try {
            if (log.isDebugEnabled()) {
                log.debug("clearInternalCrnSession - updateInternalCrnSession - attempting to acquire write-lock for ["
                          + crnSettingsAndCredentials.getCrnCredentials() + "]");
            }
            internalCrnSessionRwLock.writeLock().lock();

            if (log.isDebugEnabled()) {
                log.debug("clearInternalCrnSession - ACQUIRED write-lock for ["
                          + crnSettingsAndCredentials.getCrnCredentials() + "]");
            }

            if (internalCrnSession != null) {
                log.debug("dumping current session [" + System.identityHashCode(internalCrnSession)
                          + "]");
                InternalCrnSession oldSession = internalCrnSession;
                internalCrnSession = null;
                return oldSession;
            }

            log.debug("session already null; no action taken");
            return null;

        } finally {
            if (log.isDebugEnabled()) {
                log.debug("clearInternalCrnSession - RELEASING write-lock for ["
                          + crnSettingsAndCredentials.getCrnCredentials() + "]");
              }
            internalCrnSessionRwLock.writeLock().unlock();
        }
    }

    /**
     * The real stub getters bypass invoke, so calls through them get no re-login or retry.
     */
    protected IContentManagerService getRealContentManagerServiceStub() {
        return getInternalCrnSession().getRealContentManagerServiceStub();
    }

    protected IReportService getRealReportServiceStub() {
        return getInternalCrnSession().getRealReportServiceStub();
    }

    protected IJobService getRealJobServiceStub() {
        return getInternalCrnSession().getRealJobServiceStub();
    }

    /**
     * These return proxies, so every call through them is routed through invoke with its recovery
     * logic.
     */
    public IContentManagerService getContentManagerService() {
        return getInternalCrnSession().getContentManagerServiceProxy();
    }

    public IReportService getReportService() {
        return getInternalCrnSession().getReportServiceProxy();
    }

    public IJobService getJobService() {
        return getInternalCrnSession().getJobServiceProxy();
    }
    public ISystemService getSystemService() {
        return getInternalCrnSession().getSystemServiceProxy();
    }

    public IMetadataService getMetadataService() {
        return getInternalCrnSession().getMetadataServiceProxy();
    }



    /**
     * Set by markAsBad or when invoke fails to rebuild the session; nothing in this class resets
     * it.
     */
    private boolean isBad = false;
    public boolean isBad()
    {
        return isBad;
    }

    void markAsBad()
    {
      isBad = true;
    }

    /**
     * Minimal query through the proxied service; a failure that invoke cannot recover reaches the
     * caller.
     */
    void pingCrn() throws RemoteException, QueryDeserializationException
    {
        List<IPropEnum> propEnums =
            Arrays.asList(
                getCognosSession().getFactory().propEnum().DefaultName()
            );

        getContentManagerService().query("~", propEnums, null, null);
    }

    /**
     * Transient, so a deserialized copy has none; readResolve hands back the cached proxy instead.
     */
    private transient DispatcherVersion dispacherVersion;
    public DispatcherVersion getDispacherVersion()
    {
        return this.dispacherVersion;
    }

    /**
     * Handler for every service proxy. Each call takes the session current at entry, finds the
     * real stub whose class implements the method's declaring interface, and invokes it
     * reflectively; reflective access errors propagate unchanged.
     */
    @Override
    public Object invoke(Object aProxy, Method aMethod, Object[] aArgs) throws Throwable {

        Object result = null;

        InternalCrnSession currentSession = getInternalCrnSession();

        Object realStub = getRealStubFor(currentSession, aMethod.getDeclaringClass());

        try {
            result = aMethod.invoke(realStub, aArgs);
            return result;
        }
        catch (InvocationTargetException e) {
            // Only remote runtime failures are candidates for recovery; any other cause is
            // rethrown as is.
            if (e.getTargetException() instanceof RemoteRuntimeException) {
                CognosWrappedException adfException = CognosWrappedException.createWrappedException(e.getTargetException());

                // The decision uses the session of the failed call's own login, reached through a
                // new content manager stub.
                if (isExceptionWhichShouldCauseStubDump(adfException, currentSession.getRealContentManagerServiceStub().getSession())) {
                    try {
                        InternalCrnSession newSession = null;

                        // Reading the session again shows whether another thread has already
                        // replaced the failed one; comparing identities keeps two threads from
                        // logging in again for the same failure.
                        newSession = getInternalCrnSession();

                        // if somebody else has already re-inted the session, just use that; else try and re-init it


                        if (currentSession != newSession) {
                            log.debug("Some other thread has re-initialized the session, so I don't have to re-int; old session [" + System.identityHashCode(currentSession) + "] new [" + System.identityHashCode(newSession) + "]");
                        } else {
                            newSession = updateInternalCrnSession();
                        }

                        // Exactly one retry, on the new session; if it fails, the retry's cause is
                        // thrown instead of the original one.
                        return retryInvoke(newSession, aMethod, aArgs);
                    }
                    catch (Exception loginException) {
                        log.error(
                           "exception occurred while trying to dump and re-init stub, removing proxy from cache and re-throwing original exception ["
                           + e.getMessage() + "]", e);
                        // A failed re-login marks this proxy bad and evicts it from the cache, so
                        // later createProxy calls build a new one; the caller still sees the
                        // original remote error.
                        isBad = true;
                        CrnProxyCache.getInstance().removeCrnProxy(crnSettingsAndCredentials);
                        throw e.getTargetException();
                    }
                } else {
                    log.debug("rethrowing target exception");
                    throw e.getTargetException();
                }
            }
            else
            {
                log.debug("rethrowing target exception");
                throw e.getTargetException();
            }
        }
    }

    /**
     * Checks the five stub types in a fixed order and returns a new stub of the first kind that
     * implements the declaring interface, so each check creates a stub. A method declared on an
     * interface shared by several stubs resolves to the earliest in this order.
     */
    private Object getRealStubFor(InternalCrnSession aCurrentSession, Class aDeclaringClass)
    {
        if (aDeclaringClass.isAssignableFrom(aCurrentSession.getRealContentManagerServiceStub().getClass()))
        {
            return aCurrentSession.getRealContentManagerServiceStub();
        }

        if (aDeclaringClass.isAssignableFrom(aCurrentSession.getRealReportServiceStub().getClass()))
        {
            return aCurrentSession.getRealReportServiceStub();
        }

        if (aDeclaringClass.isAssignableFrom(aCurrentSession.getRealJobServiceStub().getClass()))
        {
            return aCurrentSession.getRealJobServiceStub();
        }

        if (aDeclaringClass.isAssignableFrom(aCurrentSession.getRealSystemServiceStub().getClass()))
        {
            return aCurrentSession.getRealSystemServiceStub();
        }

        if (aDeclaringClass.isAssignableFrom(aCurrentSession.getRealMetadataServiceStub().getClass()))
        {
            return aCurrentSession.getRealMetadataServiceStub();
        }

        throw new IllegalStateException("don't have a proxy which services class [" + aDeclaringClass.getName() + "]");
    }

    /**
     * Decides whether a remote failure calls for a fresh login: a recoverable auth condition, a
     * first detail matching either of two exact codes, a message and first detail matching a known
     * pair, or any string detail containing a further code. With null or empty details only the
     * auth check applies.
     */
    static boolean isExceptionWhichShouldCauseStubDump(CognosWrappedException anADFCognosToolkitException, ICognosSession aCognosSession)
    {
        if (anADFCognosToolkitException.isCamAuthUserRecoverableException(aCognosSession))
        {
            log.debug("*** Detected an auth problem (session timeout?), Trying to recover by re-logging in...");
            return true;
        }

        // toolkit exception
        List exDetails = anADFCognosToolkitException.getDetails();
        if (exDetails != null && exDetails.size() > 0) {
            // check for weird "CRN" error message and authn messages
            if ("RSV-SRV-0001 The request is missing the id element.".equals(exDetails.get(0))) {
                log.error("\n\n\n   *** Detected weird condition, flushing this proxy to get a new one ["
                          + anADFCognosToolkitException.getMessage() + "]\n\n\n...");
                return true;
            }
            if ("CM-REQ-4159".equals(exDetails.get(0))) {
                log.error("\n\n\n *** Detected weird condition, flushing this proxy to get a new one ["
                          + anADFCognosToolkitException.getMessage() + "]\n\n\n...");
                return true;
            }

            if (anADFCognosToolkitException.getMessage().contains("CM-SYS-5192") && exDetails.get(0).equals("Cache.getAccmanName")) {
              log.warn("Internal cognos error.  Retrying.  This should not appear in Cognos 10.1.1+");
              return true;
            }

            // Scans every detail rather than only the first; null and non-string entries are
            // skipped.
            Object authenticateErrorDetail = CollectionUtils.find(exDetails, new Predicate() {
              @Override
              public boolean evaluate(Object object) {
                return (object != null) && ((object instanceof String)) && (((String) object).contains("CM-CAM-4005"));
              }
            });
            if (authenticateErrorDetail != null) {
              log.error("\n\n\n   *** Detected weird condition, flushing this proxy to get a new one ["
                        + anADFCognosToolkitException.getMessage() + "]\n\n\n...");
              return true;
            }
        }

        return false;
    }

    /**
     * A single retry with no further recovery: any target exception is unwrapped and thrown
     * directly.
     */
    private Object retryInvoke(InternalCrnSession aCrnSession, Method aMethod, Object[] aArgs) throws Throwable {
        Object result = null;

        try {
            log.debug("retrying the invocation of [" + aMethod.getName() + "]");

            Object realStub = getRealStubFor(aCrnSession, aMethod.getDeclaringClass());

            result = aMethod.invoke(realStub, aArgs);

            log.debug("*** SUCCESSFUL retry for invocation of method [" + aMethod.getName() + "]");
            return result;
        }
        catch (InvocationTargetException e) {
            log.debug("*** FAILED retry for invocation of method [" + aMethod.getName() + "]");
            throw e.getTargetException();
        }
    }

    public CrnSettingsAndCredentials getCrnSettingsAndCredentials()
    {
        return crnSettingsAndCredentials;
    }

    public CrnCredentials getCrnCredentials()
    {
        return crnSettingsAndCredentials.getCrnCredentials();
    }

    public CrnSettings getCrnSettings()
    {
        return crnSettingsAndCredentials.getCrnSettings();
    }

    /**
     * Clears the session first so other threads start a new login instead of using the ending one,
     * then logs off that session's own handle through a new stub. Makes no remote call when no
     * session was set.
     */
    void logoff() {
        try {
            log.debug("logging off [" + crnSettingsAndCredentials + "]");

            InternalCrnSession oldSession = clearInternalCrnSession();

            if (oldSession != null) {
                oldSession.sdkSession.newContentManagerService().logoff();
            }
        } catch (RemoteRuntimeException e) {
            log.error("exception occurred [" + e.getMessage() + "]", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Reading a locale may trigger a login when the session has been cleared.
     */
    Locale getContentLocale()
    {
        return getInternalCrnSession().getContentLocale();
    }

    Locale getProductLocale()
    {
        return getInternalCrnSession().getProductLocale();
    }

    /**
     * Reads from the session of the latest login; returns null when that session holds no
     * passport.
     */
    public String getCamPassportId() {
        ICAMPassport camPassport = cognosSession.getCAMPassport();
        return (camPassport != null ? camPassport.getId() : null);
    }

    /**
     * Tests settings and credentials with a throwaway session that logs on and immediately off,
     * without touching the cache or any proxy. Non-Axis failures mark the result failed; an Axis
     * fault sets expiry only when it is detected, otherwise leaving the result as constructed.
     */
    static CrnLoginResult isValidConnectionInfo(CrnSettings aCrnSettings, CrnCredentials aCrnCredentials)
    {
        CrnLoginResult loginResult = new CrnLoginResult();

        try {
            log.debug("testing to see if [" + aCrnSettings + "] with [" + aCrnCredentials + "] is valid connection info...");

            // create the sdk session
            ICognosSession cmStub = CogFusionUtil.getCogFusionSession(aCrnSettings.getDispatcherUrlAsString());
            // attempt to log in
            cmStub.logon(aCrnCredentials.getCrnCredentialsString(), Collections.emptyList());

            log.debug("connection info IS valid for [" + aCrnSettings + "] with [" + aCrnCredentials + "]");

            cmStub.logoff();

            loginResult.setLoginSucceeded();
        } catch (Throwable e) {
            // logon error
            if (!(e instanceof AxisFault)) {
                loginResult.setLoginFailed();

                log.debug("login failed", e);
            }
            else {
                CrnAuthenticationException crnEx =
                    new CrnAuthenticationException((AxisFault) e);
                try
                {
                    if (isPasswordExpired(crnEx)) {
                        log.debug("the password has expired for [" + aCrnSettings + "] with [" + aCrnCredentials + "]");
                        loginResult.setPasswordExpired();
                    }
                }
                catch (Throwable ex)
                {
                    log.error("exception occurred [" + ex.getMessage() + "]", ex);
                    loginResult.setLoginFailed();
                }
            }
        }
        return loginResult;
    }

    /**
     * Reports the expiry flag carried by the authentication exception and logs when it is set.
     */
    private static boolean isPasswordExpired(CrnAuthenticationException aCrnEx) {
        boolean passwordExpired = false;

        if (aCrnEx.isPasswordExpired())
        {
            log.error("\n\n\n   *** Detected: [CAM-AAA-0095]\n\n\n...Redirecting to prompt for new password");
            passwordExpired = true;
        }
        return passwordExpired;
    }

    /**
     * Replaces a deserialized proxy with the cached one for the same settings and credentials, so
     * the copy's transient session, stubs and folder are never used.
     */
    Object readResolve() throws ObjectStreamException
    {
        log.debug("read resolve is asking cache for proxy for [" + crnSettingsAndCredentials + "]");
        return CrnProxyCache.getInstance().getCrnProxy(crnSettingsAndCredentials);
    }

/// Query utility methods



    private Pattern regexNamespace = Pattern.compile("CAMID\\(\"(.*)\"\\)");

    /**
     * Builds one query request per identity entry in the range starting at aSkipCount, sends them
     * together as one multiple query, and appends the first result of each reply to aPrincipals.
     * Empty replies are logged and skipped; a deserialization failure is logged and drops that
     * whole batch.
     */
    private void getNextBatchOfRoles(
            IContentManagerService aContentManagerService,
            List<IBaseClass> aIdentity,
            int aSkipCount,
            int aMaxBatchSize,
            List aPrincipals) throws RemoteException {

        // See to it that we only consider the "remaining" sets in the batch-size;
        // this will get set appropriately for the last batch
        int curBatchsize = Math.min(aMaxBatchSize, (aIdentity.size() - aSkipCount));
        // Sized to the entries that remain: with 7 identities, a batch size of 3 and a skip of 6,
        // only 1 request is built.
        List<IQueryRequest> queryRequests = new ArrayList<IQueryRequest>(curBatchsize);

        for (int j=0; j < curBatchsize; j++) {

            // create the query to execute as a multiple query
            IQueryRequest queryRequest = getCognosSession().getFactory().newQueryRequest();

            // select the search path in the query request
            queryRequest.setSearch(aIdentity.get(aSkipCount + j).getSearchPath());

            // select the desired properties
            queryRequest.setProperties(CrnProxy.getRoleQueryPropEnum(getCognosSession()));

            // put the query on the list
            queryRequests.add(queryRequest);
        }

        // run the multiple query
        List<IQueryReply> queryReplies = null;
        try
        {
            // Replies are matched back to requests by position; indexOf finds that position for
            // the log message.
            queryReplies = aContentManagerService.queryMultiple(queryRequests);

            for (IQueryReply eachQueryReply : queryReplies) {
                List<IBaseClass> results = eachQueryReply.getQueryResult();

                if (!(results == null || results.isEmpty()))
                {
                    // save the results
                    aPrincipals.add(results.get(0));
                }
                else {
                    log.error("No results returned for role query;  Should not happen");
                    log.error("No results returned for searchPath ["+queryRequests.get(queryReplies.indexOf(eachQueryReply)).getSearch() + "]");
                }
            }
        }
        catch (QueryMultipleDeserializationException e)
        {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Keeps a principal only if its object class is role or group. Its English name is prefixed
     * with the namespace found among its ancestors and added both to the debug text and to aRoles.
     */
    private void processReturnedPrincipal(IBaseClass aReturnedPrincipal,
                                          StringBuffer aRolesAndGroups,
                                          List aRoles
                                          ) {
        // the returned principal may be a role or a group
        String securityObjectType = aReturnedPrincipal.getObjectClass().getValue().toString();

        // determine if the returned principal is a role or a group
        if ((securityObjectType.equals(CrnObjectClassEnum.role.getRawCrnClassEnum(getCognosSession()).getValue()) ||
            securityObjectType.equals(CrnObjectClassEnum.group.getRawCrnClassEnum(getCognosSession()).getValue()))) {
            String roleOrGroupName = getEnglishName(aReturnedPrincipal);

            // the namespace is within the ancestors
            List<IAncestorInfo> ancestorInfo = aReturnedPrincipal.getAncestors();

            // set default namespace name to be empty string
            String namespaceName = "";

            // search for namespace info within the ancestors
            for (IAncestorInfo eachAncestor : ancestorInfo) {
                // When several ancestors are namespaces, the last one in the list wins. A search
                // path of the form CAMID("corp") yields corp; otherwise the ancestor's title is
                // used, and a bare colon is mapped to a fixed name.
                if ((CrnObjectClassEnum.namespace.getRawCrnClassEnum(getCognosSession())).equals(eachAncestor.getObjectClass())) {
                        Matcher m = regexNamespace.matcher(eachAncestor.getSearchPath());
                        namespaceName = m.matches() ? m.group(1) : eachAncestor.getTitle();
                        if (":".equals(namespaceName)) {
                          namespaceName = "Cognos";
                        }
                }
            }

            // record the namespace-qualified role or group name
            roleOrGroupName = namespaceName + (namespaceName.endsWith(":") ? "" : ":") + roleOrGroupName;
            // The name built above gets no second colon when the namespace already ends in one:
            // corp with Admins gives corp:Admins, corp: gives the same, and with no namespace
            // ancestor the result is :Admins.
            aRolesAndGroups.append("\t\t" + securityObjectType + " " + roleOrGroupName + "\n");
            aRoles.add(roleOrGroupName);
        }
    }

    /**
     * Returns an exact en token as soon as it is found; otherwise returns the last en-us token
     * seen, or null if neither is present. Locale strings are compared case-sensitively.
     */
    private String getEnglishName(IBaseClass aReturnedPrincipal) {
        String enUsName = null;

        for (int i=0; i<aReturnedPrincipal.getName().size(); i++) {
            IMultilingualToken multilingualToken = aReturnedPrincipal.getName().get(i);

            if ("en".equals(multilingualToken.getLocale())) {
              return multilingualToken.getValue();
            } else if ("en-us".equals(multilingualToken.getLocale())) {
              enUsName = multilingualToken.getValue();
            }
        }

        return enUsName;
    }

    /**
     * Returns the cached folder for today, rebuilding it when none exists or the day of year has
     * changed since it was built.
     */
    CrnFolder getUserTempFolder(CrnFacade aFacade)
    {
        if (!isTempFolderStillValid())
        {
            createUserTempFolder(aFacade);
        }
        else
        {
            log.debug("current tempFolder is still valid, dayOfYear = ["
                      + dayOfYearForTempFolder + "]");
        }
        return userTempFolder;
    }

    /**
     * Path under the configured temp root: a folder named by the date in yyyy-MM-dd form, then one
     * named by the credentials' namespace. createUserTempFolder adds the user's folder below this.
     */
    public ContentStorePath getNameSpaceTempFolderPath(Date aDate)
    {
        String datePortion = tempFolderDateFormat.format(aDate.getTime());

        CrnCredentials crnCredentials = getCrnCredentials();

        ContentStorePath rootForTempFolders = RclEnvironment.getContentStoreRootForTempFolders();

        // folders are organized by date, then by namespace
        return new ContentStorePath (
                rootForTempFolders
                + "/folder[@name='" + datePortion + "']"
                + "/folder[@name='" + crnCredentials.getNamespace() +  "']");
    }

    /**
     * Records the day before building, so isTempFolderStillValid compares against the same day
     * used for the path.
     */
    private CrnFolder createUserTempFolder(CrnFacade aFacade)
    {
        Calendar now = Calendar.getInstance();

        dayOfYearForTempFolder = now.get(Calendar.DAY_OF_YEAR);

        this.userTempFolder =
            createUserTempFolder(now.getTime(), aFacade);

        return this.userTempFolder;
    }

    /**
     * Creates, as an administrator, the shared date and namespace folder, then the user's folder
     * inside it. The admin facade uses the service account of the instance reference's preferred
     * endpoints, or the environment settings when no reference is set; aFacade is used only for
     * the user's own policy.
     */
    CrnFolder createUserTempFolder(Date aDate, CrnFacade aFacade)
    {
        ContentStorePath namespaceFolderPath = getNameSpaceTempFolderPath(aDate);

        CrnCredentials crnCredentials = getCrnCredentials();

        //
        // create the folder and assign rights to it
        // Create the user temp folder as an Admin with full authority.  Create an admin facade
        // for use in this method.
        CognosInstanceReference cognosInstanceRef = this.crnSettingsAndCredentials.getCrnSettings()
                                                             .getCognosInstanceRef();

        CrnFacade admin = null;

        if (cognosInstanceRef != null)
        {
            ICognosRoutingDecision routingDecision =
                cognosInstanceRef.getResolvedObject().getPreferredEndpoints();

            admin =
                new CrnFacade(
                    routingDecision.getCrnSettingsAndServiceAccountCredentials());
        }
        else
        {
            // Fall back to the environment's settings and credentials
            log.warn("no cognosInstanceRef set, falling back to environment settings");

            admin =
                new CrnFacade(RclEnvironment.getCrnSdkSettingsAndCredentials());
        }
        // Make sure the namespace folder is here for use
        CrnFolder rootFolder = createGeneralAccessFolder(
                                   admin,
                                   namespaceFolderPath);
        // A null namespace folder ends with a RuntimeException instead of creating the user
        // folder.
        if (rootFolder != null)
        {
           ContentStorePath userFolderPath = namespaceFolderPath.add("folder", crnCredentials.getUsername());

           // Create a policy set for the user temp folder
           CrnPolicySet userPolicySet = new CrnPolicySet(aFacade);
           // Grants the user behind aFacade full rights on their own folder; findOrCreateFolder
           // adds the admin account's policy if it creates the folder.
           userPolicySet.addPolicyForCurrentUser(getCognosSession()).grantAll(getCognosSession());

           // Attempt to find the folder if it was already created.
           return findOrCreateFolder(admin, userFolderPath, userPolicySet);
        }
        else
        {

            throw new RuntimeException("Failed to create user temp folder in the Cognos content store, view log for details.");
        }
    }

    /**
     * Namespace-level folder that all authenticated users can read and traverse, with write and
     * execute denied.
     */
    private CrnFolder createGeneralAccessFolder(CrnFacade aFacade,
                                                  ContentStorePath aContentStorePath)
    {
        CrnPolicySet policySet = new CrnPolicySet(aFacade);

        // All users have Read and Traverse to this folder.  Deny Write  and Execute
        policySet.addGroupPolicy(":", "All Authenticated Users", getCognosSession()).grant("read,traverse", getCognosSession()).deny("write,execute", getCognosSession());

        return findOrCreateFolder(aFacade, aContentStorePath, policySet);
    }


    /**
     * Loads the folder with its name, search paths and policies. Only when it is absent does it
     * add a full-rights policy for the facade's account and create the folder along with any
     * missing parents; an existing folder is returned with its policies unchanged.
     */
    private CrnFolder findOrCreateFolder(CrnFacade aFacade,
                                           ContentStorePath aContentStorePath,
                                           CrnPolicySet aPolicySet)
    {

        CrnProperties properties =
            CrnProperties.getDefaultNameAndSearchPaths(getCognosSession()).add(getCognosSession().getFactory().propEnum().Policies());

        CrnFolder folder = (CrnFolder) CrnFactory.instance().loadFromCrn(aContentStorePath.getValue(), aFacade,
                                                                         properties);
        if (folder == null)
        {
            // Create a policy for the owner of the folder that
            // matches the accounts capabilities
            aPolicySet.addAccountPolicy(aFacade.getCrnCredentials().getNamespace(),
                                            aFacade.getCrnCredentials().getUsername(), aFacade).grantAll(getCognosSession());

            // Create the folder
            folder =
                    new CrnFolder (aContentStorePath, aFacade);
            folder.setPolicySet(aPolicySet);
            folder.mkDirs();
        }
        return folder;
    }

    /**
     * Validity is judged by day of year only; a null folder is always invalid.
     */
    private boolean isTempFolderStillValid() {
        //  NOTE: Currently this test uses the day of the year to determine 'validity'
        if (this.userTempFolder == null)
        {
            return false;
        }
        Calendar now = Calendar.getInstance();
        return dayOfYearForTempFolder == now.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Replaces the shared semaphore, turning a zero or negative count into one permit. Threads
     * that already hold permits release them to the old semaphore, because calculateRoles keeps
     * its own reference.
     */
    static synchronized void initializeSecurityPrincipalConcurrency(int aMaxThreads)
    {
      securityPrincipalSemaphore = new Semaphore(aMaxThreads > 0 ? aMaxThreads : 1, true);
      log.info("Max allowed threads during getRoles [" + securityPrincipalSemaphore.availablePermits() + "]");
    }

    /**
     * Null until a login with non-null credentials has run.
     */
    public ICognosSession getCognosSession() {
        return this.cognosSession;
    }

    static Semaphore getSecurityPrincipalSemaphore()
    {
      return securityPrincipalSemaphore;
    }
}
