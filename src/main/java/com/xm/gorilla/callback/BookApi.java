package com.xm.gorilla.callback;

import android.content.Context;
import android.database.Cursor;

/**
 * Book access: sources, chapters, paging and favorites. Cursors returned here belong to the
 * caller.
 */
public interface BookApi {
	void init();
	void updateFavorite();
	void deleteFavorite(String id);
	void favorite(String bookID);
	String getBookID();
	void setBookID(String id);
	Cursor getSourceList();
	Boolean isHtmlType();
	String getTitle();
	int getChapterPageNum();
	void chapterIndexClean();
	String getCurrentSourceName();
	int getBookChapterNum();
	Cursor getChapterIndex();
	/**
	 * Paging for chapter content; the page index matches getChapterContentByPage.
	 */
	void chapterContentInit(int page);
	long getSourceID();
	void changeSource(long mSource, Callbacks.DataCallback callback);
	void importStory(Callbacks.ImportCallback callback);
	String getChapterContent();
	Cursor getBookCursor();
	void readBook(Callbacks.DataCallback callback);
	Boolean hasSearchResult(Cursor searchCursor);
	void loadTopic(String keyword, Callbacks.DataCallback callback);
	void searchAuto(String keyword, Callbacks.DataCallback callback);
	void readBookByDefault(Callbacks.DataCallback callback);
	
	void close();
	Cursor getSearchResult();
	Cursor getLocalBookByDate();
	void onLocalItemClick(Cursor cursor, Callbacks.DataCallback callback);
	void onItemClick(Cursor cursor, Callbacks.DataCallback callback);
	void chapterIndexParserStop();
	void setTopicListParam(String params);
	void categoryListInit();
	String getCurrentSourceHost();
	void setCategoryListParam(String params);
	void loadChapter(int mChapter, Callbacks.ChapterCallback callback);
	void loadNextChapter(Callbacks.ChapterCallback callback);
	void loadPrevChapter(Callbacks.ChapterCallback callback);
	Boolean localHasBook(String bookID);
	void loadDetailActivity(Context context, Cursor cursor);
	Cursor getTopicListCursor();
	Cursor getCategoryCursor();
	Boolean categoryListHasMore();
	Cursor getCategoryListCursor();
	Cursor getFirstListCursor();
	void loadFirstList(Object info, Callbacks.DataCallback callback);
	Cursor getTopicCursor();
	void loadTopicList(String title, Callbacks.DataCallback callback);
	void loadCategory(Callbacks.DataCallback callback);
	Boolean topicHasMore();
	void loadCategoryList(String title, Callbacks.DataCallback callback);
	void setCategorigyParam(String categorigyParam);
	/**
	 * The read position is stored per source, so getReadPos needs the same source id.
	 */
	void saveReadPos(int mSource, int mChapter);
	int getReadPos(int mSource);
	void searchFuzzy(String keyword, Callbacks.DataCallback callback);
	int getCurrentChapterID(String title);
	String getCurrentChapterTitle();
	int getCurrentChapterID();
	String getChapterContentByPage(int page);
	void download(Callbacks.DownloadCallback callback);
	
}
