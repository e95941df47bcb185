/*
 * Generic persistence contract for entity type T: lookup, insert, merge and delete by instance or
 * id, single-result HQL with named parameters, and paged select overloads. The select variants
 * take rows per page and a start page. They optionally take one sort field, or parallel arrays of
 * fields, directions and text-sorting flags. They also take an optional ICriteriaCallback that
 * restricts the query. Each returns PagedData.
 */
package com.zalvaza.adf.core.dao;

import com.zennoza.ftl.paging.PagedData;

public interface IDao<T>
{
	T selectById(Long anId);

	void delete(T aTarget);

	void deleteById(Long aTarget);

	void insert(T aTarget);

	T merge(T anObject);

	T selectSingleObject(String aHql);

	T selectSingleObject(String aHql, String[] aParamNames, Object[] aParamValues);

	PagedData<T> select(int aRowsPerPage, int aStartAtPage);

	PagedData<T> select(int aRowsPerPage, int aStartAtPage, String aSortByFieldName, boolean aSortAscending, boolean aIsTextSorting);

	PagedData<T> select(int aRowsPerPage, int aStartAtPage, String aSortByFieldName, boolean aSortAscending, boolean aIsTextSorting,
		ICriteriaCallback aCallback);

	PagedData<T> select(int aRowsPerPage, int aStartAtPage, String[] aSortByFieldNames, boolean[] aSortDirection, boolean[] aIsTextSorting);

	PagedData<T> select(int aRowsPerPage, int aStartAtPage, ICriteriaCallback<T> aCriteriaCallback);

	PagedData<T> select(int aRowsPerPage, int aStartAtPage, String[] aSortByFieldNames, boolean[] aSortDirection, boolean[] aIsTextSorting,
		ICriteriaCallback<T> aCriteriaCallback);
}
