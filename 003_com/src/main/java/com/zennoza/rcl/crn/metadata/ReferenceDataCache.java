/*
 * Lazily loads, caches and hands out package and function metadata, fetched through CrnFacade and
 * keyed by CRN settings, package path and locale. The public getters go through getCacheEntry,
 * which on a miss calls retrieveAndCacheMetaDataFor. That method queries the metadata, builds both
 * metadata objects, notifies each registered load listener in order, and only then stores the
 * pair. The flush methods drop one key or the whole cache, and flushAndReloadAllCurrentlyCached
 * re-fetches every key cached at the time it is called. The cache and the listener list live on
 * the shared instance returned by getInstance.
 */
package com.zennoza.rcl.crn.metadata;

import com.zennoza.ftl.concurrent.ThreadSafeCache;
import com.zennoza.rcl.crn.CrnCredentials;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnSettings;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReferenceDataCache {

	private static final Log log = LogFactory.getLog( ReferenceDataCache.class );

	/**
	 * Created eagerly when the class initialises; the constructor is protected, so subclasses can
	 * still create further instances with their own cache and listener list.
	 */
	private static final ReferenceDataCache instance = new ReferenceDataCache();

	/**
	 * Plain list read by retrieveAndCacheMetaDataFor on every load, so listeners are notified in
	 * registration order.
	 */
	private List<IMetaDataLoadListener> loadListeners = new ArrayList<IMetaDataLoadListener>();

	/**
	 * cache of package and function metadata, keyed by the CRN settings, package path and locale
	 */
	private ThreadSafeCache metaDataCache = new ThreadSafeCache( new HashMap() );

	protected ReferenceDataCache() {
	}

	public static ReferenceDataCache getInstance() {
		return instance;
	}

	/**
	 * add a listener that gets called whenever a package is loaded
	 *
	 * @param aListener
	 */
	public void registerLoadListener( IMetaDataLoadListener aListener ) {
		// Duplicates are detected with the listener's equals; a second registration only logs a
		// warning, so each listener is notified once per load.
		if ( loadListeners.contains( aListener ) ) {
			log.warn( "*** the listener [" + aListener + "] is already registered, ignoring registration request" );
		}
		else {
			log.debug( "adding listener [" + aListener.getClass().getName() + "]" );
			loadListeners.add( aListener );
		}
	}

	public void unRegisterLoadListener( IMetaDataLoadListener listener ) {
		// Removes the first equal listener; an unregistered listener is silently ignored.
		loadListeners.remove( listener );
	}

	public PackageMetaData getPackageMetaData( CrnSettingsAndCredentials aCrnSettingsAndCredentials, String aPackageName ) {
		// The default locale is read at call time, so changing the JVM default locale makes later
		// calls use a different cache key.
		return getPackageMetaData( aCrnSettingsAndCredentials, aPackageName, Locale.getDefault() );
	}

	public PackageMetaData getPackageMetaData( CrnSettingsAndCredentials aCrnSettingsAndCredentials, String aPackageName, Locale aLocale ) {
		// Package and function metadata share one cache entry, so the first getter call for a key
		// loads both, and a later call with the same key to the other getter is a cache hit.
		return getCacheEntry( aCrnSettingsAndCredentials, aPackageName, aLocale ).packageMetaData;
	}

	public FunctionMetaData getFunctionMetaData( CrnSettingsAndCredentials aCrnSettingsAndCredentials, String aPackageName ) {
		return getFunctionMetaData( aCrnSettingsAndCredentials, aPackageName, Locale.getDefault() );
	}

	public FunctionMetaData getFunctionMetaData( CrnSettingsAndCredentials aCrnSettingsAndCredentials, String aPackageName, Locale aLocale ) {
		return getCacheEntry( aCrnSettingsAndCredentials, aPackageName, aLocale ).functionMetaData;
	}

	private CacheEntry getCacheEntry( CrnSettingsAndCredentials aCrnSettingsAndCredentials, String aPackageName, Locale aLocale ) {
		CacheKey cacheKey = new CacheKey( aCrnSettingsAndCredentials, aPackageName, aLocale );
		CacheEntry cacheEntry = ( CacheEntry )metaDataCache.retrieveFromCache( cacheKey );
		// On a miss the loader either stores and returns a new entry or throws; a failed load
		// caches nothing, so the next call for that key retries.
		if ( cacheEntry == null ) {
			cacheEntry = retrieveAndCacheMetaDataFor( cacheKey );
		}
		return cacheEntry;
	}

	public void flushFromCache( CrnSettingsAndCredentials aCrnSettingsAndCredentials, String aPackagePath ) {
		flushFromCache( aCrnSettingsAndCredentials, aPackagePath, Locale.getDefault() );
	}

	public void flushFromCache( CrnSettingsAndCredentials aCrnSettingsAndCredentials, String aPackagePath, Locale aLocale ) {
		CacheKey cacheKey = new CacheKey( aCrnSettingsAndCredentials, aPackagePath, aLocale );
		// A non-null result is taken to mean the key was present; either way the call does not
		// throw for an absent key.
		Object flushed = metaDataCache.removeFromCache( cacheKey );
		if ( flushed != null ) {
			log.info( "flushed [" + aPackagePath + "] from cache" );
		}
		else {
			log.debug( "was asked to flush [" + aPackagePath + "] from the cache, but its not present." );
		}
	}

	public void flush() {
		log.info( "flushing metadata cache" );
		metaDataCache.clearCache();
	}

	public void flushAndReloadAllCurrentlyCached() {
		log.debug( "eagerly re-loading all currently cached packages..." );
		List<CacheKey> allCurrentlyCachedKeys = new ArrayList<CacheKey>( metaDataCache.keySet() ); //make a clone of the collection to prevent concurrent modification errors
		Iterator<CacheKey> itor = allCurrentlyCachedKeys.iterator();
		while ( itor.hasNext() ) {
			CacheKey key = itor.next();
			try {
				// Rebuilds the settings-and-credentials pair from the stored key so the reload
				// connects exactly as the original load did.
				CrnSettingsAndCredentials settingsAndCreds = new CrnSettingsAndCredentials( key.crnSettings, key.crnCredentials );
				log.info( "flushing and reloading package [" + key.packagePath + "] from [" + settingsAndCreds + "]" );
				//flush this package from cache and re-load it and get it back into the cache
				flushFromCache( settingsAndCreds, key.packagePath, key.locale );
				// Because the flush happens first, a failed reload leaves the package out of the
				// cache until some caller requests it again.
				getPackageMetaData( settingsAndCreds, key.packagePath, key.locale );
			}
			catch ( Exception e ) {
				//catch the exception here so it doesnt stop the reload of the other packages
				log.error( "an exception occurred while trying to eagerly re-load the following package [" + key + "], exception was [" + e.getMessage() + "]", e );
			}
		}
	}

	/**
	 * Builds one facade and uses it for both queries, so the package and function metadata for a
	 * key come from the same settings and credentials.
	 */
	private CacheEntry retrieveAndCacheMetaDataFor( CacheKey aCacheKey ) {
		try {
			log.debug( "retrieving package metadata for package [" + aCacheKey + "]" );
			CrnFacade crnFacade = new CrnFacade( aCacheKey.crnSettings, aCacheKey.crnCredentials );
			// The locale is passed as its string form, for example Locale.US becomes "en_US".
			MetaDataFolder metaDataRoot = crnFacade.queryMetaData( aCacheKey.packagePath, "", aCacheKey.locale.toString() );
			PackageMetaData packageMetaData = new PackageMetaData( aCacheKey.crnSettings, aCacheKey.packagePath, metaDataRoot );

			log.debug( "retrieving function metadata for package [" + aCacheKey + "]" );
			FunctionMetaData functionMetaData = FunctionMetaData.loadFromCrn( aCacheKey.packagePath, crnFacade );

			// Listeners run before storing, so an exception from any listener falls into the catch
			// below, leaves the entry uncached and reaches the caller wrapped.
			for ( IMetaDataLoadListener eachListener : loadListeners ) {
				eachListener.newPackageWasLoaded( packageMetaData, functionMetaData );
			}
			CacheEntry cacheEntry = new CacheEntry( packageMetaData, functionMetaData );
			metaDataCache.storeInCache( aCacheKey, cacheEntry );
			return cacheEntry;
		}
		catch ( Exception e ) {
			log.error( "exception occurred [" + e.getMessage() + "]", e );
			// Every failure, checked or not, is rethrown unchecked with the original exception as
			// its cause.
			throw new RuntimeException( e );
		}
	}

	/**
	 * Equality and hashing use the settings, package path and locale; the credentials are kept
	 * only so a reload and toString can use them, so two keys differing only in credentials match
	 * the same entry.
	 */
	private static class CacheKey implements Serializable {
		String packagePath;
		CrnSettings crnSettings;
		CrnCredentials crnCredentials;
		Locale locale;

		public CacheKey( CrnSettingsAndCredentials aCrnSettingsAndCredentials, String aPackagePath, Locale aLocale ) {
			this.crnSettings = aCrnSettingsAndCredentials.getCrnSettings();
			this.crnCredentials = aCrnSettingsAndCredentials.getCrnCredentials();
			this.packagePath = aPackagePath;
			this.locale = aLocale;
		}

		@Override
		public boolean equals( Object anObject ) {
			if ( this == anObject ) {
				return true;
			}
			if ( anObject == null || getClass() != anObject.getClass() ) {
				return false;
			}

			CacheKey cacheKey = ( CacheKey )anObject;

			if ( crnSettings != null ? !crnSettings.equals( cacheKey.crnSettings ) : cacheKey.crnSettings != null ) {
				return false;
			}
			if ( packagePath != null ? !packagePath.equals( cacheKey.packagePath ) : cacheKey.packagePath != null ) {
				return false;
			}
			if ( locale != null ? !locale.equals( cacheKey.locale ) : cacheKey.locale != null ) {
				return false;
			}

			return true;
		}

		@Override
		public int hashCode() {
			// Null fields contribute 0, keeping hashCode consistent with the null-tolerant equals
			// above.
			int result = ( packagePath != null ? packagePath.hashCode() : 0 );
			result = 31 * result + ( crnSettings != null ? crnSettings.hashCode() : 0 );
			result = 31 * result + ( locale != null ? locale.hashCode() : 0 );
			return result;
		}

		public String toString() {
			return "settings [" + crnSettings + "], credentials [" + crnCredentials + "], package [" + packagePath + "], locale [" + locale + "]";
		}
	}

	private static class CacheEntry implements Serializable {
		PackageMetaData packageMetaData;
		FunctionMetaData functionMetaData;

		public CacheEntry( PackageMetaData aPackageMetaData, FunctionMetaData aFunctionMetaData ) {
			this.packageMetaData = aPackageMetaData;
			this.functionMetaData = aFunctionMetaData;
		}
	}

	/**
	 * Called once for each successful load, which includes the reloads done by
	 * flushAndReloadAllCurrentlyCached.
	 */
	public static interface IMetaDataLoadListener {
		public void newPackageWasLoaded( PackageMetaData packageMetaData, FunctionMetaData functionMetaData );
	}
}
