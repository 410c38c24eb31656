/*
 * Declares the book operations a caller uses: keyword search; topic, category and first-list
 * loading; source lists; chapter index and chapter loading; favorites; read positions; import; and
 * download. Loading methods report through the Callbacks types, and results are read back through
 * the Cursor getters.
 */
package com.xm.gorilla.callback;

import android.content.Context;
import android.database.Cursor;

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
	void chapterContentInit(int page);
	long getSourceID();
	/**
	 * Takes a source id and reports through the callback when the switch is done.
	 */
	void changeSource(long mSource, Callbacks.SimpleCallback callback);
	void importStory(Callbacks.ProgressCallback callback);
	String getChapterContent();
	Cursor getBookCursor();
	void readBook(Callbacks.SimpleCallback callback);
	Boolean hasSearchResult(Cursor searchCursor);
	void loadTopic(String keyword, Callbacks.SimpleCallback callback);
	void searchAuto(String keyword, Callbacks.SimpleCallback callback);
	void readBookByDefault(Callbacks.SimpleCallback callback);
	
	void close();
	Cursor getSearchResult();
	Cursor getLocalBookByDate();
	void onLocalItemClick(Cursor cursor, Callbacks.SimpleCallback callback);
	void onItemClick(Cursor cursor, Callbacks.SimpleCallback callback);
	void chapterIndexParserStop();
	void setTopicListParam(String params);
	void categoryListInit();
	String getCurrentSourceHost();
	void setCategoryListParam(String params);
	/**
	 * Chapters load either by number or relative to the current one, and each reports through a
	 * ChapterLoaderCallback.
	 */
	void loadChapter(int mChapter, Callbacks.ChapterLoaderCallback callback);
	void loadNextChapter(Callbacks.ChapterLoaderCallback callback);
	void loadPrevChapter(Callbacks.ChapterLoaderCallback callback);
	Boolean localHasBook(String bookID);
	void loadDetailActivity(Context context, Cursor cursor);
	Cursor getTopicListCursor();
	Cursor getCategoryCursor();
	Boolean categoryListHasMore();
	Cursor getCategoryListCursor();
	Cursor getFirstListCursor();
	void loadFirstList(Object info, Callbacks.SimpleCallback callback);
	Cursor getTopicCursor();
	void loadTopicList(String title, Callbacks.SimpleCallback callback);
	void loadCategory(Callbacks.SimpleCallback callback);
	Boolean topicHasMore();
	void loadCategoryList(String title, Callbacks.SimpleCallback callback);
	void setCategorigyParam(String categorigyParam);
	/**
	 * saveReadPos takes a source and a chapter number, while getReadPos is looked up by source
	 * alone.
	 */
	void saveReadPos(int mSource, int mChapter);
	int getReadPos(int mSource);
	void searchFuzzy(String keyword, Callbacks.SimpleCallback callback);
	int getCurrentChapterID(String title);
	String getCurrentChapterTitle();
	int getCurrentChapterID();
	/**
	 * Paged access to chapter text, alongside chapterContentInit, which also takes a page number.
	 */
	String getChapterContentByPage(int page);
	void download(Callbacks.TaskCallback callback);
	
}
