/*
 * Hooks into Hibernate session events to keep audit data current. When a dirty entity is flushed
 * or an entity is deleted, it records an audit event for entities that track changes that way,
 * unless the environment switch disables this. On a dirty flush it also writes the current time
 * and the current thread's user into the last-updated fields of entities that support auditing.
 * The other hooks only log at debug level and leave state unchanged.
 */
package com.zennoza.rcl.base.hibernate;

import com.zennoza.rcl.RclConstants;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.admin.AuditEventsHelper;
import com.zennoza.rcl.base.IAuditSupport;
import com.zennoza.rcl.base.IChangesTrackedByAuditEvents;
import com.zennoza.rcl.base.IOptimisticConcurrencySupport;
import com.zennoza.rcl.security.RclAuthentication;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.EmptyInterceptor;
import org.hibernate.type.Type;

public class AuditInterceptor extends EmptyInterceptor {
	private static final Log log = LogFactory.getLog(AuditInterceptor.class);

	/**
	 * aCurrentState runs parallel to aPropertyNames, and Hibernate persists whatever this method
	 * leaves in that array. Returning true tells Hibernate that the array was changed.
	 */
	public boolean onFlushDirty(Object anEntity, Serializable anId, Object[] aCurrentState,
			                    Object[] aPreviousState, String[] aPropertyNames, Type[] aTypes) {

		// The cast is kept only so the debug message can show the entity's version.
		IOptimisticConcurrencySupport optimisticConcurrencySupport = (anEntity instanceof IOptimisticConcurrencySupport) ? (IOptimisticConcurrencySupport) anEntity : null;

		if (log.isDebugEnabled()) {
			log.debug(
					(optimisticConcurrencySupport != null) ? "onFlushDirty: [" + anEntity.getClass().getName() + "], id [" + anId + "], current version = [" + optimisticConcurrencySupport.getVersion() + "]" :
														     "onFlushDirty: [" + anEntity.getClass().getName() + "], id [" + anId + "]");
		}

		if (anEntity instanceof IChangesTrackedByAuditEvents && !RclEnvironment.isAuditInterceptorDisabled()) {
			// audit event modifier: 1 = created (no id yet), 2 = updated
			final int modifier = (anId == null) ? RclConstants.AuditEventModifier.create : RclConstants.AuditEventModifier.update;
			// The audit event is created before the last-updated fields are stamped below.
			AuditEventsHelper.createObjectChangedAuditEvent((IChangesTrackedByAuditEvents) anEntity, modifier);
		}

		boolean modified = false;
		if (anEntity instanceof IAuditSupport) {

			// stamp the lastUpdatedOn and lastUpdatedBy properties with the
			// current time and the current thread's user, overriding any values
			// that were set on the entity
			int fieldUpdateCount = 0;
			// fieldUpdateCount stops the scan once both fields are set. For example, with
			// properties [name, lastUpdatedOn, lastUpdatedBy, notes], indexes 1 and 2 are stamped,
			// the count reaches 2, and notes is never examined. A component holding both fields
			// sets the count straight to 2.
			for (int i = 0; i < aPropertyNames.length; i++) {
				if ("lastUpdatedOn".equals(aPropertyNames[i])) {
					fieldUpdateCount++;
					aCurrentState[i] = new Timestamp(System.currentTimeMillis());
				} else if ("lastUpdatedBy".equals(aPropertyNames[i])) {
					fieldUpdateCount++;
					aCurrentState[i] = RclAuthentication.getCurrentThreadUsername();
				} else if (aCurrentState[i] instanceof IAuditSupport) {
					// both properties are mapped inside the auditSupport component
					fieldUpdateCount = 2;
					((IAuditSupport) aCurrentState[i]).setLastUpdatedOn(new Timestamp(System.currentTimeMillis()));
					((IAuditSupport) aCurrentState[i]).setLastUpdatedBy(RclAuthentication.getCurrentThreadUsername());
				}
				if (fieldUpdateCount == 2) {
					break;
				}
			}
			// This is set for every IAuditSupport entity, even when no matching property was
			// found.
			modified = true;
		}
		return modified;
	}

	public void postFlush(Iterator entities) {
		if (log.isDebugEnabled()) {
			log.debug("### post hibernate session flush");
		}
	}

	/**
	 * Returning false means the loaded state is left as read.
	 */
	public boolean onLoad(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
		if (log.isDebugEnabled()) {
			log.debug("-L- onLoad, [" + entity.getClass().getName() + "], id [" + id + "]");
		}
		return false;
	}

	/**
	 * Returning false leaves the insert state untouched, so this interceptor does not stamp audit
	 * fields when an entity is first saved.
	 */
	public boolean onSave(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
		if (log.isDebugEnabled()) {
			log.debug("-S- onSave, [" + entity.getClass().getName() + "], id [" + id + "]");
		}
		return false;
	}

	/**
	 * No state is changed here; besides debug logging, the only effect is the delete audit event
	 * below.
	 */
	public void onDelete(Object anEntity, Serializable anId, Object[] aState, String[] aPropertyNames, Type[] aTypes) {
		if (log.isDebugEnabled()) {
			if (anEntity instanceof IOptimisticConcurrencySupport) {
				log.debug(
						"-D- onDelete, [" + anEntity.getClass().getName() + "], id [" + anId + "], current version = [" + ((IOptimisticConcurrencySupport) anEntity).getVersion() + "]");
			} else {
				log.debug("-D- onDelete, [" + anEntity.getClass().getName() + "], id [" + anId + "]");
			}
		}
		// create the audit event object from the single model object (modifier 3 = deleted)
		if (anEntity instanceof IChangesTrackedByAuditEvents && !RclEnvironment.isAuditInterceptorDisabled()) {
			AuditEventsHelper.createObjectChangedAuditEvent((IChangesTrackedByAuditEvents) anEntity, RclConstants.AuditEventModifier.delete);
		}
	}

}
