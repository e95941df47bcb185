/*
 * Base class for the web service implementations. It holds a user DAO supplied through its setter,
 * and it finds the caller's user record from the principal name in the security context of the CXF
 * message being processed.
 */
package com.zennoza.rcl.ws;

import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.dao.IRclUserDao;

import javax.annotation.Resource;
import javax.xml.ws.WebServiceContext;

import org.apache.cxf.message.Message;
import org.apache.cxf.phase.PhaseInterceptorChain;
import org.apache.cxf.security.SecurityContext;

public abstract class AbstractWebService
{
    @Resource 
    private WebServiceContext wsContext;
    
    IRclUserDao userDao;
    
    public IRclUserDao getUserDao() 
    {
        return userDao;
    }

    public void setUserDao(IRclUserDao aUserDao) 
    {
        userDao = aUserDao;
    }

    protected IRclUser getUserFromHeader()
    {
    	// The current message is bound to the thread handling the request, so this works only
    	// while a request is in progress.
    	Message message = PhaseInterceptorChain.getCurrentMessage();
		
		SecurityContext context = message.get(SecurityContext.class);
		String userName = context.getUserPrincipal().getName();
		return userDao.selectByUserLogon(userName);
    }
}
