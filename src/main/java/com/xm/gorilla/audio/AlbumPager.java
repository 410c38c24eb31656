/*
 * Holds paging state for an album's track list: the selected page (1-based), the page size, the
 * total count and a label for each page. init() resets the state and empties the download list
 * store held by AudioSite. The page size, total count and last page number must be set before
 * buildPageLabels(), which fills the labels and marks the pager as paged. hasDownloadedPages()
 * checks that store for rows whose PageId equals the selected page.
 */
package com.xm.gorilla.audio;

import android.database.Cursor;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.util.Logger;

import me.gorilla.dao.DownloadListDao;
import me.gorilla.model.ChapterInfo2;

public class AlbumPager {

	private String albumId;

	private int selectedPage;

	private int startPage;

	private int pageSize;

	private int totalCount;

	private int lastPageNo;

	private String[] pageLabels;

	private int downloadSize;

	private boolean paged;

	/**
	 * Besides resetting fields, this deletes every entry in the download list manager, so calling
	 * it discards those entries.
	 */
	public void init() {
		startPage = 1;
		selectedPage = startPage;

		totalCount = 0;
		lastPageNo = 0;
		pageSize = 0;

		// Used as the width of each label's range in buildPageLabels.
		downloadSize = 50;
		paged = false;

		AudioSite.getSite().getDownloadListManager().deleteAll();
	}

	String getAlbumId() {
		return albumId;
	}

	int getStartPage() {
		return startPage;
	}

	void setStartPage(int startPage) {
		this.startPage = startPage;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public void setSelectPageId(int selectedPage) {
		this.selectedPage = selectedPage;
	}

	public int getSelectPageId() {
		return selectedPage;
	}

	void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	int getTotalCount() {
		return this.totalCount;
	}

	void setLastPageNo(int lastPageNo) {
		this.lastPageNo = lastPageNo;
	}

	void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public boolean isPaged() {
		return paged;
	}

	public void setPaged(boolean paged) {
		this.paged = paged;
	}

	void buildPageLabels() {
		// pageSize must be set to a non-zero value first; after init() it is 0, and the division
		// would throw ArithmeticException.
		int pageCount = totalCount / pageSize;
		int m = totalCount % pageSize;
		// A remainder adds one more label for the partial last page: totalCount 125 and pageSize
		// 50 give pageCount 2, m 25 and three labels.
		if (m > 0) {
			pageLabels = new String[pageCount + 1];
		} else {
			pageLabels = new String[pageCount];
		}
		int i;
		for (i = 0; i < pageCount; i++) {
			int startChaptersNum = pageSize * (i) + 1;
			// The end uses downloadSize rather than pageSize; with both at 50, the second label
			// spans 51 to 100.
			int endChaptersNum = pageSize * (i) + downloadSize;
			String pageName = String.format(Gorilla.getInstance().getApplicationContext()
					.getString(R.string.hima_track_info_array), startChaptersNum, endChaptersNum);

			pageLabels[i] = pageName;
		}
		// In the 125 example the last start is 101; unless it equals lastPageNo, the label spans
		// 101 to 125, and otherwise it is just "125".
		if (m > 0) {
			int startChaptersNum = pageSize * (i) + 1;
			if (startChaptersNum != lastPageNo) {
				int endChaptersNum = totalCount;
				String pageName = String.format(
						Gorilla.getInstance().getApplicationContext().getString(R.string.hima_track_info_array),
						startChaptersNum, endChaptersNum);
				pageLabels[i] = pageName;
			} else {
				pageLabels[i] = String.valueOf(totalCount);
			}

			Logger.d("i: " + i);
			Logger.d(pageLabels[i]);
		}
		paged = true;
	}

	/**
	 * Page 1 maps to pageLabels[0]; buildPageLabels must have run and selectedPage must be within
	 * the label count.
	 */
	String getSelectedPageLabel() {
		return pageLabels[selectedPage - 1];
	}

	String[] getPageLabels() {
		return this.pageLabels;
	}

	/**
	 * True only when the query returns a cursor with at least one row; the cursor is closed before
	 * returning.
	 */
	Boolean hasDownloadedPages() {
		Boolean hasDownloadedPages = false;

		Cursor cursor = AudioSite.getSite().getDownloadListManager()
				.query(ChapterInfo2.class, DownloadListDao.Properties.PageId.columnName, String.valueOf(selectedPage));

		if (cursor != null) {

			if (cursor.getCount() > 0) {
				hasDownloadedPages = true;
			}

			cursor.close();
		}
		return hasDownloadedPages;
	}
}
