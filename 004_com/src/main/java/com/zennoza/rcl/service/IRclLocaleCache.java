package com.zennoza.rcl.service;

import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.dao.IRclLocaleDao;

import java.util.Locale;
import java.util.Map;

import org.springframework.context.SmartLifecycle;

/**
 * RclLocale Cache Interface.
 * 
 *
 */
public interface IRclLocaleCache extends SmartLifecycle {
  /**
   * Method getRclLocale.
   *
   * @param aLocale  a  locale key.
   *
   * @return RclLocale object.
   */
  RclLocale getRclLocale( String aLocale );


  /**
   * Method getRclLocale.
   *
   * @param aLocale  a  Locale object.
   *
   * @return RclLocale object.
   */
  RclLocale getRclLocale( Locale aLocale );


  /**
   * Method getRclLocale.
   *
   * @param aLocale   a  Locale object.
   * @param aDefault  a  RclLocale object.
   *
   * @return RclLocale object.
   */
  RclLocale getRclLocale( Locale aLocale, RclLocale aDefault );


  /**
   * Method getAllCachedRclLocales.
   *
   * @return Map object.
   */
  Map getAllCachedRclLocales();


  /**
   * Method flush.
   */
  void flush();
  
  /**
   * Empties the cache and refills it through initialize() inside a new read-only transaction, so
   * the reload neither joins nor depends on a transaction the caller may hold.
   */
  void flushAndReload();


  /**
   * Method initialize.
   */
  void initialize();


  /**
   * Method initialize.
   *
   * @param aRclLocaleDao a  IRclLocaleDao object.
   */
  void initialize( IRclLocaleDao aRclLocaleDao );

  /**
   * Attempts to retrieve and cache existing values for RclLocale;
   * if this is not possible, failsafes to an English-only RclLocale dataset.
   */
  void failsafeInitialize();
}
