/*
 * Runs the configured startup services when the container calls init, and serves no requests of
 * its own. init reads the config and schema resource paths from init parameters, falls back to the
 * defaults, and hands off to executeStartupSvcs. If an applicationContext implicit parameter is
 * present, that method binds a Hibernate session to the current thread. It then builds a
 * StartupSvcManager from the resource streams, the class loader and the implicit parameters,
 * updates password encryption through a configuration bean, and starts all services. Failures are
 * logged rather than thrown, so init returns normally, and any bound session is unbound and closed
 * in finally.
 */
package com.zennoza.ftl.startup.web;

import com.zennoza.ftl.startup.model.MultipleSvcsFailedException;
import com.zennoza.ftl.startup.model.StartupSvcManager;
import com.zennoza.ftl.util.DefaultUsesDynamicClassLoading;
import com.zennoza.ftl.util.UsesDynamicClassLoading;
import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.crn.config.ICognosConfigurationService;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.FlushMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.orm.hibernate5.SessionHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * All Startup Services will be activated when this servlet is initialized
 */
public abstract class StartupServiceServlet extends HttpServlet 
implements UsesDynamicClassLoading
{
   private static final Log log = LogFactory.getLog(StartupServiceServlet.class);

   /**
    * Resource path inside the servlet context, used when the CONFIG_PATH init parameter is missing
    * or empty.
    */
   public static final String DEFAULT_CONFIG_PATH = 
      "/startup/StartupServices.xml";

   /**
    * Resource path used when the SCHEMA_PATH init parameter is missing or empty.
    */
   public static final String DEFAULT_SCHEMA_PATH = 
      "/startup/StartupServices.xsd";

   public static final String INIT_PARAM_SLEEP_TIME = "SLEEP_TIME";
   public static final String INIT_PARAM_CONFIG_PATH = "CONFIG_PATH";
   public static final String INIT_PARAM_SCHEMA_PATH = "SCHEMA_PATH";

   /**
    * Assigned on each executeStartupSvcs run. It stays null if init returned early through the
    * one-time guard, or if building the manager threw first.
    */
   protected StartupSvcManager startupServiceManager;
   protected String configFilePath;
   protected String schemaFilePath;
   /**
    * Name-to-value map handed to the startup services through the manager. init adds
    * servletContext, addImplicitParameter adds other entries, and executeStartupSvcs reads
    * applicationContext from it to decide whether to bind a session.
    */
   private Map implicitParameters = new HashMap();
   /**
    * Holds the class loader given to the manager; the two class-loader accessors at the end
    * delegate to it.
    */
   private UsesDynamicClassLoading usesDynamicClassLoading = 
      new DefaultUsesDynamicClassLoading();
   
   // guards against running the startup services again if the servlet is re-instantiated
   private static boolean hasInitializedOnce = false;

   /**
    * Claims the one-time flag under the class lock, so only the first instance to get here runs
    * the services. A later instance returns before touching any state, which leaves its
    * configFilePath, schemaFilePath and startupServiceManager null.
    */
   public void init() throws ServletException
   {
      synchronized(StartupServiceServlet.class)
      {
         if(hasInitializedOnce)
         {
            log.info("startup servlet must've been re-loaded, skipping re-execution " +
               "of startup services since they should have already been executed...");
            
            return;
         }
         
         log.debug("initializing servlet...");
         // The flag is set before the lock is released and before any service runs, so a run that
         // later fails is not retried by a reloaded servlet.
         hasInitializedOnce = true;
      }
      
      // Put after any earlier addImplicitParameter calls, so it replaces an entry already stored
      // under servletContext.
      implicitParameters.put("servletContext", super.getServletContext());

      configFilePath = 
         getServletConfig().getInitParameter(INIT_PARAM_CONFIG_PATH);
      
      // Empty values fall back as well as missing ones; for example, CONFIG_PATH set to "" gives
      // /startup/StartupServices.xml.
      if(configFilePath == null || configFilePath.length() == 0)
      {
         configFilePath = DEFAULT_CONFIG_PATH;
      }

      schemaFilePath = getServletConfig().getInitParameter(INIT_PARAM_SCHEMA_PATH);
      
      if(schemaFilePath == null || schemaFilePath.length() == 0)
      {
         schemaFilePath = DEFAULT_SCHEMA_PATH;
      }

      executeStartupSvcs();
      
      log.debug("init servlet is done...");
   }
   
   /**
    * Adds a variable that is implicitly available to each startup service.
    * 
    * @param aParamName
    * @param aParamValue
    */
   public void addImplicitParameter(String aParamName, Object aParamValue)
   {
      log.debug("adding implicit parameter [" + aParamName + "] = [" + aParamValue + "]");
      // A repeated name replaces the earlier value. Only entries present before init builds the
      // manager are in the map at that point.
      implicitParameters.put(aParamName, aParamValue);
   }

   /**
    * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
    */
   public void doGet(HttpServletRequest aRequest, HttpServletResponse aResponse)
   throws ServletException, IOException
   {
   }

   /**
    * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
    */
   public void doPost(HttpServletRequest aRequest, HttpServletResponse aResponse)
   throws ServletException, IOException
   {
      // POST gets the same handling as GET, so neither method writes a response body.
      doGet(aRequest, aResponse);
   }

   /**
    * calls the startAllServices method on the startup service manager
    */
   protected void executeStartupSvcs()
   {
      // Stays null unless a session is bound; the finally block relies on that null to decide
      // whether anything needs unbinding.
      SessionFactory sessionFactory = null;
      
      try
      {
         ApplicationContext appContext = 
            (ApplicationContext) implicitParameters.get("applicationContext");
         
         // Without an applicationContext implicit parameter, the services run with no Hibernate
         // session bound to the thread.
         if(appContext != null)
         {
            log.debug("setting up hibernate session for the startup services");
            
            // bind a hibernate session to the startup services
            sessionFactory = 
               (SessionFactory) appContext.getBean("rclSessionFactory");
            
            Session session = sessionFactory.openSession();
            // COMMIT flush mode holds pending changes until a transaction commits, instead of
            // flushing before queries.
            session.setFlushMode(FlushMode.COMMIT);
            // Binding the holder under the factory as key lets Spring-managed data access on this
            // thread reuse this session while the services start.
            TransactionSynchronizationManager.bindResource(sessionFactory, 
                                                           new SessionHolder(session));
         }
         
         log.info("\n\n\n" +
                  "   ---------------------------------------------------------------------------\n" +
                  "\n" +
                  "                       Initializing Startup Services\n" +
                  "\n" +
                  "   ---------------------------------------------------------------------------\n" +
                  "\n\n\n");

         // getResourceAsStream returns null for a path that is not found, and that null is passed
         // to the manager as it is.
         InputStream inStream =
            getServletContext().getResourceAsStream(configFilePath);
         
         InputStream schemaStream =
            getServletContext().getResourceAsStream(schemaFilePath);
         
         log.debug("instream = [" + inStream + "], schemaStream = [" + schemaStream + "]");
         
         startupServiceManager = new StartupSvcManager(inStream, 
                                                       DEFAULT_SCHEMA_PATH,
                                                       schemaStream,
                                                       getClassLoaderForStartupServices(),
                                                       implicitParameters);
         
         // initialize a value to encrypt the passwords
         ICognosConfigurationService cognosConfigService = 
            (ICognosConfigurationService)
               AbstractRclAppContext.getAppContext().getBean("cognosConfigurationService");
         
         // Runs before startAllServices; if this lookup or call throws, no service is started and
         // the general handler below logs it.
         cognosConfigService.updatePasswordEncryption();
         
         startupServiceManager.startAllServices();
      }
      catch(MultipleSvcsFailedException ex)
      {
         log.error("*** EXCEPTION - multiple exceptions were thrown " +
            "from the StartupSvcManager");
         
         // Each wrapped exception is logged on its own with its stack trace, so one failing
         // service does not hide the others.
         Iterator itor = ex.getExceptionList().iterator();
         Exception exItem = null;
         
         while(itor.hasNext())
         {
            exItem = (Exception)itor.next();
            
            log.error("Part of a Multi-Exception during StartupServices [" + 
               exItem.getMessage() + "]", exItem);
         }
      }
      catch(IOException ex)
      {
         // Caught before the general Exception handler so that read failures name the
         // configuration path.
         log.fatal("Failed to read [" + configFilePath + "], [" + ex.getMessage() + "]", ex);
      }
      catch(Exception ex)
      {
         // Any other failure is logged and swallowed; init still returns normally, so the
         // container does not see a failed initialization.
         log.fatal("exception during startup services [" + ex.getMessage() + "]", ex);
      }
      finally
      {
         try
         {
            // Unbinding returns the holder bound above, and closing its session releases it;
            // errors here are logged so they do not escape init.
            if(sessionFactory != null)
            {
               SessionHolder holder = 
                  (SessionHolder) TransactionSynchronizationManager.unbindResource(sessionFactory);
               holder.getSession().close();
            }
         }
         catch(Exception ex)
         {
            log.error("exception occurred [" + ex.getMessage() + "]", ex);
         }
      }

      // output an indication that the startup services are completed initializing
      log.info("\n\n\n" +
               "   ---------------------------------------------------------------------------\n" +
               "\n" +
               "                 All StartupServices Have Completed Initialization\n" +
               "\n" +
               "   ---------------------------------------------------------------------------\n" +
               "\n\n\n");
   }

   public void setClassLoaderForStartupServices(ClassLoader aClassLoader)
   {
      // Must be called before init to affect the class loader passed to the manager.
      usesDynamicClassLoading.setClassLoaderForStartupServices(aClassLoader);
   }

   public ClassLoader getClassLoaderForStartupServices()
   {
      return usesDynamicClassLoading.getClassLoaderForStartupServices();
   }
}
