/*
 * Strips lazy-loading proxies from a CXF outbound message before the databinding step writes it
 * out. handleMessage takes the message's contents list, and export walks each reachable object
 * graph depth-first: mapped entities go through exportHibernate, collections and map values are
 * iterated, and any other object is explored through its public getters in getInvoker. A single
 * set created per message records visited objects, so shared references and cycles are walked
 * once. Within mapped entities, properties that Hibernate has not yet loaded are overwritten with
 * null, so the serializer only sees data already in memory.
 */
package com.zennoza.rcl;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.cxf.interceptor.AbstractOutDatabindingInterceptor;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.message.MessageContentsList;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;
import org.hibernate.Hibernate;
import org.hibernate.SessionFactory;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.proxy.HibernateProxy;
import org.hibernate.type.Type;

/**
 * Removes all hibernate proxies via a wholesale marshalling operation.
 */
public class HibernateExportInterceptor extends AbstractPhaseInterceptor<Message>
{

    /**
     * For obtaining hibernate metadata.
     */
    private SessionFactory sessionFactory;

    /**
     * Standard getter.
     * @return as named
     */
    public SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    /**
     * Standard setter.
     * @param aSessionFactory as named
     */
    public void setSessionFactory(SessionFactory aSessionFactory) {
        this.sessionFactory = aSessionFactory;
    }
    
    /**
     * Logger.
     */
    public final static Log log = LogFactory.getLog(HibernateExportInterceptor.class);

    /**
     * Default constructor.
     */
    public HibernateExportInterceptor()
    {
        // Registering for the marshal phase ahead of the outbound databinding interceptor means
        // the object graph is already pruned by the time it is serialized.
        super(Phase.MARSHAL);
        getBefore().add(AbstractOutDatabindingInterceptor.class.getName()); //this interceptor runs before the databinding interceptor
    }

    @SuppressWarnings("unchecked")
    public void handleMessage(Message aMessage) throws Fault
    {
        // The contents list holds the operation's outbound objects; a fresh visited set for each
        // message means no state carries over between messages.
        MessageContentsList objs = MessageContentsList.getContentsList(aMessage);
        Set processed = new HashSet();
        exportCollection(objs, processed);
    }

    /**
     * Null elements are skipped; each other element goes to export with the shared visited set.
     */
    private void exportCollection(Collection aObjs, Set aProcessed)
    {
        for (Object o : aObjs) {
            if (o == null) {
                continue;
            }
            export(o, aProcessed);
        }
    }

    private void export(Object aOutboundObject, Set aProcessed)
    {
        // The visited set relies on equals and hashCode, so two distinct but equal objects count
        // as one and only the first is walked; the reference as received, a proxy if it was one,
        // is what gets recorded.
        if (aOutboundObject != null && (!aProcessed.contains(aOutboundObject))) {
            aProcessed.add(aOutboundObject);
            if (aOutboundObject instanceof HibernateProxy) {
                // A proxy is replaced by its real instance so that the class lookup below sees the
                // entity class rather than the generated proxy subclass; getImplementation
                // initializes the proxy if it is not yet loaded.
                aOutboundObject = ((HibernateProxy) aOutboundObject).getHibernateLazyInitializer().getImplementation();
            }
            Class clazz = aOutboundObject.getClass();
            // Persisters are keyed by entity name and looked up here with the class name;
            // sessionFactory must already be set and must be a SessionFactoryImplementor, or this
            // line throws.
            EntityPersister persister = ((SessionFactoryImplementor) sessionFactory).getMetamodel().entityPersisters().get(clazz.getName());
            ClassMetadata hibernateMetadata = persister != null ? persister.getClassMetadata() : null;

            // A mapped entity is handled as an entity even if it also implements Collection or
            // Map; for maps only the values are walked, and the keys are left as they are.
            if (hibernateMetadata != null) {
               exportHibernate(aOutboundObject, aProcessed);
            }
            else if (aOutboundObject instanceof Collection) {
                exportCollection((Collection) aOutboundObject, aProcessed);
            }
            else if (aOutboundObject instanceof Map) {
                Map map = (Map) aOutboundObject;
                exportCollection(map.values(), aProcessed);
            }
            else {
                getInvoker(clazz, aOutboundObject, aProcessed);
            }
        }
    }

    //true if the getter is annotated with XmlTransient
    private boolean isTransient(Method m)
    {
        // Only annotations declared directly on this method count, so XmlTransient on an
        // overridden superclass getter is not seen here.
        Annotation[] annotations = m.getDeclaredAnnotations();
        for (Annotation annotation : annotations) {
            if (annotation.annotationType().equals(XmlTransient.class)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks every public no-argument getter, inherited ones included, and exports what it returns.
     * getContent, getters returning a Class, getters marked XmlTransient and static getters are skipped. A getter that fails
     * is logged, and the walk goes on with the next one.
     */
    private void getInvoker(Class aClazz, Object aOutboundObject, Set aProcessed)
    {
        Method[] methods = aClazz.getMethods();
        for (Method m : methods) {
            // For example, on a class with getId(), getClass(), getContent() and getItem(int),
            // only getId passes: getClass returns Class, getContent is excluded by name and
            // getItem takes an argument.
            if (m.getName().startsWith("get") && m.getGenericParameterTypes().length == 0 && (!m.getName().equals("getContent")) && m.getReturnType() != Class.class &&
                    !isTransient(m))
            {
                Object ret = null;
                try {
                    int modifiers = m.getModifiers();
                    // Static getters pass the filter above but are never invoked.
                    if (!Modifier.isStatic(modifiers)) {
                        ret = m.invoke(aOutboundObject);
                        export(ret, aProcessed);
                    }
                }
                catch (IllegalAccessException e) {
                    // Each failure is logged at warn level with the class, method, exception and
                    // its cause, and the loop moves on to the next getter; an exception thrown
                    // inside the getter arrives as the cause of the InvocationTargetException.
                    log.warn("Class: " + aClazz + " Method: " + m);
                    log.warn(e);
                    log.warn(e.getCause());
                }
                catch (InvocationTargetException e) {
                    log.warn("Class: " + aClazz + " Method: " + m);
                    log.warn(e);
                    log.warn(e.getCause());
                }
            }
        }
    }

    private void exportHibernate(Object aOutboundObject, Set aProcessed)
    {
        // Metadata is fetched again by class; if there is none, the entity is left untouched.
        ClassMetadata hibernateMetadata = sessionFactory.getClassMetadata(aOutboundObject.getClass());
        if (hibernateMetadata != null) {
            String[] propertyNames = hibernateMetadata.getPropertyNames();
            for (int i = 0; i < propertyNames.length; i++) {
                Object value = hibernateMetadata.getPropertyValue(aOutboundObject, propertyNames[i]);
                // An unloaded association or collection is written back as null on the entity
                // itself, so the serializer cannot trigger a lazy load; this changes the outbound
                // object in place.
                if (!Hibernate.isInitialized(value)) {
                    hibernateMetadata.setPropertyValue(aOutboundObject, propertyNames[i], null);
                    log.debug("setting value to null for " + hibernateMetadata.getEntityName() + " with id " +
                        hibernateMetadata.getIdentifier(aOutboundObject) + " for property " + propertyNames[i]);
                }
                else if (value != null) {
                    // Loaded, non-null values are recursed into; the property type is read only
                    // for the debug message.
                    Type type = hibernateMetadata.getPropertyType(propertyNames[i]);
                    log.debug("exporting " + value + " of type " + type.getReturnedClass() + " for property " + propertyNames[i]);
                    export(value, aProcessed);
                }
            }
        }
    }
}
