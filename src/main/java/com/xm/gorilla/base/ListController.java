/*
 * Fetches a news site's pages over HTTP on worker threads and hands the decoded text to parser
 * hooks, which fill list stores for a root list, a first list, an album list and comments.
 * Subclasses supply the URLs and parsers. Clicks record the selected item's ID and open the next
 * screen, and later lookups read that ID back from the stores. The listType field picks which of
 * two handler sets (first list or album list) answers content, news URL, reply URL and "has more"
 * questions, so it must be set before those calls. For auto reading, downloadContent walks the
 * read cursor and fetches any article that has no stored content yet.
 */
package com.xm.gorilla.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.callback.Callbacks.SimpleCallback;
import com.xm.gorilla.callback.CommentView;
import com.xm.gorilla.callback.LoaderListener.HeaderLoaderCallback;
import com.xm.gorilla.database.AlbumListStore;
import com.xm.gorilla.database.CommentListStore;
import com.xm.gorilla.database.FirstListManager;
import com.xm.gorilla.database.ManagerRegistry;
import com.xm.gorilla.database.RootListStore;
import com.xm.gorilla.database.TipListStore;
import com.xm.gorilla.site.ArticleContent;
import com.xm.gorilla.ui.CommentListActivity;
import com.xm.gorilla.ui.FirstListActivity;
import com.xm.gorilla.ui.NewsContentActivity;
import com.xm.gorilla.util.HttpUtil;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.ResourceLoader;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import me.gorilla.dao.FirstListDao;
import me.gorilla.model.BookRecord;
import me.gorilla.model.BookRecord2;
import me.gorilla.model.CategoryItem;
import me.gorilla.model.ContentItem;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * Subclasses must implement getRootListURL, getFirstListURL, hasMoreFirstList and
 * newsContentParser. The load methods call the parser hooks after each download.
 */
public abstract class ListController extends BaseSite implements CommentView {
	
	/**
	 * These two values are the only keys put into the four handler maps, and the values that
	 * listType is set to by the resume and init methods.
	 */
	private static int firstListType = 100;
	private static int albumListType = 101;
	
	
	// 每次root list页面解析得到的数据。
    String rootListSource;
    private String firstListSource;
    private String albumListSource;
    private String newsContentSource;     // 新闻内容页面
    private String commentListSource;       // 评论数据页面
    
	/**
	 * Starts at 0, which has no entry in the handler maps. One of firstListInit, onFirstListResume
	 * or onAlbumListResume must run before getNewsURL, saveContent, hasNewsContent or the
	 * auto-read calls, or the map lookup returns null and the call throws a NullPointerException.
	 */
	private int listType;		// 用这个变量来指定存储到哪个list中。
    
    /** 点击root list时保存的item ID **/
    private Long rootListSelectID;
    
    /** 点击first list时保存的item ID **/
    Long firstListSelectID;
    
    /**
     * Set by onAlbumListItemClick, or by setListSelectID during auto reading while listType is the
     * album type. The album handler and providers read it when they are called.
     */
    Long albumListSelectID;
    
    /** 用来存储RootList的抽象 **/
    public RootListStore rootListManager;
    
    /** 用来存储first list的抽象 **/
    public FirstListManager firstListManager;
    
    /** comment数据存储结构 **/
    protected CommentListStore commentListManager;

    /** album列表的抽象 **/
    public AlbumListStore albumListManager;
    
    /** 广告列表管理类 **/
    private TipListStore adListManager;
    
    public ResourceLoader loader;
    
    /**
     * Assigned inside loadRootList's worker thread just before getRootListURL is called, so a
     * subclass can build the URL from it.
     */
    Object rootListParam;
    
    /**
     * Stored by loadFirstList before getFirstListURL is called. loadMoreReadList passes it back in
     * to reload the same list.
     */
    private Object firstParam;
    
    /**
     * Starts true and only changes through setHasMoreComment, so it stays true until a comment
     * parser reports the last page.
     */
    private Boolean hasMoreComment;
    
    /**
     * Holds the article text currently being shown. contentInit fills it, and the page and content
     * getters read it.
     */
    private ArticleContent contentParser;
    
    /**
     * These four maps are filled once in initHandlers, each with exactly the firstListType and
     * albumListType keys. They are always read with the current listType.
     */
    private HashMap<Integer, ListHandler> listHandlers;
    
    private HashMap<Integer, NewsUrlProvider> newsUrlProviders;
    
    private HashMap<Integer, ReplyUrlProvider> replyUrlProviders;
    
    private HashMap<Integer, MoreChecker> moreCheckers;
    
    /*
     * Constructor.
     */
    public ListController() {
    	this.loader = new ResourceLoader();
    	
		this.rootListManager = ManagerRegistry.getRootListManager();
		this.firstListManager = ManagerRegistry.getFirstListManager();
		this.commentListManager = ManagerRegistry.getCommentListManager();
		this.albumListManager = ManagerRegistry.getAlbumListManager();
		this.adListManager = ManagerRegistry.getAdListManager();
		
		this.hasMoreComment = true;
		this.contentParser = new ArticleContent();
		
		// initHandlers calls overridable methods such as getFirstListNewsURL and
		// createFirstListMoreChecker from this constructor. Subclass overrides therefore run
		// before the subclass's own field initialisers and constructor body.
		initHandlers();
    }

    /**
     * Answers hasMoreReadList for one list type. hasMore is evaluated each time it is asked, not
     * when the checker is created.
     */
    abstract class MoreChecker {
    	abstract Boolean hasMore();
    }
    
    public void setFirstParam(Object param) {
    	this.firstParam = param;
    }
    
    protected Object getFirstParam() {
    	Logger.debug("getFirstParam " + firstParam);
    	return this.firstParam;
    }
    
    /**
     * get root list source.
     * @return
     */
    public String getRootListSource() {
		return rootListSource;
	}

	/**
     * get first list source.
     * @return
     */
	public String getFirstListSource() {
		return firstListSource;
	}

	/**
     * set first list source.
     * @param firstListSource
     */
	public void setFirstListSource(String firstListSource) {
		this.firstListSource = firstListSource;
	}

	/**
     * get album list source.
     * @return
     */
	public String getAlbumListSource() {
		return albumListSource;
	}

	/**
     * set album list source.
     * @param albumListSource
     */
	public void setAlbumListSource(String albumListSource) {
		this.albumListSource = albumListSource;
	}

	/**
     * get list Typt.
     * @return
     */
	public int getListType() {
		return listType;
	}

	/**
     * set list type.
     * @param listType
     */
	public void setListType(int listType) {
		this.listType = listType;
	}

	/**
     * get news content source.
     * @return
     */
	protected String getNewsContentSource() {
		return newsContentSource;
	}

	/**
     * set news content source.
     * @param newsContentSource
     */
	private void setNewsContentSource(String newsContentSource) {
		this.newsContentSource = newsContentSource;
	}

	/**
     * get the first list select id.
     * @return
     */
	public Long getFirstListSelectID() {
		return firstListSelectID;
	}

	/**
     * set first list select id.
     * @param firstListSelectID
     */
	protected void setFirstListSelectID(Long firstListSelectID) {
		this.firstListSelectID = firstListSelectID;
	}

	/**
     * get the album list select id.
     * @return
     */
	public Long getAlbumListSelectID() {
		return albumListSelectID;
	}

	/**
     * set album list select id.
     * @param albumListSelectID
     */
	public void setAlbumListSelectID(Long albumListSelectID) {
		this.albumListSelectID = albumListSelectID;
	}

	/**
     * get comment list source.
     * @return
     */
	protected String getCommentListSource() {
		return commentListSource;
	}

	/**
     * set comment list source.
     * @param commentListSource
     */
	public void setCommentListSource(String commentListSource) {
		this.commentListSource = commentListSource;
	}

	public ResourceLoader getLoader() {
		return loader;
	}

	public void setHasMoreComment(Boolean hasMoreComment) {
		this.hasMoreComment = hasMoreComment;
	}

	public AlbumListStore getAlbumListManager() {
		return albumListManager;
	}

	public HashMap<Integer, ListHandler> getListHandlerHashMap() {
		return this.listHandlers;
	}
	
  	// 接下来是XXListStore相关的操作。首先都是些初始化函数，在加载相应页面前做一些初始化操作，
  	// 如清空之前数据，这些初始化函数都是我们可以override的。
  	
  	// root list list相关操作 //
    public void rootListInit() {
    	Logger.debug("root list init");
    	// Deletes the stored root list items for every site, not only the selected one, then
    	// resets the auto-read state.
    	rootListManager.deleteAll();
    	autoReadInit();
    }
	
	public HashMap<Integer, NewsUrlProvider> getNewsURLHandlerHashMap() {
		return this.newsUrlProviders;
	}

	public void firstListInit() {
  		Logger.error("firstListInit .........");
  		// The order matters. The old rows are deleted first so the inserted tip rows survive, and
  		// listType is switched last so the handler lookups that follow go to the first list.
  		firstListManager.deleteAll();
  		addTipsToFirstList();
  		autoReadInit();
  		listType = firstListType;
  	}
  	
  	public void clear() {
  		autoReadClear();
  	}
	
	/**
	 * Returns at once. The download, decoding and parsing happen on a new thread. callback is
	 * passed to rootListParser and then gets onSucceed after the parser returns. An unsupported
	 * encoding name or a failed request gives onFailed instead.
	 */
	public void loadRootList(final Object param, final SimpleCallback callback) {
	    Logger.debug("load root list in param: " + param);
	    new Thread(new Runnable() {
        	
        	@Override
        	public void run() {
        		// Assigned on the worker thread before the URL is built, so getRootListURL sees
        		// the param of this call.
        		rootListParam = param;
        	    loader.get(getRootListURL(), new HeaderLoaderCallback() {
                
                    @Override
                    public void onSuccess(Header[] headers, byte[] binaryData) {
                        Logger.debug("onSuccess");
                        try {
                            rootListSource = new String(binaryData, getRootListEncoding());
                            Logger.debug("root list page source: " + rootListSource);
                            rootListParser(callback);
                            
                            callback.onSucceed();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            callback.onFailed();
                        }
                    }
                    
                    @Override
                    public void onFailed(Header[] headers, byte[] binaryData) {
                        Logger.debug("onFailed");
                      	callback.onFailed();
                    }
                });
        	}
	    }).start();
    }
    
    // first list 相关操作 //
    
    public void onFirstListResume() {
		// Called when the first-list screen comes back into view, so that content and URL lookups
		// go back to first-list records after album browsing.
		listType = firstListType;
	}
    
    /**
     * Works like loadRootList, but stores firstParam for getFirstListURL and decodes with
     * getFirstListEncoding before calling firstListParser.
     */
    public void loadFirstList(final Object param, final SimpleCallback callback) {
        Logger.debug("loadFirstList in param " + param);
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                firstParam = param;
                loader.get(getFirstListURL(), new HeaderLoaderCallback() {
                    
                    @Override
                    public void onSuccess(Header[] headers, byte[] binaryData) {
                        Logger.debug("onSuccess");
                        try {
                            firstListSource = new String(binaryData, getFirstListEncoding());
                            Logger.debug("firstListSource: " + firstListSource);
                            firstListParser(callback);
                            callback.onSucceed();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            callback.onFailed();
                        }
                    }
                    
                    @Override
                    public void onFailed(Header[] headers, byte[] binaryData) {
                        Logger.debug("onFailed");
                        callback.onFailed();
                    }
                });
            }
        }).start();
    }
    
    public abstract Boolean hasMoreFirstList();
    
    /**
     * Album lists report no further pages unless a subclass overrides this.
     */
    public Boolean hasMoreAlbumList() {
    	Logger.debug("hasMoreAlbumList");
    	return false;
    }

	@Override
	public abstract String getFirstListURL();

	/**
     * subClass can rewrite this function.
     * @return
     */
	public String getFirstListMoreURL() {
		// By default the "more" request fetches the same URL as the first page. A paging subclass
		// overrides this, usually together with firstListMoreParser.
		return getFirstListURL();
	}

	/**
     * subClass can rewrite this function.
     * @param callback
     */
	public void firstListMoreParser(SimpleCallback callback) {
		firstListParser(callback);
	}

	/**
	 * Unlike loadFirstList, param is ignored and firstParam is left unchanged. The more URL is
	 * built from whatever state the earlier loads left behind. The page is decoded with the
	 * first-list encoding.
	 */
	public void loadFirstListMore(final Object param, final SimpleCallback callback) {
        Logger.debug("loadFirstListMore in");
        new Thread(new Runnable() {
						@Override
						public void run() {
							loader.get(getFirstListMoreURL(), new HeaderLoaderCallback() {
								@Override
								public void onSuccess(Header[] headers, byte[] binaryData) {
									try {
										firstListSource = new String(binaryData, getFirstListEncoding());
										Logger.debug("firstListSource: " + firstListSource);
										firstListMoreParser(callback);

										callback.onSucceed();
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
										callback.onFailed();
									}
								}

								@Override
								public void onFailed(Header[] headers, byte[] binaryData) {
									Logger.debug("onFailed");
									callback.onFailed();
								}
							});
						}
        }).start();
    }
    
  	public Cursor getRootListCursor() {
  		// Only rows whose select ID equals the currently selected site are returned.
  		return rootListManager.queryBySelectId(Gorilla.getInstance().getSelectedSite());
  	}
    
    /**
     * The item's stored URL goes to FirstListActivity as the "params" extra, along with level 1
     * and the title. An ID with no stored row only logs an error, and no screen opens.
     */
    public void onRootListItemClick(Long rootListSelectID, Context context) {
    	Logger.debug("on root List Item Click " + rootListSelectID);
      	this.rootListSelectID = rootListSelectID;
      	BookRecord2 rootListItem = rootListManager.queryById(rootListSelectID);
      	if (rootListItem != null) {
      		Intent intent = new Intent(context, FirstListActivity.class);
      		intent.putExtra("level", 1);
      		intent.putExtra("title", rootListItem.getTitle());
            intent.putExtra("params", rootListItem.getUrl());
            
  			context.startActivity(intent);
      	}
      	else {
        	Logger.error("can not find root list.");
      	}
    }
    
  	public Cursor getFirstListCursor() {
  		return firstListManager.queryBySelectID(Gorilla.getInstance().getSelectedSite());
  	}
  	
  	public void onFirstListItemClick(Long firstListSelectID, Context context) {
    	Logger.debug("onFirstListItemClick " + firstListSelectID);
      	// The ID is stored before getNewsURL is called. With listType set to the first list, the
      	// provider looks up this ID. An item without a URL does not open the content screen.
      	this.firstListSelectID = firstListSelectID;
      	if (getNewsURL() != null) {
      		context.startActivity(new Intent(context, NewsContentActivity.class));
      	}
      	else {
      		Logger.error("error, no url found.");
      	}
    }
  	
  	public void newsContentInit() {
    	Logger.debug("do what need to do.");
    }
  	
  	public String getNewsURL() {
  		// Delegates to the provider for the current listType. For example, with listType 101 it
  		// returns the URL of the album item given by albumListSelectID.
  		return newsUrlProviders.get(listType).getNewsURL();
  	}
  	
 	/**
 	 * Meant to be called by newsContentParser implementations. It writes the parsed article, and
 	 * the reply info when that is not empty, into the selected row of the current list.
 	 */
 	protected void saveContent(String content, String replyInfo) {
  		listHandlers.get(listType).saveContent(content, replyInfo);
    }
  	
  	public void loadNewsContent(final SimpleCallback callback) {
    	Logger.debug("loadNewsContent ");
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
                // The URL is read on the worker thread when it runs, so it follows the selection
                // and listType at that moment, not at the moment of the call.
                final String url = getNewsURL();
                loader.get(url, new HeaderLoaderCallback() {
                    
                    @Override
                    public void onSuccess(Header[] headers, byte[] binaryData) {
                        Logger.debug("onSuccess");
                        try {
                            newsContentSource = new String(binaryData, getNewsContentEncoding());
                            Logger.debug("newsContentSource: " + newsContentSource);
                            newsContentParser();
                            
                            callback.onSucceed();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            callback.onFailed();
                        }
                    }
                    
                    @Override
                    public void onFailed(Header[] headers, byte[] binaryData) {
                        Logger.debug("onFailed");
                        callback.onFailed();
                    }
                });
      	    }
    	}).start();
    }

	public abstract void newsContentParser();
	
	/**
	 * For the first list this also loads the stored content into contentParser, even when that
	 * content is empty. The album handler only checks the content and does not call contentInit.
	 */
	public Boolean hasNewsContent() {
		Logger.debug("listType " + listType);
		return listHandlers.get(listType).hasContent();
	}
	
    public String getReplyInfo() {
    	return listHandlers.get(listType).getReplyInfo2();
    }

    public String getCommentCount() {
    	// Returns the reply info string from the selected record unchanged. No count is computed
    	// here.
    	return getReplyInfo();
    }

    public void commentParser() {
    	commentListParser();
    }

    public String getReplyListURL() {
    	return replyUrlProviders.get(listType).getReplyListURL();
    }
  	
  	public void onCommentClick(Context context) {
    	if (getReplyListURL() != null) {
      		// The intent is built with Gorilla.getInstance() as its context, and the passed
      		// context only starts it. A selected item with no reply URL only logs.
      		context.startActivity(new Intent(Gorilla.getInstance(), CommentListActivity.class));
    	}
    	else {
    		Logger.error("on comment.");
    	}
    }
  	
  	// comment op.
  	
  	public void commentInit() {
  		Logger.debug("commentInit in");
  		// Deletes every stored comment, whichever article they belonged to.
  		commentListManager.deleteAll();
	}
  	
    public void loadComment(final SimpleCallback callback) {
    	// Fetches from getReplyListURL.
    	loadCommentPage(false, callback);
    }

    /**
     * Loads the first comment page from getReplyListURL, or with more the next one from
     * getCommentListMoreURL.
     */
    private void loadCommentPage(final boolean more, final SimpleCallback callback) {
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The URL is chosen on the worker thread, so it reflects the selection at run
				// time.
				String commentURL = more ? getCommentListMoreURL() : getReplyListURL();
		        Logger.debug("comment url " + commentURL);
		        loader.get(commentURL, new HeaderLoaderCallback() {
		                
				        @Override
				        public void onSuccess(Header[] headers, byte[] binaryData) {
				            Logger.debug("loadHotComment onSuccess");
				            try {
				                // Comment pages are always decoded as UTF-8. No overridable
				                // encoding getter is used here, unlike the list and content loads.
				                String commentListSource = new String(binaryData, "UTF-8");
				                Logger.debug("comment list : " + commentListSource);
				                // The source is stored before commentListParser runs, so an
				                // overriding parser reads it through getCommentListSource.
				                setCommentListSource(commentListSource);
				                commentListParser();
				                
				                callback.onSucceed();
				            } catch (UnsupportedEncodingException e) {
				                e.printStackTrace();
				                callback.onFailed();
				            }
				        }
				                
				        @Override
				        public void onFailed(Header[] headers, byte[] binaryData) {
				            Logger.debug("loadHotComment onFailed");
				            callback.onFailed();
				        }
				});
			}
    	}).start();
    }
    
    public void clearComment() {
      		commentListManager.deleteAll();
    }
    
    /**
     * The default only logs. A subclass overrides it to parse getCommentListSource into
     * commentListManager and to call setHasMoreComment.
     */
    public void commentListParser() {
    	Logger.debug("commentListParser in");
    }

    /**
     * subClass can rewrite this function.
     * @return
     */
	public String getCommentListMoreURL() {
    	// By default "more" refetches the first comment page's URL.
    	return getReplyListURL();
	}

	/**
	 * Loads the next page from getCommentListMoreURL.
	 */
	public void loadCommentMore(final SimpleCallback callback) {
		loadCommentPage(true, callback);
    }
    
	public Boolean hasMoreComment() {
      	return hasMoreComment;
    }
    
	public Cursor getCommentCursor() {
		// Returns every stored comment with no filter. commentInit or clearComment must empty the
		// store between articles.
		return commentListManager.queryAll();
	}
	
	/**
	 * Loads an article into contentParser. The page count and page getters below report on the
	 * last content passed here.
	 */
	public void contentInit(String content) {
    	contentParser.contentInit(content);
    }
    
    public int getPageCount() {
    	return contentParser.getPageCount();
    }
    
    public String getContent() {
    	Logger.error("get comment content.");
    	return contentParser.getContent();
    }
    
    public String getContentByPage(int page) {
    	return contentParser.getContentByPage(page);
    }
    
    public Boolean isHtml() {
    	return contentParser.isHtml();
    }

	// content auto read related function.
	
	@Override
	public Cursor getReadCursor() {
		// For the first list this is the same site-filtered cursor the list screen shows. For the
		// album list it holds the albums under the selected first-list item.
		return listHandlers.get(listType).getReadCursor2();
	}
	
	@Override
	public String getTitle(Cursor cursor) {
		// Columns are read by their FirstListDao position, so any read cursor, including the album
		// one, must lay out Title, Summary, More, Url, Id and ParamInt1 at those same positions.
		return cursor.getString(FirstListDao.Properties.Title.ordinal);
	}
	
	@Override
	public String getSummary(Cursor cursor) {
		return cursor.getString(FirstListDao.Properties.Summary.ordinal);
	}
	
	@Override
	public String getMoreText(Cursor cursor) {
		return cursor.getString(FirstListDao.Properties.More.ordinal);
	}

	@Override
	public String getReadContent(Cursor cursor) {
		// Looks up the row by the cursor's ID in the current list's store and returns its stored
		// content. Null means the article has not been downloaded yet.
		return listHandlers.get(listType).getContentFromCursor(cursor);
	}
	
	@Override
	public String getContentURL(Cursor cursor) {
		return cursor.getString(FirstListDao.Properties.Url.ordinal);
	}
	
	@Override
	public Long getID(Cursor cursor) {
		return cursor.getLong(FirstListDao.Properties.Id.ordinal);
	}
	
	protected int getListItemType(Cursor cursor) {
		// ParamInt1 holds the item type, and tip rows get it copied from their ad entry. A null
		// column gives -1, which isAllowRead treats like 0.
		if (cursor.isNull(FirstListDao.Properties.ParamInt1.ordinal) != true) {
	    	return cursor.getInt(FirstListDao.Properties.ParamInt1.ordinal);
		}
		
		Logger.error("type is null");
		return -1;
	}
	
	@Override
	public Boolean isAllowRead(Cursor cursor) {
		int listItemType = getListItemType(cursor);
		Logger.debug("listItemType " + listItemType);
		// -1 and 0 allow reading, and 100 does not. Any other value, such as 5, falls to the log
		// line and also returns false, so only -1 and 0 rows are ever downloaded.
		switch(listItemType) {
		    case -1:
		    case 0:
		    	return true;
		    	
		    case 100:
		    default:
		    	if (listItemType == 100) {
		    		return false;
		    	}
		    	break;
		}
		
    	Logger.error("error, wrong listItemType");
    	return false;
	}
	
	@Override
	public void setListSelectID(Long listSelectID) {
		// Routes the ID to firstListSelectID or albumListSelectID, so the following getNewsURL and
		// saveContent calls address this row.
		listHandlers.get(listType).setListSelectID2(listSelectID);
	}
	
	@Override
	public Boolean hasMoreReadList() {
		return moreCheckers.get(listType).hasMore();
	}
	
	/**
	 * Runs on its own thread and fetches each page synchronously with HttpUtil.load, not with the
	 * shared loader.
	 */
	@Override
	public void downloadContent() {
		Logger.debug("downloadContent in:");
	    new Thread(new Runnable() {
	    		
	    		@Override
	    		public void run() {
	    			final Cursor readCursor = getReadCursor();
	    			Logger.debug("readPos: " + autoReadGetReadPos());
	    			Logger.debug("total count: " + readCursor.getCount());
	    			// Starts at the current read position and goes to the end of the cursor. For
	    			// example, read position 3 and count 10 visit rows 3 to 9. Rows already
	    			// holding content, and rows with an empty URL, are skipped.
	    			for (int i = autoReadGetReadPos(); i < readCursor.getCount(); i++) {
	  		            readCursor.moveToPosition(i);
	  		            if (isAllowRead(readCursor)) {
	  		            	String content = getReadContent(readCursor);
	  		            	if (content == null) {
	  		            		Long selectID = getID(readCursor);
	  		            		Logger.debug("selectID: " + selectID);
	  		            		// The selection must be set before newsContentParser runs, because
	  		            		// the parser's saveContent call writes into the selected row.
	  		            		setListSelectID(selectID);
	  		            		String url = getContentURL(readCursor);
		  		    		    Logger.debug("url: " + url);
		  		                if (!StringUtils.isEmpty(url)) {
		  		    			 	String pageContent = HttpUtil.load(url, getNewsContentEncoding());
				  		    		Logger.debug("pageContent: " + pageContent);
				  		    			// The download-page counter only advances for a non-empty
				  		    			// page. A null or empty response leaves the row without
				  		    			// content.
				  		    			if (pageContent != null && pageContent.length() > 0) {
				  			    		    setNewsContentSource(pageContent);
				  			    		    newsContentParser();
				  		    		    autoReadIncreaseDownloadPage();
				  			    		}
		  		                }
	  		            	}
	  		            } else {
	  		            	Logger.error("not allow to read.");
	  		            }
		  		    } 
	  			    // The cursor is closed only after the loop ends. An exception inside the loop
	  			    // skips the close.
	  			    readCursor.close();
	    		}
	    }).start();
	}
	
	@Override
	public void loadMoreReadList() {
        Logger.debug("loadMoreReadList in: ");
        // Always reloads through loadFirstList with the stored firstParam, whatever listType is,
        // and reports to the auto reader with message 4 on success or 9 on failure.
        loadFirstList(ListController.this.firstParam, new SimpleCallback() {
			
			@Override
			public void onSucceed() {
				Logger.debug("onSucceed");
				autoReadSendMessage(4);
			}
			
			@Override
			public void onFailed() {
				autoReadSendMessage(9);
			}
		});
    }
	
	public void albumListInit() {
  		Logger.debug("albumListInit");
    	// Deletes the album items stored under every first-list item.
    	albumListManager.deleteAll();
    }
  	
  	public void onAlbumListResume() {
  		// Switches every listType-based lookup to the album records, keyed by albumListSelectID.
  		listType = albumListType;
    }
  	
    public Boolean isAlbumListExist(Long firstListSelectID) {
    	// Checks whether albums are already stored under the given first-list item, so a caller
    	// can skip refetching them.
    	return albumListManager.isExistBySelectID(firstListSelectID);
    }
  	
    public String getAlbumListURL() {
    	// The album page URL is the URL of the selected first-list item. It returns null when
    	// firstListSelectID has no stored row.
    	BookRecord firstListItem = firstListManager.queryByID(getFirstListSelectID());
    	if (firstListItem != null) {
    		return firstListItem.getUrl();
    	}
    		
    	return null;
    }
  	
    /**
     * The default only logs. A subclass overrides it to parse albumListSource into
     * albumListManager.
     */
    protected void albumListParser() {
    	Logger.debug("albumListParser in");
    }
  	
  	public void loadAlbumList(final SimpleCallback callback) {
        Logger.debug("loadAlbumList in");
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				loader.get(getAlbumListURL(), new HeaderLoaderCallback() {
					
					@Override
					public void onSuccess(Header[] headers, byte[] binaryData) {
						Logger.debug("onSuccess");
						try {
							// Album pages are decoded with the first-list encoding, because there
							// is no album-specific encoding getter.
							albumListSource = new String(binaryData, getFirstListEncoding());
							Logger.debug("albumListSource: " + albumListSource);
							albumListParser();
							
							callback.onSucceed();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							callback.onFailed();
						}
					}
					
					@Override
					public void onFailed(Header[] headers, byte[] binaryData) {
						Logger.debug("onFailed");
						callback.onFailed();
					}
				});
			}
        }).start();
    }  
  	
  	public Cursor getAlbumListCursor() {
  		// Albums are stored under their parent first-list ID, so this shows the albums of the last
  		// clicked first-list item.
  		return albumListManager.queryBySelectID(getFirstListSelectID());
  	}	 
  	
  	public void onAlbumListItemClick(Long albumListSelectID, Context context) {
    	Logger.debug("onAlbumListItemClick " + albumListSelectID);
      	this.albumListSelectID = albumListSelectID;
      	// Unlike onFirstListItemClick, the content screen opens without checking for a URL.
      	context.startActivity(new Intent(context, NewsContentActivity.class));
    }
  	
  	@SuppressLint("UseSparseArrays")
    private void initHandlers() {
  		listHandlers = new HashMap<Integer, ListHandler>();
  		newsUrlProviders = new HashMap<Integer, NewsUrlProvider>();
  		replyUrlProviders = new HashMap<Integer, ReplyUrlProvider>();
  		moreCheckers = new HashMap<Integer, ListController.MoreChecker>();
  		
  		// content related.
  		listHandlers.put(firstListType, new ListHandler() {

  			@Override
  			Boolean hasContent() {
  			    BookRecord bookItem = firstListManager.queryByID(firstListSelectID);
  			    Logger.debug("firstListSelectID " + String.valueOf(firstListSelectID));
  			    if (bookItem != null) {
  					String firstListNewsContent = bookItem.getContent();
  					// contentInit runs before the emptiness check, so contentParser is loaded even
  					// with null or empty content, and the method then returns false.
  					contentInit(firstListNewsContent);
  					Logger.debug("content: " + firstListNewsContent);
  					if (firstListNewsContent != null && firstListNewsContent.length() > 0) {
  						return true;
  					}
  				} else { 
  					return false;
  				}
  			    
  			    return false;
  		    }

  			@Override
  			void saveContent(String content, String replyInfo) {
  				// Empty or null content is dropped without touching the stored row, so an earlier
  				// saved article stays in place.
  				if (StringUtils.isEmpty(content) == true) {
  					Logger.error("error, no content.");
  					return;
  				}
  				
  				BookRecord item = firstListManager.queryByID(firstListSelectID);
  				if (item != null) {
  					item.setContent(content);
  					contentInit(content);
  		    	  
  					if (!StringUtils.isEmpty(replyInfo)) {
  						// The reply info is stored as the row's reply URL, which
  						// getFirstListReplyURL's provider later returns. An empty value keeps the
  						// previous reply URL.
  						item.setReplyURL(replyInfo);
  					}

  					firstListManager.updateObject(item);
  				} else {
  					Logger.error("error first list not found ");
  				}
			}

  			@Override
  			String getReplyInfo2() {
  				BookRecord firstListItem = firstListManager.queryByID(firstListSelectID);
  				if (firstListItem != null) {
  					return firstListItem.getReplyInfo();
  				} else {
  					Logger.debug("error main list not found.");
  					return null;
  				}
			}

  			@Override
  			Cursor getReadCursor2() {
				return getFirstListCursor();
			}

  			@Override
  			String getContentFromCursor(Cursor cursor) {
				// Assumes the row behind the cursor still exists, because the result of queryByID
				// is dereferenced directly.
				return firstListManager.queryByID(getID(cursor)).getContent();
			}

  			@Override
  			void setListSelectID2(Long listSelectID) {
				setFirstListSelectID(listSelectID);
			}
  		});
  		
		newsUrlProviders.put(firstListType, getFirstListNewsURL());
		replyUrlProviders.put(firstListType, getFirstListReplyURL());
		moreCheckers.put(firstListType, createFirstListMoreChecker());
		
		// The album handler mirrors the first-list handler with ContentItem rows in
		// albumListManager, keyed by albumListSelectID. Its hasContent does not call contentInit.
		listHandlers.put(albumListType, new ListHandler() {

			@Override
  			Boolean hasContent() {
				Logger.debug("albumListSelectID " + String.valueOf(albumListSelectID));
				ContentItem albumListItem = albumListManager.queryByID(albumListSelectID);
		        if (albumListItem != null) {
		        	String albumListNewsContent = albumListItem.getContent();
		          	Logger.debug("content: " + albumListNewsContent);
		          	if (albumListNewsContent != null && albumListNewsContent.length() > 0) {
		          		return true;
		          	}
		        } else {
		        	return false;
		        }
				
				return false;
		    }

  			@Override
  			void saveContent(String content, String replyInfo) {
  				if (StringUtils.isEmpty(content) == true) {
  					Logger.error("error, no content.");
  					return;
  				}
  				
  				ContentItem item = albumListManager.queryByID(albumListSelectID);
  				if (item != null) {
  				    	item.setContent(content);
  				    	contentInit(content);
  				    	
  				    	if (!StringUtils.isEmpty(replyInfo)) {
  					    	item.setReplyURL(replyInfo);
					    }
  				    	
  				    	albumListManager.updateObject(item);
  				} else {
  					  Logger.error("error first list not found ");
  				}
			}

  			@Override
  			String getReplyInfo2() {
  				ContentItem albumListItem = albumListManager.queryByID(albumListSelectID);
  				if (albumListItem != null) {
    					return albumListItem.getReplyInfo();
  				} else {
    					Logger.debug("error main list not found.");
    					return null;
  				}
			}

			@Override
  			Cursor getReadCursor2() {
				return getAlbumListCursor();
			}

			@Override
  			String getContentFromCursor(Cursor cursor) {
				return albumListManager.queryByID(getID(cursor)).getContent();
			}

  			@Override
  			void setListSelectID2(Long listSelectID) {
				setAlbumListSelectID(listSelectID);
			}
  		});
		
		newsUrlProviders.put(albumListType, getAlbumListNewsURL());
		replyUrlProviders.put(albumListType, getAlbumListReplyURL());
		moreCheckers.put(albumListType, createAlbumListMoreChecker());
  	}
  	
    /**
     * The provider reads firstListSelectID each time getNewsURL is called, so one instance serves
     * every selection. It returns null and logs when the ID has no stored row.
     */
    public NewsUrlProvider getFirstListNewsURL() {
    	return new NewsUrlProvider() {
			
    		@Override
    		public String getNewsURL() {
    			BookRecord bookItem = firstListManager.queryByID(firstListSelectID);
    			if (bookItem != null) {
    				String url = bookItem.getUrl();
    				Logger.debug("getNewsURL url---> " + url);
    				return url;
    			}
    			Logger.error("getNewsURL wrong id.");
    			return null;
    		}
    	};
    }
    
    public NewsUrlProvider getAlbumListNewsURL() {
    	return new NewsUrlProvider() {
    		
    		@Override
    		public String getNewsURL() {
    			ContentItem bookItem = albumListManager.queryByID(albumListSelectID);
    			if (bookItem != null) {
    				String url = bookItem.getUrl();
    				Logger.debug("getNewsURL url---> " + url);
    				return url;
    			}
    			Logger.error("getNewsURL wrong id.");
    			return null;
    		}
    	};
    }
    
    /**
     * Returns the reply URL that saveContent stored on the selected item. It returns null when the
     * item is missing or nothing has been stored.
     */
    public ReplyUrlProvider getFirstListReplyURL() {
    	return new ReplyUrlProvider() {
			
			@Override
			public String getReplyListURL() {
				BookRecord firstListItem = firstListManager.queryByID(firstListSelectID);
				if (firstListItem != null) {
					return firstListItem.getReplyURL();
				}
				return null;
			}
		};
    }
    
    public ReplyUrlProvider getAlbumListReplyURL() {
    	return new ReplyUrlProvider() {
			
			@Override
			public String getReplyListURL() {
				ContentItem albumListItem = albumListManager.queryByID(albumListSelectID);
				if (albumListItem != null) {
			        return albumListItem.getReplyURL();
				} 
				return null;
			}
		};
    }
    
    public abstract class NewsUrlProvider{
    	public abstract String getNewsURL();
    }
    
    public abstract class ReplyUrlProvider{
    	public abstract String getReplyListURL();
    }
    
    /**
     * Defers to the subclass's hasMoreFirstList on each call.
     */
    MoreChecker createFirstListMoreChecker() {
    	return new MoreChecker() {

    		@Override
    		Boolean hasMore() {
    			return hasMoreFirstList();
    		}
    	};
    }
    
    /**
     * Album lists never report more items to the auto reader.
     */
    MoreChecker createAlbumListMoreChecker() {
    	return new MoreChecker() {
    		
    		@Override
    		Boolean hasMore() {
    			return false;
    		}
    	};
    }
	
    /**
     * Does nothing unless tips are switched on and a category is set. Each open ad entry in that
     * category becomes a first-list row under the selected site, carrying title, summary, more
     * text and ParamInt1 but no URL or content. Closed entries are only logged.
     */
    void addTipsToFirstList() {
		Boolean isOn = Gorilla.getInstance().getConfigTipOn();
      	Logger.debug("isOn " + isOn);
      	if (!isOn) {
      		Logger.debug("Do not need to display tips info.");
      		return;
      	}
      	
      	String category = Gorilla.getInstance().getCategory();
      	Logger.debug("category " + category);
      	if (StringUtils.isEmpty(category)) {
      		Logger.debug("category is empty.");
      		return;
      	}
      
      	List<CategoryItem> adList = adListManager.queryByCategory(category);
      	Logger.debug("size " + adList.size());
      	for (CategoryItem adListItem : adList) {
    		if (adListItem.getOpen() == true) {
	      		BookRecord recordListItem = new BookRecord();
	      		recordListItem.setSelectID(Gorilla.getInstance().getSelectedSite());
	      		recordListItem.setTitle(adListItem.getTitle());
	      		recordListItem.setSummary(adListItem.getSummary());
	      		recordListItem.setMore(adListItem.getMore());
	      		recordListItem.setParamInt1(adListItem.getParamInt1());
	        	firstListManager.insert(recordListItem);
    		} else {
    			Logger.debug(category + " tip is close.");
    		}
    	}
    }
	
    /**
     * One implementation exists per list type. The methods ending in "2" are called through the
     * matching ListController methods using listType.
     */
    private abstract class ListHandler {
    	abstract Boolean hasContent();
    	abstract void saveContent(String content, String replyInfo);
    	abstract String getReplyInfo2();
    	abstract Cursor getReadCursor2();
    	abstract String getContentFromCursor(Cursor cursor);
    	abstract void setListSelectID2(Long listSelectID);
    }
	
	/**
	 * The news, root and first-list encodings default to UTF-8. Subclasses override them for sites
	 * that use another charset. An unknown charset name makes the load report onFailed.
	 */
	protected String getNewsContentEncoding() {
		return "UTF-8";
	}
	
	protected String getRootListEncoding() {
		return "UTF-8";
	}
	
	protected String getFirstListEncoding() {
		return "UTF-8";
	}
	
	/**
	 * Called on the loader thread after rootListParam has been set for the current request.
	 */
	public abstract String getRootListURL();
}
