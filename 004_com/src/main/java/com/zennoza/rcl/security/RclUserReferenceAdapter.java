/*
 * Lets JAXB write a user as its logon string, and rebuild it on read by looking the logon up
 * through the "userDao" bean.
 */
package com.zennoza.rcl.security;

import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.security.dao.IRclUserDao;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class RclUserReferenceAdapter extends XmlAdapter<String, IRclUser> {
    @Override
    public IRclUser unmarshal(String aLogon) throws Exception {
        // The DAO is looked up on every unmarshal call, so the Spring context must be running
        // while XML is read.
        IRclUserDao dao = (IRclUserDao) RclAppContext.getAppContext().getBean(IRclUserDao.BEAN_NAME);
        return dao.selectByUserLogon(aLogon);
    }

    @Override
    public String marshal(IRclUser aRclUser) throws Exception {
        return aRclUser.getLogon();
    }

}
