/*
 * Manages persistent users: saving, lookup by logon or id, single and bulk deletion, preference
 * updates, and on-demand creation of a user from CRN credentials. Most public methods wrap their
 * outcome in a UserResult and turn exceptions into a failure with EXCEPTION_OCCURRED instead of
 * throwing; getAllUsers and updateUserPreferences do not. checkAndSaveUser ties the parts
 * together: it looks the user up through getUser, then either builds a new user, resolving or
 * creating its organization and preparing its content folders, or refreshes stale credentials,
 * saving through saveUser in both cases. DAOs and services arrive through setters, and deletion
 * fetches a transaction template bean from the application context.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.base.BaseResult;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.core.UserPreference;
import com.zennoza.rcl.core.dao.IAnonymousReportDao;
import com.zennoza.rcl.core.dao.IContentFolderDao;
import com.zennoza.rcl.core.dao.IDashboardDao;
import com.zennoza.rcl.core.dao.IRclMessageDao;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.customer.IRclCustomerEnvironment;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestFolderDao;
import com.zennoza.rcl.reportservice.dao.IReportInstanceSummaryDao;
import com.zennoza.rcl.scheduler.dao.IScheduleDao;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.Organization;
import com.zennoza.rcl.security.RclUser;
import com.zennoza.rcl.security.dao.IRclUserDao;
import com.zennoza.rcl.service.IContentManagementService;
import com.zennoza.rcl.service.IUserService;
import com.zennoza.rcl.service.results.CreateOrganizationResult;
import com.zennoza.rcl.service.results.UserResult;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

public class UserService implements IUserService
{
  public static final Log log = LogFactory.getLog(UserService.class);
  
  /**
   * One DAO per kind of user-owned data; deleteUser clears each of these by owner id before
   * removing the user row itself.
   */
  private IRclUserDao userDao;
  private IContentFolderDao contentFolderDao;
  private IAnonymousReportDao anonymousReportDao;
  private IReportInstanceSummaryDao reportInstanceSummaryDao;
  private IReportExecutionRequestDao reportExecutionRequestDao;
  private IReportExecutionRequestFolderDao reportExecutionRequestFolderDao;
  private IScheduleDao scheduleDao;
  private IDashboardDao dashboardDao;
  private IRclMessageDao messageDao;
  
  /**
   * Used only while creating a user, for organization lookup and creation and for setting up the
   * user's folders.
   */
  private IContentManagementService contentManagementService;
  private IRclCustomerEnvironment customerEnvironment;
  

  /**
   * A non-null id marks an already persisted user, which is merged; a null id means a new user,
   * which is saved. The result wraps the object passed in, not anything the DAO returns.
   */
  public UserResult saveUser(IRclUser aUser)
  {
    try
    {
      if(aUser.getId() != null)
      {
        userDao.merge(aUser);
      }
      else
      {
        userDao.save(aUser);
      }
      
      return new UserResult(aUser);
    }
    catch(Exception e)
    {
      log.error(e);
      // The failure reason is the exception message, which may be null for some exceptions.
      return new UserResult(e.getMessage(), BaseResult.FailureCode.EXCEPTION_OCCURRED);
    }
  }


  /**
  * Deletes the specified user.  The owned objects and the user itself
  * are each deleted in a new transaction.
  * 
  */
  public UserResult deleteUser(final Long anId)
  {
    try
    {
      TransactionTemplate transactionTemplate = getNewTransactionTemplate();
      // With REQUIRES_NEW, each execute call below suspends any surrounding transaction and
      // commits on its own, so the owned data is committed before the user delete starts and stays
      // deleted if that later step fails.
      transactionTemplate.setPropagationBehavior(TransactionTemplate.PROPAGATION_REQUIRES_NEW);
      transactionTemplate.executeWithoutResult(aStatus ->
      {
          log.debug("deleting all objects with owner of [" + anId + "]");
  
          // An exception from any of these deletes rolls back this whole first transaction and
          // propagates to the catch below, so the user delete is never attempted.
          reportExecutionRequestDao.deleteByOwnerId(anId);
          reportInstanceSummaryDao.deleteByOwnerId(anId);
          anonymousReportDao.deleteByOwnerId(anId);
          scheduleDao.deleteByOwnerId(anId);
          contentFolderDao.deleteByOwnerId(anId);
          reportExecutionRequestFolderDao.deleteByUserId(anId);  
          dashboardDao.deleteByOwnerId(anId);
          messageDao.deleteAllUserMessages(anId);
      });

      transactionTemplate.execute(new TransactionCallback()
      {
        public Object doInTransaction(TransactionStatus aStatus)
        {
          // The user row is removed in a second, separate transaction that uses the same template.
          userDao.delete(anId);
          return null;
        }
      });
      
      
    }
    catch(Exception e)
    {
      log.error("error while trying to delete user", e);
      return new UserResult(e.getMessage(), BaseResult.FailureCode.EXCEPTION_OCCURRED);
    }
      
    // Success carries no user object.
    return new UserResult();
  }

  
  
  private TransactionTemplate getNewTransactionTemplate()
  {
    return (TransactionTemplate)AbstractRclAppContext.getAppContext().getBean("rclTransactionTemplate");
  }


  /**
   * Deletes the users one at a time, and a failure does not stop the rest. For example, if two
   * deletions fail with reasons "a" and "b", the result fails with "a\nb\n". A null reason still
   * adds "null\n", so any failure makes the text non-empty. A null array throws
   * NullPointerException, which is not caught here.
   */
  public UserResult deleteUsers(Long[] aTargetIds)
  {
    String messages = "";
    
    for(int i = 0; i < aTargetIds.length; i++)
    {
      UserResult result = deleteUser(aTargetIds[i]);
      if(result.failed())
      {
        messages += result.getFailureReason() + "\n";
      }
    }
    
    if(messages.equals(""))
    {
      return new UserResult();
    }
    else
    {
      return new UserResult(messages, BaseResult.FailureCode.EXCEPTION_OCCURRED);
    }
  }


  /**
   * A missing logon yields an OBJECT_NOT_FOUND failure rather than an exception; checkAndSaveUser
   * takes any failure here as the cue to create the user.
   */
  public UserResult getUser(String aUserid)
  {
    try
    {
      IRclUser user = userDao.selectByUserLogon(aUserid);
      UserResult result;
      
      if(user == null)
      {
        result = new UserResult("User not found", BaseResult.FailureCode.OBJECT_NOT_FOUND);
      }
      else
      {
        result = new UserResult(user);
      }
      
      return result;
    }
    catch(Exception e)
    {
      // Logged at debug level with the stack trace, unlike the id lookup below, which logs only
      // the message.
      log.debug("Error getting user:" + e.getMessage(), e);
      return new UserResult(e.getMessage(), BaseResult.FailureCode.EXCEPTION_OCCURRED);
    }
  }


  public UserResult getUser(Long anId)
  {
    try
    {
      IRclUser user = userDao.selectById(anId);
      UserResult result;
      
      if(user == null)
      {
        result = new UserResult("User not found", BaseResult.FailureCode.OBJECT_NOT_FOUND);
      }
      else
      {
        result = new UserResult(user);
      }
      
      return result;
    }
    catch(Exception e)
    {
      log.debug("Error getting user:" + e.getMessage());
      return new UserResult(e.getMessage(), BaseResult.FailureCode.EXCEPTION_OCCURRED);
    }
  }


  /**
   * Not wrapped in a UserResult, so any DAO exception reaches the caller directly.
   */
  public List getAllUsers()
  {
    return userDao.selectAll();
  }


  public UserResult checkAndSaveUser(CrnSettingsAndCredentials aSettingsAndCredentials, RclSessionContext aSessionContext)
  {
    // The logon is taken from the username in the CRN credentials.
    return checkAndSaveUser(aSettingsAndCredentials.getCrnCredentials().getUsername(), aSettingsAndCredentials, aSessionContext);
  }

  
  /**
   * Persists the given CrnSettingsAndCredentials for the user.
   * If the user doesn't exist yet, it's created using those settings/credentials.
   * 
   */
  public UserResult checkAndSaveUser(String aUserLogon, CrnSettingsAndCredentials aSettingsAndCredentials, RclSessionContext aSessionContext)
  {
    try
    {
      // A null context is replaced by the customer default before it is used for organization
      // creation and folder setup.
      if(aSessionContext == null)
      {
        aSessionContext= customerEnvironment.getDefaultSessionContext(); 
      }
      UserResult result = getUser(aUserLogon);
      RclUser user = null;
      
      // if the user could not be found, create it...
      if(result.failed() || result.getUser() == null )
      {
        log.debug("RclUser [" + aUserLogon + "] did not exist before now, creating...");
        
        user = new RclUser(aUserLogon, aSettingsAndCredentials.getCrnCredentials());
        // The organization is resolved before the save, so the user is persisted already attached
        // to it.
        Organization organization = getOrganizationForNewUser(user, aSessionContext);
        user.setOrganization(organization);
        user.setPreferences(new UserPreference());
        
        // If the save fails, the method returns before any folders are created.
        UserResult saveResult = saveUser(user);
        if(saveResult.failed())
        {
          return saveResult;
        }

        log.debug("creating area in content management service for user [" + aUserLogon + "]");
        // Folder setup runs only after the user has been saved successfully.
        contentManagementService.initializeFolderStructureForNewUser(user, aSessionContext);
        
        result = new UserResult(user);
      }
      else
      {
        // The cast assumes the DAO returns RclUser; any other IRclUser implementation throws
        // ClassCastException, which the catch below turns into a failure result.
        user = (RclUser)result.getUser();
        // Credentials are rewritten when none are stored or when the stored ones report being out
        // of date against the incoming ones; otherwise nothing is saved.
        if(user.getCrnCredentials() == null || user.getCrnCredentials().isOutOfDate(aSettingsAndCredentials.getCrnCredentials()))
        {  
          log.debug("updating persistent rcl user, as their credentials have changed...");
          user.setCrnCredentials(aSettingsAndCredentials.getCrnCredentials());
          UserResult saveResult = saveUser(user);
          if(saveResult.failed())
          {
            return saveResult;
          }
        }
      }
      
      // In the existing-user branch this is the original lookup result, which wraps the same user
      // object that now holds any updated credentials.
      return result;
    }
    catch(Exception e)
    {
      log.debug("Error getting user:" + e.getMessage());
      return new UserResult(e.getMessage(), BaseResult.FailureCode.EXCEPTION_OCCURRED);
    }
  }


  /**
   * The customer environment maps the user to an organization, and only its name is used to find
   * the persisted copy. If none exists, one is created from the default organization template and
   * the created one is returned.
   */
  private Organization getOrganizationForNewUser(IRclUser aUser, RclSessionContext aRclSessionContext)
  {
    Organization mappedOrganization = customerEnvironment.getOrganizationForNewUser(aUser);
    
    Organization persistentOrganization = contentManagementService.getOrganization(mappedOrganization.getName());
    if(persistentOrganization == null)
    {
      log.debug("creating new organization [" + mappedOrganization.getName() + "], since it didn't already exist...");
      CreateOrganizationResult createResult = contentManagementService.createNewOrganization(mappedOrganization, RclEnvironment.getDefaultOrganizationTemplate(), aRclSessionContext);
      persistentOrganization = createResult.getOrganization();
    }
    
    return persistentOrganization;
  }
  
  
  /**
   * No UserResult and no catch: an unknown id makes user null, and the log line then throws
   * NullPointerException to the caller.
   */
  public void updateUserPreferences(Long aUserId, UserPreference aPrefs)
  {
    IRclUser user = userDao.selectById(aUserId);
    log.debug("updating user [" + user.getLogon() + "]'s preferences");
    
    user.setPreferences(aPrefs);
  }


  public IRclUserDao getUserDao()
  {
    return userDao;
  }


  public void setUserDao(IRclUserDao aUserDao)
  {
    userDao = aUserDao;
  }


  public IContentFolderDao getContentFolderDao()
  {
    return contentFolderDao;
  }


  public void setContentFolderDao(IContentFolderDao aContentFolderDao)
  {
    contentFolderDao = aContentFolderDao;
  }


  public IAnonymousReportDao getAnonymousReportDao()
  {
    return anonymousReportDao;
  }


  public void setAnonymousReportDao(IAnonymousReportDao aAnonymousReportDao)
  {
    anonymousReportDao = aAnonymousReportDao;
  }


  public IReportInstanceSummaryDao getReportInstanceSummaryDao()
  {
    return reportInstanceSummaryDao;
  }


  public void setReportInstanceSummaryDao(IReportInstanceSummaryDao aReportInstanceSummaryDao)
  {
    reportInstanceSummaryDao = aReportInstanceSummaryDao;
  }


  public IReportExecutionRequestDao getReportExecutionRequestDao()
  {
    return reportExecutionRequestDao;
  }


  public void setReportExecutionRequestDao(IReportExecutionRequestDao aReportExecutionRequestDao)
  {
    reportExecutionRequestDao = aReportExecutionRequestDao;
  }


  public IReportExecutionRequestFolderDao getReportExecutionRequestFolderDao()
  {
    return reportExecutionRequestFolderDao;
  }


  public void setReportExecutionRequestFolderDao(IReportExecutionRequestFolderDao aReportExecutionRequestFolderDao)
  {
    reportExecutionRequestFolderDao = aReportExecutionRequestFolderDao;
  }


  public IScheduleDao getScheduleDao()
  {
    return scheduleDao;
  }


  public void setScheduleDao(IScheduleDao aScheduleDao)
  {
    scheduleDao = aScheduleDao;
  }


  public IDashboardDao getDashboardDao()
  {
    return dashboardDao;
  }


  public void setDashboardDao(IDashboardDao aDashboardDao)
  {
    dashboardDao = aDashboardDao;
  }


  public IRclMessageDao getMessageDao()
  {
    return messageDao;
  }


  public void setMessageDao(IRclMessageDao aMessageDao)
  {
    messageDao = aMessageDao;
  }


  public IContentManagementService getContentManagementService()
  {
    return contentManagementService;
  }


  public void setContentManagementService(IContentManagementService aContentManagementService)
  {
    contentManagementService = aContentManagementService;
  }


  public IRclCustomerEnvironment getCustomerEnvironment()
  {
    return customerEnvironment;
  }


  /**
   * Must be set before checkAndSaveUser runs, because it supplies both the default session context
   * and the organization mapping for new users.
   */
  public void setCustomerEnvironment(IRclCustomerEnvironment aCustomerEnvironment)
  {
    customerEnvironment = aCustomerEnvironment;
  }

}
