package com.zennoza.rcl;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Message listener that has access to the RCL Hibernate session factory.
 */
@Component()
abstract public class HibernateSessionAwareMessageListener implements MessageListener  {
    public static final Log log = LogFactory.getLog(HibernateSessionAwareMessageListener.class);
    private SessionFactory sessionFactory;
    public HibernateSessionAwareMessageListener() {}

    public SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    /**
     * Setter injection with the bean named rclSessionFactory. getSessionFactory returns null until
     * Spring calls this.
     */
    @Autowired
    @Qualifier("rclSessionFactory")
    public void setSessionFactory(SessionFactory aSessionFactory) {
        sessionFactory = aSessionFactory;
    }

    /**
     * Delegates to {@link #doMessage(javax.jms.Message)}; a JMSException is logged and rethrown
     * wrapped in a RuntimeException.
     */
    public void onMessage(Message aMessage) {
        try {
            doMessage(aMessage);
        } catch (JMSException e) {
            log.error(e);
            // onMessage cannot throw checked exceptions, so the JMSException is wrapped and passed
            // to the listener container. Runtime exceptions from doMessage pass through unlogged.
            throw new RuntimeException(e);
        }
    }

    /**
     * @param aMessage should never be used or referenced outside the context of the execution of this method.
     */
    abstract public void doMessage(final Message aMessage) throws JMSException;

}
