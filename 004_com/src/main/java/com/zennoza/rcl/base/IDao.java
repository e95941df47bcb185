package com.zennoza.rcl.base;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

import org.hibernate.Session;

/**
 * Data access operations backed by Hibernate. Most signatures use raw collections, so the element
 * types are not checked at compile time.
 */
public interface IDao {

    List selectAll();

    /**
     * Takes Serializable ids, while the logical-delete methods below take Long ids.
     */
    void bulkDelete(Serializable[] aIds);

    void delete(Serializable aId);

    void delete(Serializable[] aIds);

    void saveOrUpdateAll(Collection aCollection);

    void saveOrUpdate(Object aObject);

    void save(Object aObject);

    void saveAll(Collection aCollection);

    void saveAll(Object[] aObjects);

    void update(Object aObject);

    void updateAll(Collection aCollection);

    Object merge(Object aObject);

    void flush();

    /**
     * Exposes the underlying Hibernate Session to callers.
     */
    Session getHibernateSession();

    /**
     * The count is returned as an int.
     */
    int getCount();

    /**
     * The three overloads accept the same ids as a Serializable array, a primitive long array or a
     * collection. Each returns a mutable StringBuffer.
     */
    StringBuffer createInClause(Serializable[] someIds);

    StringBuffer createInClause(long[] someIds);

    StringBuffer createInClause(Collection someIds);

    /**
     * Marks the specified objects as deleted.
     * 
     * @param someIds
     *            ids of objects to delete.
     * @throws UnsupportedOperationException
     *             if underlying objects do not support logical deletion.
     */
    void markAsDeleted(final Long[] someIds) throws UnsupportedOperationException;

    /**
     * Marks the specified objects as deleted by the given user at the given
     * time.
     * 
     * @param someIds
     *            ids of objects to delete.
     * @param aUserId
     *            user who deleted this object.
     * @param aDeletedOn
     *            date/time at which this object was deleted.
     * @throws UnsupportedOperationException
     *             if underlying objects do not support logical deletion.
     * @throws IllegalArgumentException
     *             if the arguments are invalid.
     */
    void markAsDeleted(final Long[] someIds, final String aUserId, final Timestamp aDeletedOn)
            throws UnsupportedOperationException, IllegalArgumentException;

    /**
     * Undoes a logical delete operation.
     * 
     * @param someIds
     *            ids of objects to undelete.
     * @throws UnsupportedOperationException
     *             if underlying objects do not support logical deletion.
     */
    void undelete(final Long[] someIds) throws UnsupportedOperationException;

    /**
     * Undoes a logical delete operation by the given user at the given time.
     * 
     * @param someIds
     *            ids of objects to undelete.
     * @param aUpdatedBy
     *            user who un-deleted this object.
     * @param aUpdatedOn
     *            date/time at which this object was un-deleted.
     * @throws UnsupportedOperationException
     *             if underlying objects do not support logical deletion.
     * @throws IllegalArgumentException
     *             if the arguments are invalid.
     */
    void undelete(final Long[] someIds, final String aUpdatedBy, final Timestamp aUpdatedOn)
            throws UnsupportedOperationException, IllegalArgumentException;
}
