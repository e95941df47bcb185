/*
 * Base for work that runs on another thread while keeping the caller's identity and logging
 * context. The constructor runs on the submitting thread and captures the creation time, the
 * current RclAuthentication principal and a serializable copy of the logging context. When a
 * worker thread calls run, it opens a Hibernate session, binds it to that thread, installs the
 * captured identity and logging context, and calls executeTask. Afterwards it flushes and closes
 * the session, unbinds it, and clears the thread state. Exceptions are logged and never leave run.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.security.AuxiliaryLoggingContext;
import com.zennoza.rcl.security.RclAuthentication;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.FlushMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.orm.hibernate5.SessionHolder;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public abstract class AbstractRclAsyncTask implements Runnable {
      private static final Log log = LogFactory.getLog(AbstractRclAsyncTask.class);
      
      private Date creationTime;
      private RclAuthentication rclAuthentication;
      private AuxiliaryLoggingContext auxiliaryLoggingContext;

      protected AbstractRclAsyncTask() {
            creationTime = new Date();
            // The constructor needs an authenticated security context whose principal is an
            // RclAuthentication; with no authentication this throws NullPointerException, and with
            // another principal type it throws ClassCastException.
            rclAuthentication = (RclAuthentication)SecurityContextHolder.getContext().getAuthentication().getPrincipal();
            auxiliaryLoggingContext = AuxiliaryLoggingContext.captureCurrentContextInSerializableForm();
      }

      public Date getCreationTime() {
            return creationTime;
      }

      public void setCreationTime(Date aCreationTime) {
            creationTime = aCreationTime;
      }

      public RclAuthentication getRclAuthentication() {
            return rclAuthentication;
      }

      public void setRclAuthentication(RclAuthentication aRclAuthentication) {
            rclAuthentication = aRclAuthentication;
      }

      public AuxiliaryLoggingContext getAuxiliaryLoggingContext() {
            return auxiliaryLoggingContext;
      }

      public void setAuxiliaryLoggingContext(AuxiliaryLoggingContext aAuxiliaryLoggingContext) {
            auxiliaryLoggingContext = aAuxiliaryLoggingContext;
      }

      /**
       * Subclass work, which runs with this task's session bound to the current thread under the
       * session factory key.
       */
      protected abstract void executeTask();

      protected abstract String getName();

      public void run() {
            Session hibernateSession = null;
            SessionFactory sessionFactory = null;

            try {
                  log.debug("beginning AsyncTask (" + getClass().getName() + ") [" + getName() + "]");

                  //  startup a new hibernate session for each async task
                  log.debug("starting hibernate session for AsyncTask...");
                  sessionFactory = (SessionFactory)AbstractRclAppContext.getAppContext().getBean("rclSessionFactory");
                  hibernateSession = sessionFactory.openSession();
                  // With COMMIT, pending changes are not flushed before queries, so writes reach
                  // the database at commit or at the explicit flush in the finally block.
                  hibernateSession.setFlushMode(FlushMode.COMMIT);
                  // The session must be bound before executeTask so that Spring's thread-bound
                  // lookups for this session factory find it.
                  TransactionSynchronizationManager.bindResource(sessionFactory, new SessionHolder(hibernateSession));

                  //  handle the authentication object...
                  if (rclAuthentication != null) {
                        rclAuthentication.installAsCurrentThreadIdentity();
                  }
                  else {
                        log.warn("no rclAuthentication for this AsyncTask...");
                  }

                  //  handle the auxiliary context that helps with tracing and logging...
                  AuxiliaryLoggingContext auxLoggingContext = auxiliaryLoggingContext;
                  // Falls back to an "(AsyncTask)" label so that log lines from this thread still
                  // carry some context.
                  if (auxLoggingContext != null) {
                        auxLoggingContext.installForCurrentThread();
                  }
                  else {
                        log.warn("no aux logging context for this message payload, setting to (AsyncTask)");
                        AuxiliaryLoggingContext.addLoggingContext("(AsyncTask)");
                  }

                  executeTask();
            }
            catch (Exception e) {
                  log.error("exception occurred [" + e.getMessage() + "]", e);
            }
            finally {
                  try {
                        // This runs even when executeTask threw, so changes made before the
                        // failure are still flushed; the inner finally closes the session even if
                        // the flush fails.
                        if (hibernateSession != null && hibernateSession.isOpen()) {
                              try {
                                    log.debug("flushing hibernate session for AsyncTask...");
                                    hibernateSession.flush();
                              }
                              finally {
                                    log.debug("closing hibernate session for AsyncTask...");
                                    hibernateSession.close();
                              }
                        }
                  }
                  catch (Exception e) {
                        log.error("exception occurred [" + e.getMessage() + "]", e);
                  }

                  try {
                        // If setup failed before the bind, unbinding fails too, and that failure
                        // is only logged.
                        TransactionSynchronizationManager.unbindResource(sessionFactory);
                  }
                  catch (Exception e) {
                        log.error("exception occurred [" + e.getMessage() + "]", e);
                  }

                  // Clears the identity and the logging context so that a pooled thread does not
                  // carry them into its next task.
                  RclAuthentication.clearCurrentThreadIdentity();
                  AuxiliaryLoggingContext.removeLoggingContext();
            }
      }
}
