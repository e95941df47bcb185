/*
 * Checks how PagingInfo.calculatePagingInfo turns an item count, a page size and a requested page
 * into a clamped zero-based page number, a page count and one-based inclusive start and end
 * positions. Each test reads all four values back through assertPage.
 */
package com.zennoza.ftl.paging;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PagingInfoTest {

	/**
	 * Compares every derived value, and the message names the one that differs.
	 */
	private static void assertPage(PagingInfo anInfo, int aPage, int aTotalPages, int aStartAt, int anEndAt) {
		assertEquals("page", aPage, anInfo.getPageNumber());
		assertEquals("total pages", aTotalPages, anInfo.getTotalPages());
		assertEquals("start at", aStartAt, anInfo.getStartAt());
		assertEquals("end at", anEndAt, anInfo.getEndAt());
	}

	@Test
	public void pagesAreZeroBasedAndPositionsOneBasedInclusive() {
		assertPage(PagingInfo.calculatePagingInfo(25, 10, 0), 0, 3, 1, 10);
		// With 25 items at 10 a page there are 3 pages, and page 1 starts at 1 * 10 + 1 = 11 and
		// ends at 20.
		assertPage(PagingInfo.calculatePagingInfo(25, 10, 1), 1, 3, 11, 20);
		// the last page is partial
		assertPage(PagingInfo.calculatePagingInfo(25, 10, 2), 2, 3, 21, 25);
	}

	@Test
	public void pageOutOfRangeIsClamped() {
		assertPage(PagingInfo.calculatePagingInfo(25, 10, 7), 2, 3, 21, 25);
		assertPage(PagingInfo.calculatePagingInfo(25, 10, -1), 0, 3, 1, 10);
	}

	@Test
	public void noItemsGiveAnEmptyFirstPage() {
		// a count query that found no row reports -1
		assertPage(PagingInfo.calculatePagingInfo(-1, 10, 3), 0, 0, 1, 0);
		assertPage(new PagingInfo(0, 15), 0, 0, 1, 0);
	}

	@Test
	public void noPageSizeMeansOnePage() {
		// A page size of 0 puts the whole count on one page, and the size reported back equals the
		// count, 7.
		PagingInfo info = PagingInfo.calculatePagingInfo(7, 0, 0);
		assertPage(info, 0, 1, 1, 7);
		assertEquals(7, info.getItemsPerPage());
	}
}
