/*
 * Keeps one IRerProcessor per class name, creating it reflectively the first time that name is
 * asked for and returning the same object afterwards. Creation needs a public no-argument
 * constructor. A failed creation is logged and rethrown, and nothing is cached, so the next call
 * tries again. The shared instance from getInstance is what gives one processor per name across
 * callers, because each separately constructed cache has its own map.
 */
package com.zennoza.rcl.service;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * provides a cache for instances of IRerProcessor, only one instance will be created per algorithmClassName.
 */
public class RerExecutionProcessorCache implements Serializable {
      private static final Log log = LogFactory.getLog(RerExecutionProcessorCache.class);
      private static final RerExecutionProcessorCache instance = new RerExecutionProcessorCache();

      private Map processorCache;

      public RerExecutionProcessorCache() {
            processorCache = new HashMap();
      }

      public static RerExecutionProcessorCache getInstance() {
            return instance;
      }

      /**
       * Synchronized so that two threads asking for the same uncached name cannot both create an
       * instance.
       */
      public synchronized IRerProcessor getProcessor(String aClassName) {
            IRerProcessor processor = (IRerProcessor)processorCache.get(aClassName);

            if (processor == null) {
                  try {
                        Class algorithmClass = Class.forName(aClassName);
                        processor = (IRerProcessor)algorithmClass.newInstance();
                        processorCache.put(aClassName, processor);
                  }
                  catch (Exception e) {
                        log.error("Error trying to create instance of class [" + aClassName + "]", e);
                        // Runtime exceptions, including a ClassCastException when the class is not
                        // an IRerProcessor, pass through unchanged; checked ones are wrapped.
                        throw e instanceof RuntimeException ? (RuntimeException)e : new RuntimeException(e);
                  }
            }

            return processor;
      }
}
