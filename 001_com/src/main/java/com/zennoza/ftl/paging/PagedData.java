package com.zennoza.ftl.paging;

import java.io.Serializable;
import java.util.List;

/**
 * Items together with the PagingInfo that describes them.
 */
public class PagedData<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<T> data;
	private PagingInfo pagingInfo;

	public PagedData(List<T> aData, PagingInfo aPagingInfo) {
		data = aData;
		pagingInfo = aPagingInfo;
	}

	public List<T> getData() {
		return data;
	}

	/**
	 * @return the same list as getData()
	 */
	public List<T> getPagedData() {
		return data;
	}

	public PagingInfo getPagingInfo() {
		return pagingInfo;
	}
}
