package com.zennoza.ftl.paging;

import java.io.Serializable;

/**
 * Position of one page within a list of items. The page number is 0-based; startAt and endAt are
 * the 1-based, inclusive positions of the page's first and last item (endAt is startAt - 1 when
 * the page is empty).
 */
public class PagingInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int totalItems;
	private int itemsPerPage;
	private int pageNumber;
	private int totalPages;
	private int startAt;
	private int endAt;

	/**
	 * The first page.
	 */
	public PagingInfo(int aTotalItems, int anItemsPerPage) {
		this(aTotalItems, anItemsPerPage, 0);
	}

	private PagingInfo(int aTotalItems, int anItemsPerPage, int aPageNumber) {
		totalItems = Math.max(aTotalItems, 0);
		// no page size means all items on one page
		itemsPerPage = (anItemsPerPage > 0) ? anItemsPerPage : Math.max(totalItems, 1);
		totalPages = (totalItems + itemsPerPage - 1) / itemsPerPage;
		pageNumber = Math.max(0, Math.min(aPageNumber, totalPages - 1));
		startAt = pageNumber * itemsPerPage + 1;
		endAt = Math.min(startAt + itemsPerPage - 1, totalItems);
	}

	/**
	 * @param aPageNumber
	 *            0-based; a page past the last gives the last page, a negative one the first
	 */
	public static PagingInfo calculatePagingInfo(int aTotalItems, int anItemsPerPage, int aPageNumber) {
		return new PagingInfo(aTotalItems, anItemsPerPage, aPageNumber);
	}

	public int getTotalItems() {
		return totalItems;
	}

	public int getItemsPerPage() {
		return itemsPerPage;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public int getStartAt() {
		return startAt;
	}

	public int getEndAt() {
		return endAt;
	}

	public String toString() {
		return "page " + pageNumber + " of " + totalPages + " [" + startAt + ".." + endAt + " of " + totalItems + "]";
	}
}
