package com.zennoza.rcl.core;

import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.core.dao.IReportDao;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;

import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Abstract base class contains simple utilities for updating properties on a domain object.
 * Note: this isn't powerful enough to handle all property mutation logic, but it will do for now.
 */
public abstract class AbstractUpdateCommand extends AbstractCommand {

	public static final Log log = LogFactory.getLog(AbstractUpdateCommand.class);

	/**
	 * Copies every readable property of aModified onto aOriginal through its matching setter, e.g.
	 * getName to setName, isActive to setActive.
	 */
	protected void updateProperties(final Object aOriginal, Object aModified, final Class aClass) {

		Method[] methods = aClass.getMethods();

		for (final Method accesssor : methods) {
			// Only no-argument getters count; a setter must take exactly the getter's return type
			// or the property is skipped.
			if ( (accesssor.getName().startsWith("get") || accesssor.getName().startsWith("is")) && accesssor.getParameterTypes().length == 0) {
				// Properties marked XmlTransient are never copied.
				if (accesssor.isAnnotationPresent(XmlTransient.class)) {
					continue;
				}

				String setterName = accesssor.getName().replaceFirst("(\\Ais|\\Aget)", "set");
				try {
					final Method mutator = aClass.getMethod(setterName, new Class[]{accesssor.getReturnType()});
					Object mutated = accesssor.invoke(aModified);
					log.debug("Found valid bean method for " + mutator.getName());
					updateProperty(aOriginal, mutator, mutated, accesssor);
				} catch (NoSuchMethodException e) {
					// this is normal.  The method set<property> isn't always found.
				} catch (Exception e) {
					// unexpected
					throw new RuntimeException(e);
				}
			}
		}
	}

	protected void updateCollectionOfObjects(final Collection aOriginal, final Collection aModified, Class aSubjectClass) {
		// not implemented.
	}

	/**
	 * Collections are refilled in place rather than replaced through the setter.
	 */
	private void updateProperty(Object aOriginal, Method aMutator, Object aMutated, Method aAccessor) throws IllegalAccessException, InvocationTargetException {
		if (aMutated instanceof Collection) {
			updateCollection(aOriginal, (Collection) aMutated, aAccessor);
		} else {
			aMutator.invoke(aOriginal, aMutated);
		}
	}

	/**
	 * Keeps the original collection instance and swaps its contents for the modified elements.
	 */
	protected void updateCollection(final Object aOriginal, final Collection aMutated, Method aAccessor) throws IllegalAccessException, InvocationTargetException {

		IReportDao dao = (IReportDao) RclAppContext.getAppContext().getBean("reportDao");
		final Session session = dao.getHibernateSession();

		final Collection originalCollection = (Collection)aAccessor.invoke(aOriginal);
			// evict all orignal domain objects from the session cache
		CollectionUtils.forAllDo(originalCollection, new Closure() {
			public void execute(Object aInput) {
				session.evict(aInput);
			}
		});
			// clear all the original domain objects of the collection
		originalCollection.clear();
			// take the modified domain objects and add them to original collection.
		CollectionUtils.forAllDo(aMutated, new Closure() {
			public void execute(Object aInput) {
				originalCollection.add(aInput);
			}
		});
	}
}
