/*
 * Implements the IDao contract over the Hibernate session bound to the current context, for the
 * entity class passed by the subclass constructor. Single-object reads go through Session.get or
 * an HQL query capped at one row. Every select overload funnels into the six-argument array
 * select, which counts matching rows, computes page bounds with PagingInfo and fetches one page.
 * Each method asks the SessionFactory for the current session afresh, so callers must run where
 * such a session exists.
 */
package com.zalvaza.adf.core.dao.hibernate;

import com.zennoza.ftl.paging.PagedData;
import com.zennoza.ftl.paging.PagingInfo;
import com.zennoza.ftl.util.Util;
import com.zalvaza.adf.core.dao.ICriteriaCallback;
import com.zalvaza.adf.core.dao.IDao;

import java.util.List;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.time.StopWatch;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public abstract class AbstractJpaDao<T> implements IDao<T>
{
	private static final Logger log = LoggerFactory.getLogger(AbstractJpaDao.class);

	/**
	 * A shared zero-length array is passed as both names and values, so the one-argument
	 * selectSingleObject passes the length check with no parameters bound.
	 */
	private static final String[] emptyArray = new String[0];

	/**
	 * Injected by Spring from the bean named rclSessionFactory; it is protected so subclasses can
	 * open queries on it directly.
	 */
	@Qualifier("rclSessionFactory")
	@Autowired
	protected SessionFactory sessionFactory;

	/**
	 * Entity class handed to Session.get and DetachedCriteria.forClass; it is fixed at
	 * construction.
	 */
	private Class<T> entityType;

	protected AbstractJpaDao(Class<T> aEntityType)
	{
		entityType = aEntityType;
	}

	protected Session getCurrentSession()
	{
		return sessionFactory.getCurrentSession();
	}

	public T selectById(Long anId)
	{
		// Session.get returns null when no row has this id rather than throwing.
		return getCurrentSession().get(entityType, anId);
	}

	public void delete(T aTarget)
	{
		if (aTarget != null)
		{
			getCurrentSession().delete(aTarget);
		}
	}

	public void deleteById(Long aTarget)
	{
		// A missing id yields null from selectById, which delete ignores, so deleting an absent id
		// does nothing.
		delete(selectById(aTarget));
	}

	public void insert(T aTarget)
	{
		getCurrentSession().save(aTarget);
	}

	public T merge(T anObject)
	{
		// Returns the persistent instance that Hibernate copies the state into; the argument
		// itself stays detached, so callers should keep using the returned object.
		return (T)getCurrentSession().merge(anObject);
	}

	public T selectSingleObject(String aHql)
	{
		return selectSingleObject(aHql, emptyArray, emptyArray);
	}

	public T selectSingleObject(String aHql, String[] aParamNames, Object[] aParamValues)
	{
		T rval = null;

		// Names and values pair up by index: names {"id"} with values {42L} binds :id to 42.
		// Unequal lengths throw IllegalArgumentException before any query is built.
		Validate.isTrue(aParamNames.length == aParamValues.length, "aParamNames.length must equal aParamValues.length");

		Query query = getCurrentSession().createQuery(aHql);
		// With the cap at one row, an HQL that matches many rows returns its first row instead of
		// failing.
		query.setMaxResults(1);

		for (int i = 0; i < aParamNames.length; i++)
		{
			query.setParameter(aParamNames[i], aParamValues[i]);
		}

		List result = query.list();

		// When nothing matches, the method logs at debug level and returns null.
		if (result.size() == 0)
		{
			log.debug("hql [" + aHql + "] returned zero objects");
		}
		else
		{
			rval = (T)result.get(0);
		}

		return rval;
	}

	public PagedData<T> select(final int aRowsPerPage, final int aStartAtPage)
	{
		return select(aRowsPerPage, aStartAtPage, null, null, null, null);
	}

	public PagedData<T> select(final int aRowsPerPage, final int aStartAtPage, final String aSortByFieldName, final boolean aSortAscending,
		final boolean aIsTextSorting)
	{
		String[] fieldNames = null;

		// A null field name leaves the array null, so the delegate skips sorting and the
		// one-element direction and text arrays are ignored.
		if (aSortByFieldName == null)
		{
			fieldNames = null;
		}
		else
		{
			fieldNames = new String[] { aSortByFieldName };
		}

		return select(aRowsPerPage, aStartAtPage, fieldNames, new boolean[] { aSortAscending }, new boolean[] { aIsTextSorting });
	}

	public PagedData<T> select(final int aRowsPerPage, final int aStartAtPage, final String aSortByFieldName, final boolean aSortAscending,
		final boolean aIsTextSorting, final ICriteriaCallback aCallback)
	{
		String[] fieldNames = null;

		if (aSortByFieldName != null)
		{
			fieldNames = new String[] { aSortByFieldName };
		}

		return select(aRowsPerPage, aStartAtPage, fieldNames, new boolean[] { aSortAscending }, new boolean[] { aIsTextSorting },
			aCallback);
	}

	public PagedData<T> select(final int aRowsPerPage, final int aStartAtPage, final String[] aSortByFieldNames, final boolean[] aSortDirection,
		final boolean[] aIsTextSorting)
	{
		return select(aRowsPerPage, aStartAtPage, aSortByFieldNames, aSortDirection, aIsTextSorting, null);
	}

	public PagedData<T> select(final int aRowsPerPage, final int aStartAtPage, final ICriteriaCallback<T> aCriteriaCallback)
	{
		return select(aRowsPerPage, aStartAtPage, null, null, null, aCriteriaCallback);
	}

	@SuppressWarnings("unchecked")
	public PagedData<T> select(final int aRowsPerPage, final int aStartAtPage, final String[] aSortByFieldNames, final boolean[] aSortDirection,
		final boolean[] aIsTextSorting, final ICriteriaCallback<T> aCriteriaCallback)
	{
		StopWatch timer = new StopWatch();
		timer.start();

		// The criteria is built fresh on each call, so callback restrictions and sort orders never
		// carry over between calls.
		DetachedCriteria queryCriteria = DetachedCriteria.forClass(entityType);

		if (aCriteriaCallback != null)
		{
			// The callback runs before the copy below, so its restrictions apply both to the row
			// count and to the page query.
			aCriteriaCallback.addToCriteria(queryCriteria);
		}

		// the row count runs on a copy so the projection does not leak into the page query
		DetachedCriteria rowCountCriteria = (DetachedCriteria)Util.deepCopyBySerialization(queryCriteria);
		rowCountCriteria.setProjection(Projections.projectionList().add(Projections.rowCount()));

		Session currentSession = getCurrentSession();
		// The count query runs first because PagingInfo needs the total number of rows to bound
		// the page.
		Long rowCount = (Long)rowCountCriteria.getExecutableCriteria(currentSession).uniqueResult();

		timer.stop();

		if (log.isDebugEnabled())
		{
			log.debug("took [" + timer + "] to get rowCount for pagedQuery [" + rowCountCriteria + "]");
		}

		// The timer is reset so the second debug line reports only the page query time.
		timer.reset();
		timer.start();

		// allow for null for sort field name (you would just get an undefined order)
		if (aSortByFieldNames != null)
		{
			// Directions must match field names one to one; a null or shorter direction array
			// throws IllegalArgumentException.
			Validate.isTrue(aSortDirection != null && aSortDirection.length == aSortByFieldNames.length, "aSortDirection.length != aSortField.length");

			for (int i = 0; i < aSortByFieldNames.length; i++)
			{
				String eachField = aSortByFieldNames[i];

				Order order;

				// False means descending and true ascending. For example, fields {"name","id"}
				// with directions {true,false} sort by name ascending, then id descending.
				if (aSortDirection != null && aSortDirection[i] == false)
				{
					order = Order.desc(eachField);
				}
				else
				{
					order = Order.asc(eachField);
				}

				// A null aIsTextSorting makes every order case-insensitive; otherwise only the
				// fields flagged true ignore case.
				if (aIsTextSorting == null || aIsTextSorting[i] == true)
				{
					order.ignoreCase();
				}
				queryCriteria.addOrder(order);
			}
		}

		// Paging comes from the total count. The page query's offset is getStartAt minus one and
		// its size is getItemsPerPage, so a start of 21 with 10 per page fetches offsets 20 to 29.
		PagingInfo pageInfo = PagingInfo.calculatePagingInfo(rowCount.intValue(), aRowsPerPage, aStartAtPage);

		// Do not apply the aCriteriaCallback to the same criteria a second time
		List<T> pageResult = queryCriteria.getExecutableCriteria(currentSession)
			.setFirstResult(pageInfo.getStartAt() - 1).setMaxResults(pageInfo.getItemsPerPage()).list();

		timer.stop();

		if (log.isDebugEnabled())
		{
			log.debug("took [" + timer + "] to get execute pagedQuery [" + queryCriteria + "]");
		}

		// The result pairs the page's rows with the same PagingInfo that bounded them.
		return new PagedData<T>(pageResult, pageInfo);
	}
}
