/*
 * Keeps an in-memory map from locale key strings to RclLocale records, loaded from a DAO inside a
 * read-only transaction and looked up either by string or by java.util.Locale. Spring's lifecycle
 * start fills the map through initialize, and stop clears it. If loading throws,
 * failsafeInitialize puts in a single English entry. Static helpers reach the cache through
 * getInstance, which prefers the context bean "rclLocaleCache" and otherwise uses a static
 * instance, and they refuse to answer while that cache is empty.
 */
package com.zennoza.rcl.service;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.dao.IRclLocaleDao;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.SmartLifecycle;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * implements a RclLocale cache.
 *
 */
@Service
public class RclLocaleCache implements IRclLocaleCache, SmartLifecycle {
  private static final Log log = LogFactory.getLog(RclLocaleCache.class);
  private IRclLocaleDao localeDao;

  @Autowired
  public void setLocaleDao(IRclLocaleDao aLocaleDao) {
    localeDao = aLocaleDao;
  }

  /**
   * The field is volatile so that a whole new map assigned by initialize is seen by other threads,
   * and each lookup reads whichever map is current.
   */
  private volatile Map rclLocaleCache = Collections.synchronizedMap(new HashMap());

  protected RclLocaleCache() {}

  
  /**
   * This is a static instance built with the protected constructor, returned by getInstance when
   * the context lookup throws.
   */
  private final static RclLocaleCache instance = new RclLocaleCache();
  
  
  public static IRclLocaleCache getInstance() {
    // falls back to the local instance when the application context bean is unavailable
    try {
      return (IRclLocaleCache) RclAppContext.getAppContext().getBean("rclLocaleCache");
    }
    catch( Exception e ) { }
    
    return instance;
  }

  
  
  public RclLocale getRclLocale(String aLocale) {
    return (RclLocale) rclLocaleCache.get(aLocale);
  }


  public RclLocale getRclLocale(Locale aLocale) {
    // Tries language plus country first, then language alone: Locale("fr","CA") looks up "fr_CA"
    // and then "fr". A Locale with no country makes a first key ending in an underscore, such as
    // "en_".
    RclLocale rclLocale = getRclLocale(aLocale.getLanguage() + "_" + aLocale.getCountry());

    if (rclLocale == null) {
      rclLocale = getRclLocale(aLocale.getLanguage());
    }

    return rclLocale;
  }


  public RclLocale getRclLocale(Locale aLocale, RclLocale aDefault) {
    RclLocale rclLocale = getRclLocale(aLocale);

    // aDefault is returned only when both the combined key and the language-only key miss.
    return (rclLocale != null) ? rclLocale : aDefault;
  }


  public Map getAllCachedRclLocales() {
    // Returns the live map itself, so changes made through it alter the cache.
    return rclLocaleCache;
  }


  public void flush() {
    log.info("flushing RclLocale cache");
    rclLocaleCache.clear();
  }

  
  public void flushAndReload() {
    TransactionTemplate tt = 
      (TransactionTemplate)AbstractRclAppContext.getAppContext().getBean("rclTransactionTemplate");
    
    // REQUIRES_NEW with read-only makes the reload run in its own transaction, suspending any
    // caller transaction.
    tt.setPropagationBehavior(TransactionTemplate.PROPAGATION_REQUIRES_NEW);
    tt.setReadOnly(true);
    
    tt.executeWithoutResult(
        (TransactionStatus ts) -> initialize() );
  }
  
  
  @Transactional(readOnly = true, propagation = Propagation.NEVER)
  public void initialize() {
    if (localeDao != null) {
      // The new map is built in full before it is assigned, so readers see either the old set or
      // the new one and never an empty map partway through loading.
      Map loaded = Collections.synchronizedMap(listToMap(selectAllInTransaction()));
      log.info("flushing RclLocale cache");
      rclLocaleCache = loaded;
     } 
    else {
      // Without an injected DAO, the "rclLocaleDao" bean is fetched, this map is cleared, and the
      // results are added to the static instance's map.
      flush();
      IRclLocaleDao localeDao = (
    		  IRclLocaleDao)AbstractRclAppContext.getAppContext().getBean("rclLocaleDao");
      
      instance.rclLocaleCache.putAll(listToMap(selectAllInTransaction(localeDao)));
    }
  }
  
  private List<RclLocale> selectAllInTransaction() {
    IRclLocaleDao methodScopedDaoObject = 
      (localeDao != null 
         ? localeDao
         : (IRclLocaleDao)AbstractRclAppContext.getAppContext().getBean("rclLocaleDao") );
    
    return selectAllInTransaction(methodScopedDaoObject);
  }
  
  
  @SuppressWarnings("unchecked")
  private List<RclLocale> selectAllInTransaction(IRclLocaleDao aDao) {
    TransactionTemplate tt = 
      (TransactionTemplate)AbstractRclAppContext.getAppContext().getBean("rclTransactionTemplate");

    // The cast is unchecked; execute hands back whatever the DAO's selectAll returned.
    return (List<RclLocale>)tt.execute( 
        (TransactionStatus status) -> aDao.selectAll() );
  }
  
  
  public void initialize(IRclLocaleDao aRclLocaleDao) {
    Map loaded = Collections.synchronizedMap(listToMap(aRclLocaleDao.selectAll()));
    log.info("flushing RclLocale cache");
    rclLocaleCache = loaded;
    instance.rclLocaleCache.putAll(listToMap(aRclLocaleDao.selectAll()));
  }

  /**
   * failsafeInitialize.
   * Attempts to retrieve and cache existing values for RclLocale;
   * if this is not possible, failsafes to an English-only RclLocale dataset.
   */
  public void failsafeInitialize() {
    try {
      initialize();
    } 
    catch (Exception e) {
      log.error("failed to initialize [" + e.getMessage() + "], falling back to failsafe configuration");
      flush();
      // The fallback record has id -1, its own parent language and key "en", so getEnglishLocale
      // finds it under Locale.ENGLISH's string "en".
      RclLocale english = new RclLocale();
      english.setId(-1L);
      english.setParentLanguage(english);
      english.setLocale("en");
      english.setDisplayName("language.en");
      rclLocaleCache.putAll(listToMap(Collections.singletonList(english)));
    }
  }


  private Map listToMap(List aItems) {
    Map aMap = new HashMap();
    Iterator iter = aItems.iterator();

    while (iter.hasNext()) {
      RclLocale rclLocale = (RclLocale) iter.next();
      // Entries are keyed by getLocale(), so when two items share a key the later one wins.
      aMap.put(rclLocale.getLocale(), rclLocale);
    }

    return aMap;
  }


  // cache methods
  public static RclLocale getEnglishLocale() {
    if (!isCacheLoaded()) {
      throw new RuntimeException("RclLocaleCache has not been initialized");
    }

    return getInstance().getRclLocale(Locale.ENGLISH.toString());
  }

  /**
   * Method getSystemDefaultLocale.
   *
   * @return RclLocale object.
   * @throws RuntimeException when locale cache is not initialized 
   */
  public static RclLocale getSystemDefaultLocale() {
    if (!isCacheLoaded()) {
      throw new RuntimeException("RclLocaleCache has not been initialized");
    }

    RclLocale locale = getInstance().getRclLocale(
    		RclEnvironment.getSystemDefaultLocale());
    
    if (locale == null) {
      // When the environment default locale is not cached this falls back to English, and the
      // result is null if "en" is missing as well.
      locale = getEnglishLocale();
    }

    return locale;
  }

  
  private static boolean isCacheLoaded() {
    IRclLocaleCache cache = getInstance();
    
    // An empty cache counts as not loaded, so the static helpers throw until at least one entry is
    // present.
    return (cache.getAllCachedRclLocales() != null)
           && (cache.getAllCachedRclLocales().size() != 0);
  }


  @Transactional(readOnly = true)
  public void start() {
    // Since isAutoStartup returns true, Spring calls this in phase 0 to load the cache on context
    // start.
    initialize();
  }


  public void stop() {
    flush();
  }


  public boolean isAutoStartup() {
    return true;
  }
  
  public void stop(Runnable callback) {
    stop();
    // The callback runs only after the flush, which tells Spring that the stop has finished.
    callback.run();
  }
  
  public boolean isRunning() {
    log.debug("Checking to see if running");
    // Running means a non-empty map, so after stop's flush this reports false, and it also reports
    // false after a load that returned no rows.
    return rclLocaleCache.size() > 0;
  }
  public int getPhase() {
    return 0;
  }
}
