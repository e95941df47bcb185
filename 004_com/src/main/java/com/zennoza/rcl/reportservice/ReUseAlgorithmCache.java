package com.zennoza.rcl.reportservice;

import com.zennoza.ftl.concurrent.ThreadSafeCache;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * provides caching of report reuse algorithms
 * singleton.
 *
 */
public class ReUseAlgorithmCache {
   private static final Log log = LogFactory.getLog(ReUseAlgorithmCache.class);

   private static final ReUseAlgorithmCache instance = new ReUseAlgorithmCache();

   /**
    * guaranteed to return non-null reference to singleton instance with which to obtain instances of rer reuse algorithms.
    * @return ReUseAlgorithmCache the singleton instance
    */
   public static ReUseAlgorithmCache getInstance() {
      return instance;
   }

   private ThreadSafeCache algorithmCache = new ThreadSafeCache();

   /**
    * guaranteed to return non-null reference to instance of given reuse algorithm class name.
    * @param aClassName String class name of the reuse algorithm.
    * @return NoRerReUseAlgorithm if className is null or empty string, else RerReUseAlgorithm instance
    */
   public IRerReUseAlgorithm getAlgorithm(String aClassName) {
      // A null or blank name yields a new NoRerReUseAlgorithm on every call; that case never
      // touches the cache.
      if (aClassName == null || aClassName.trim().length() == 0) {
         return new NoRerReUseAlgorithm();
      } else {


         // Only the Class is cached, keyed by name, and a new instance is created on every call.
         // Two threads that both miss load the same class and store it twice under one key.
         Class algorithmClass = (Class) algorithmCache.retrieveFromCache(aClassName);
         try {
            if (algorithmClass == null) {
               // not found in cache, must load from vm and then add to cache after creating instance
               algorithmClass = Class.forName(aClassName);
               algorithmCache.storeInCache(aClassName, algorithmClass);
            }

            // because reuse algorithm classes are *stateless*, there's no need to
            // instance cache them
            return (IRerReUseAlgorithm) algorithmClass.newInstance();
         } catch (Exception e) {
            log.error("Error trying to create instance of class [" + aClassName + "]", e);
            // Load, instantiation and cast failures are all logged and rethrown unchecked. A class
            // that loaded but failed to instantiate stays cached, so later calls fail the same
            // way.
            throw new RuntimeException(e);
         }
      }
   }
}
