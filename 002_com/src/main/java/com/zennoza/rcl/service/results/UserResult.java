package com.zennoza.rcl.service.results;

import com.zennoza.rcl.base.BaseResult;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.RclUser;

import javax.xml.bind.annotation.XmlElement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserResult extends BaseResult
{
    public static final Log log = LogFactory.getLog(UserResult.class);

    private IRclUser user;

    public UserResult(String aFailureReason, int aFailureReasonCode) {
        super(aFailureReason, aFailureReasonCode);
    }

    public UserResult(IRclUser aUser) {
        this.user = aUser;
    }

    /**
     * JAXB needs a no-argument constructor to create the object when unmarshalling.
     */
    public UserResult() {}

    public UserResult(Throwable anException, String aFailureReason) {
      super(anException, aFailureReason);
    }

    public UserResult(Throwable anException) {
      super(anException);
    }

    /**
     * We need to supply specific class to XmlElement annotation because
     * JAXBContext will attempt to create instance of user's interface
     * otherwise, and will fail to do so because it's not a JavaBean.
     */
    @XmlElement(type = RclUser.class)
    public IRclUser getUser() {return user;}

    /**
     * Paired with getUser so JAXB treats user as a read-write property. The failure constructors
     * leave user null.
     */
    public void setUser(IRclUser aUser) {user = aUser;}
}
