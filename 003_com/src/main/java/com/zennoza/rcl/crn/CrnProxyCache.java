/*
 * Keeps one shared cache of CrnProxy objects, keyed by CrnSettingsAndCredentials, so callers with
 * the same settings and credentials reuse one proxy. getCrnProxy reads the ThreadSafeCache without
 * locking this object. On a miss, or when the cached proxy is marked bad, it falls through to the
 * synchronized createNewProxy, which checks again before building and storing a proxy. Eviction
 * through removeCrnProxy or flush marks proxies bad, so any caller still holding one can see it is
 * stale. A JVM shutdown hook flushes the whole cache.
 */
package com.zennoza.rcl.crn;

import com.zennoza.ftl.concurrent.ThreadSafeCache;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.cogfusion.CogFusionUtil;
import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.IQueryOptions;
import com.zalvaza.cogfusion.IQueryReply;
import com.zalvaza.cogfusion.IQueryRequest;
import com.zalvaza.cogfusion.ISort;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.content.ISession;
import com.zalvaza.cogfusion.enumeration.IPropEnum;
import com.zalvaza.cogfusion.enumeration.factory.IPropEnumFactory;
import com.zalvaza.cogfusion.exception.QueryDeserializationException;
import com.zalvaza.cogfusion.exception.QueryMultipleDeserializationException;
import com.zalvaza.cogfusion.exception.RemoteRuntimeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.collections.Closure;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class CrnProxyCache {
   private static final Log log = LogFactory.getLog( CrnProxyCache.class );

   /**
    * Backed by a HashMap guarded by a read/write lock inside ThreadSafeCache, so concurrent
    * lookups do not block one another.
    */
   private ThreadSafeCache cache = new ThreadSafeCache( new HashMap(), new ReentrantReadWriteLock() );

   /**
    * Declared before the static block, so the singleton already exists when the shutdown hook is
    * registered.
    */
   private static final CrnProxyCache instance = new CrnProxyCache();

   static {
      // The hook runs only at JVM shutdown and calls flush on the singleton, so cached proxies are
      // marked bad and may be logged off before exit.
      CleanupThread cleanup = new CleanupThread();
      cleanup.setName( "Cleanup " + cleanup.getName() );
      Runtime.getRuntime().addShutdownHook( cleanup );
   }

   /**
    * Protected rather than private, but getInstance always returns the one static instance.
    */
   protected CrnProxyCache() {}

   public CrnProxy getCrnProxy( CrnSettings aSettings, CrnCredentials aCredentials ) {
      return getCrnProxy( new CrnSettingsAndCredentials( aSettings, aCredentials ) );
   }

   public CrnProxy getCrnProxy( CrnSettingsAndCredentials aSettingsAndCredentials ) {
      CrnProxy proxy = (CrnProxy)cache.retrieveFromCache( aSettingsAndCredentials );

      // A bad proxy counts as a miss, so a proxy evicted or marked bad elsewhere is replaced on
      // the next request with the same key.
      if( proxy != null && !proxy.isBad() ) {
         if( log.isDebugEnabled() )
            log.debug( "*** cache hit, returning cached proxy object [" + System.identityHashCode( proxy ) + "] for [" + aSettingsAndCredentials + "]" );
      }
      else {


        // Only this slow path takes the object lock; createNewProxy re-reads the cache, so two
        // threads missing at once still end up with one stored proxy.
        proxy = createNewProxy( aSettingsAndCredentials );
      }

      return proxy;
   }
   /**
    * Compares what the cached proxy's content manager sees with what a freshly logged-on session
    * sees for the same credentials. It returns true, after evicting the proxy, when the identity
    * counts differ or a pair of role default names differs, and false otherwise.
    */
   private boolean validateCache(CrnProxy aProxy) {
	   boolean validateFailed = false;

	   //do some really quick and dirty queries
	   String queryObject = "~~";
	   IPropEnumFactory propEnum = aProxy.getCognosSession().getFactory().propEnum();
	   List<IPropEnum> queryPropEnum = Arrays.asList(propEnum.SearchPath(),propEnum.Identity(),propEnum.DefaultName());
	   List<ISort> querySort = Arrays.asList(aProxy.getCognosSession().getFactory().newSort());
	   querySort.get(0).setPropName(propEnum.Name());

	   IQueryOptions queryOptions = aProxy.getCognosSession().getFactory().newQueryOptions();
	   // A separate session is opened on the proxy's dispatcher URL and logged on with the proxy's
	   // own credentials string, so both sides should resolve the same identity.
	   ICognosSession cognosSession = CogFusionUtil.getCogFusionSession(aProxy.getCrnSettings().getDispatcherUrl().toExternalForm());
	   try {
		   cognosSession.logon(aProxy.getCrnCredentials().getCrnCredentialsString(), Collections.emptyList());

		   ISession proxySession = (ISession) aProxy.getContentManagerService().query(queryObject, queryPropEnum, querySort, queryOptions).get(0);
		   ISession testSession = (ISession) cognosSession.newContentManagerService().query(queryObject, queryPropEnum, querySort, queryOptions).get(0);

		   // Roles are compared by position, so this relies on both queries returning identities
		   // in the same order, sorted by name.
		   if(proxySession.getIdentity().size()==testSession.getIdentity().size()) {
			   List<IBaseClass> proxyRoles = proxySession.getIdentity();
			   List<IBaseClass> testRoles = testSession.getIdentity();
			   List<IQueryRequest> proxyRequest = new ArrayList<IQueryRequest>(proxyRoles.size());
			   List<IQueryRequest> testRequest = new ArrayList<IQueryRequest>(proxyRoles.size());
			   // Builds one query request per identity entry, pairing index j on the proxy side
			   // with index j on the fresh side.
			   for(int j = 0; j < proxyRoles.size();j++) {
				   IQueryRequest proxyQuery = cognosSession.getFactory().newQueryRequest();
				   proxyQuery.setSearch(proxyRoles.get(j).getSearchPath());
				   proxyQuery.setProperties(queryPropEnum);
				   proxyRequest.add(proxyQuery);

				   IQueryRequest testQuery = cognosSession.getFactory().newQueryRequest();
				   testQuery.setSearch(testRoles.get(j).getSearchPath());
				   testQuery.setProperties(queryPropEnum);
				   testRequest.add(testQuery);
			   }



			   List<IQueryReply> proxyReplies = aProxy.getContentManagerService().queryMultiple(proxyRequest);
			   List<IQueryReply> testReplies = cognosSession.newContentManagerService().queryMultiple(testRequest);

			   for(int i = 0; i < proxyReplies.size(); i++) {
				   proxyRoles  = proxyReplies.get(i).getQueryResult();
				   testRoles = testReplies.get(i).getQueryResult();
				   for(int j = 0; j < proxyRoles.size(); j++) {
					   if(!proxyRoles.get(j).getDefaultName().equals(testRoles.get(j).getDefaultName())) {
						   validateFailed=true;
						   break;
					   }
				   }
			   }


		   }
		   else {
			   validateFailed = true;
		   }
	   } catch(RemoteRuntimeException re) {
		   log.debug("Exception validating ProxyCache:",re);
	   }catch (QueryMultipleDeserializationException e) {
		log.error(e.getMessage(), e);
	} catch (QueryDeserializationException e) {
		log.error(e.getMessage(), e);
	}
	   finally {
	     // Logoff failures are swallowed, so cleanup of the temporary session cannot hide the
	     // validation result.
	     if ( cognosSession != null )
	       try { cognosSession.logoff(); } catch ( Exception e ) { log.debug( "exception trying to log off CrnProxyCache validateStub [" + e.getMessage() + "]" ); }
	   }
	   if(validateFailed) {
		 	removeCrnProxy(aProxy.getCrnSettingsAndCredentials());
		 	return true;
	   }
	   return false;
   }
   /**
    * Returns the evicted proxy, or null when no entry existed for the key; in that case only a
    * warning is logged.
    */
   public CrnProxy removeCrnProxy( CrnSettingsAndCredentials aSettingsAndCredentials ) {
      CrnProxy proxy = (CrnProxy)cache.removeFromCache( aSettingsAndCredentials );

      if( proxy == null )
         log.warn( "was asked to remove CrnProxy I don't know about..." );
      else {
         log.debug( "*** removed proxy for [" + aSettingsAndCredentials + "], logging off and marking as bad..." );
         // Marking it bad makes any holder of this proxy, and any later getCrnProxy call, treat it
         // as unusable.
         proxy.markAsBad();

         // The proxy is logged off only when its credentials allow relogon and the environment
         // asks for eager logout of evicted proxies; otherwise its session is left as is.
         if( aSettingsAndCredentials.getCrnCredentials().isTryRelogon() && RclEnvironment.shouldEagerLogoutEvictedCrnProxies() )
            proxy.logoff();
      }

      return proxy;
   }

   /**
    * Synchronized on the cache instance, so at most one thread creates a proxy at a time, whatever
    * its key.
    */
   private synchronized CrnProxy createNewProxy( CrnSettingsAndCredentials aSettingsAndCredentials ) {

      CrnProxy proxy = (CrnProxy)cache.retrieveFromCache( aSettingsAndCredentials );

      // This second lookup catches a proxy stored by another thread between the unlocked miss in
      // getCrnProxy and acquiring this lock.
      if( proxy != null && !proxy.isBad() )
         log.info( "\n\n\n*** Odd Timing, skipping creation of new proxy since some other thread beat me to it..." );
      else {
         log.debug( "*** creating NEW CrnProxy for [" + aSettingsAndCredentials + "]" );
         proxy = new CrnProxy( aSettingsAndCredentials );
         // Storing under the same key overwrites any bad proxy that was still cached there.
         cache.storeInCache( aSettingsAndCredentials, proxy );
      }

      return proxy;
   }

   public void flush() {
      log.info( "flushing cache..." );

      // Each proxy is handled inside its own try block, so one proxy failing to mark itself bad or
      // to log off does not stop the rest from being processed.
      cache.applyClosure( new Closure() {
         public void execute( Object anObject ) {
            try {
               CrnProxy crnProxy = (CrnProxy)anObject;
               crnProxy.markAsBad();

               if( crnProxy.getCrnCredentials().isTryRelogon() && RclEnvironment.shouldEagerLogoutEvictedCrnProxies() )
                  crnProxy.logoff();
            }
            catch( Exception e ) {  // just in case...  very bad not to do all items in the queue.
               log.error( "while trying to cleanup cached CrnProxy's (non-fatal)", e );
            }
         }
      } );

      // The cache is emptied only after every proxy has been marked bad, so no caller receives a
      // flushed proxy from a later lookup.
      cache.clearCache();
   }

   /**
    * Returns a snapshot array of each cached proxy's key; later cache changes do not alter it, and
    * an empty cache yields an empty array.
    */
   public CrnSettingsAndCredentials[] listContents() {
      final List cachedItems = new ArrayList( 16 );
      cache.applyClosure( new Closure() {
         public void execute( Object aCrnProxy ) {
            cachedItems.add( ( (CrnProxy)aCrnProxy ).getCrnSettingsAndCredentials() );
         }
      } );

      return (CrnSettingsAndCredentials[])cachedItems.toArray( new CrnSettingsAndCredentials[cachedItems.size()] );
   }

   public int getCacheSize() {
      return cache.getSize();
   }

   public static CrnProxyCache getInstance() {
      return instance;
   }

   // =================================================================================================================================
   // Inner Classes
   // =================================================================================================================================

   private static final class CleanupThread extends Thread {
      @Override
      public void run() {
         log.info( "cleaning up sessions" );
         CrnProxyCache.getInstance().flush();
         log.info( "done cleaning sessions" );
      }
   }
}
