/*
 * Shows a paged list of entries that is fetched by form-encoded post and cached in a database
 * table. onCreate reads the table, URL parts and source id from the intent, shows a one-line
 * loading placeholder and calls requestPage, whose response comes back through onLoader. A
 * successful body is handed to a PageManager.ParseThread. When that thread finishes, its listener
 * posts a message to messageHandler, which reloads the table's cursor into a MobCommonAdapter on
 * the UI thread. Scrolling to the last row once the cursor adapter exists requests the next page,
 * and tapping a row opens BlogSinaMobPageAcvitity for that row.
 */
package com.xm.gorilla.blogsina;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.CacheAdapter;
import com.xm.gorilla.adapter.MobCommonAdapter;
import com.xm.gorilla.callback.PageManager;
import com.xm.gorilla.callback.HtmlParserListener;
import com.xm.gorilla.callback.LoaderListener;
import com.xm.gorilla.util.DeviceUtil;
import com.xm.gorilla.util.ResourceLoader;
import com.xm.gorilla.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * 新浪mobile版
 */

public class BlogSinaActivity extends Activity implements LoaderListener
{
	private static final String logTag = BlogSinaActivity.class.getName();	
	private Gorilla mApp;
	
	// 数据库
	private Cursor mCursor;
	/**
	 * Null until the first parsed page has rows; onScroll checks it, so paging only starts once
	 * real rows are listed rather than the loading placeholder.
	 */
	private MobCommonAdapter mAdapter;
	private String mTable;	
	/**
	 * Shared cache taken from the application object; its cursor for mTable is read again after
	 * every parse.
	 */
	private CacheAdapter mAdapterC;
	
	// 界面显示
	private PullToRefreshListView mPullRefreshListView;
	private ListView mInnerListView;
	/**
	 * Holds only the loading text and backs the first ArrayAdapter until messageHandler swaps in
	 * the cursor adapter.
	 */
	private LinkedList<String> mItems;
	private ArrayAdapter<String> mArrayAdapter;
	private Context mContext;	
	
	// http 请求
	private String mUrl;	
	private String mBaseUrl;
	private String mParams;
	/**
	 * Number of the next page to post: requestPage sends it and then increments it, and a failed
	 * response decrements it again.
	 */
	private int mPageNumber;
	private ResourceLoader mLoader;
	
	// 设备请求
	private DeviceUtil mDevice;
	
	// 解析
	private PageManager.ParseThread mParse;
	
	// 下载更多
	private View mLoadingView;
	private View mLoadingFootView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(logTag, "onCreate ...");
		
		Intent intent = getIntent();
		mTable = intent.getStringExtra("table");
		mUrl = intent.getStringExtra("url");
		mBaseUrl = intent.getStringExtra("baseUrl");
		mParams = intent.getStringExtra("params");
		String title = intent.getStringExtra("title");
		// The address is the base joined directly to the relative part, with no separator added
		// between them.
		mUrl = mBaseUrl + mUrl;
		
		Logger.debug(logTag, "url: " + mUrl);
		Logger.debug(logTag, "baseUrl: " + mBaseUrl);
		Logger.debug(logTag, "params: " + mParams);
		Logger.debug(logTag, "table: " + mTable);
		
		setTitle(title);
		
		// 设置界面
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mobile_common_list);
		mContext = this;
		
		mLoadingFootView = LayoutInflater.from(mContext).inflate(R.layout.loading_item, null);
		
		mApp = (Gorilla) getApplication();
		mAdapterC = mApp.getCacheAdapter();
		mAdapterC.resetTable(mTable);
		
		mLoadingView = findViewById(R.id.mobile163_loading);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);		
		// Only pull-from-end is enabled; new pages are loaded by the scroll listener below, not by
		// a pull callback.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);		
		mInnerListView = mPullRefreshListView.getRefreshableView();
		
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
                // 点击第一条
                Logger.debug(logTag, "onFirstListItemClick: position");
                // Each row maps to the cursor row one lower, so a click at position 3 reads row 2.
                // With 5 rows, position 5 reads row 4, and position 6 falls to the error branch.
                if (mCursor != null && mCursor.getCount() > position - 1)
                {
                    mCursor.moveToPosition(position - 1);
                    String baseUrl = mCursor.getString(Gorilla.baseUrlIndex);
                    String url = mCursor.getString(Gorilla.urlIndex);
                    String param = mCursor.getString(Gorilla.paramsIndex);
                    String title = mCursor.getString(Gorilla.titleIndex);
                    
                    Logger.debug(logTag, "onListItemClick position---> " + position);
                    Logger.debug(logTag, "onListItemClick baseUrl---> " + baseUrl);
                    Logger.debug(logTag, "onListItemClick url---> " + url);
                    Logger.debug(logTag, "onListItemClick params---> " + param);
                    Logger.debug(logTag, "onListItemClick title---> " + title);
                    
                    // The page activity reads url, title, params and baseUrl back under these same
                    // extra keys; the table extra is passed along as well.
                    Intent intent = new Intent(mContext, BlogSinaMobPageAcvitity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", title);
                    intent.putExtra("params", param);             
                    intent.putExtra("baseUrl", baseUrl);
                    intent.putExtra("table", mTable);
                   
                    startActivity(intent);
                }
                else
                {
                    Logger.error(logTag, "onFirstListItemClick: wrong position");
                }
            
			}});
		
		mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Set when the last row becomes visible and consumed on the next idle state, so a
			// fling that ends at the bottom triggers a single page request.
			private boolean mIsLast = false;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				if (mIsLast == true && scrollState == SCROLL_STATE_IDLE)
				{
					mIsLast = false;
					Logger.debug(logTag, "onScrollStateChanged: get next page");
					requestPage();
				}
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
				// lastPos counts rows up to the end of the visible window: a first visible row of
				// 7 with 3 rows visible gives 10, which equals a total of 10, so the list is at
				// its bottom.
				int lastPos = firstVisibleItem + visibleItemCount;

		        if (lastPos > 0 && lastPos == totalItemCount && mAdapter != null) {
		            mIsLast = true;
		            Logger.debug(logTag, "onScroll is lastrow, last count:" + mInnerListView.getFooterViewsCount());
		            // The loading footer is added only while exactly one footer is present, which
		            // stops repeated onScroll calls at the bottom from adding it again.
		            if (mInnerListView.getFooterViewsCount() == 1)
		            {
			            mInnerListView.addFooterView(mLoadingFootView);
			            Logger.debug(logTag, "onScroll is lastrow");
		            }
		        }				
			}

		
		});
	
		mItems = new LinkedList<String>();
		mItems.add(getString(R.string.desc_loading));
		
		mArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mItems);
		
		// The placeholder adapter goes in first so the list shows the loading text until parsed
		// rows arrive.
		mInnerListView.setAdapter(mArrayAdapter);
		
		// 请求页面
		mDevice = new DeviceUtil(mContext);		
		mLoader = new ResourceLoader();
		// The listener must be set before requestPage so the response reaches onLoader.
		mLoader.setLoaderListener(this);
		
		mApp.setCurrTable(mTable);
		mPageNumber = 1;
		requestPage();
	}	
	
	@Override
    protected void onDestroy() {    		
		super.onDestroy();
		Logger.debug(logTag, "onCreate ...");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(logTag, "onResume in...");
        // Selects this list's table again on return, because the page activity switches the
        // application to its own cache table in its onCreate.
        mApp.setCurrTable(mTable);
    }	
     
	@Override
	public void onLoader(PageManager.PageUrl pageUrl, String pageSource, int isFirst) {
		Logger.debug(logTag, "onLoader 1...");		
	}

	@Override
	public void onLoader(int statusCode, Header[] headers, byte[] body) 
	{
		Logger.debug(logTag, "onLoader ... statusCode: " + statusCode);
		switch(statusCode)
		{
		// Code 3 shows the loading view, and codes 2 and 4 hide it; code 1 leaves it up until
		// messageHandler hides it after parsing.
		case 3:
			setLoadingVisible(true);
			break;
		case 1:			
			String source;
			try {
				// The body is decoded as UTF-8 and parsed on the separate ParseThread, so
				// onHtmlParserStop runs off the UI thread and must hand its result to
				// messageHandler.
				source = new String(body, "UTF8");
				Logger.debug(logTag, "pageSource:  " + source);
				
				PageManager.PageUrl pageUrl = new PageManager.PageUrl(mBaseUrl, mUrl, mParams);
				
				// htmlParserListener 参数是用来返回解析状态
				mParse = new PageManager.ParseThread(pageUrl, source, new HtmlParserListener() {
				
				
					@Override
					public void onHtmlParserStop(Object result) 
					{					
						Message msg = messageHandler.obtainMessage();
						msg.what = BLOGSINALEVEL;
						// arg1 carries the result read as an integer; if the result's string form
						// is not a number, parseInt throws and no message is sent.
						msg.arg1 = Integer.parseInt(String.valueOf(result));
						msg.sendToTarget();
					}
					@Override
					public void onHtmlParser(int state, String text) 
					{						 						 
						
					}

				});
				
				// 开始解析
				mParse.start();
				
			} catch (UnsupportedEncodingException e) {
				Logger.error(logTag, "error parseHxylLevel0 UTF8");
			}
		    break;
		case 2:
			// Example: page 3 was posted, so mPageNumber became 4, and the decrement below sets it
			// back to 3 for the next scroll to the bottom.
			setLoadingVisible(false);
			// 请求失败, 下次重新请求同一页
			mPageNumber--;
			Toast.makeText(mContext, getString(R.string.http_error), Toast.LENGTH_SHORT).show();
			break;
		case 4:
			setLoadingVisible(false);			
			break;			
		default:			
			break;
		}
	}
	
	
	// ----------------------- 消息句柄 ------------------------//
	private final static int BLOGSINALEVEL = 0;
	
	

	// 消息机制
	private Handler messageHandler = new Handler()
	{
		// The handler is created with the activity on the main thread, so this code runs where the
		// list views may be changed; the parse thread only posts to it.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
				case BLOGSINALEVEL:
				{
					setLoadingVisible(false);
					
					// The previous cursor is closed before the table is queried again, so each
					// parse leaves one cursor open.
					closeCursor(mCursor);
					mCursor = mAdapterC.getMenuCursor(mTable, mTable);
					Logger.debug(logTag, "cursor size: " + mCursor.getCount());
					
					// With an empty result, the loading footer stays and the adapter is left as it
					// was.
					if (mCursor != null && mCursor.getCount() > 0)
					{					
						mInnerListView.removeFooterView(mLoadingFootView);
						
						// The first non-empty result replaces the placeholder ArrayAdapter; later
						// pages only swap the cursor inside the same adapter.
						if (mAdapter == null)
						{
							mAdapter = new MobCommonAdapter(mContext, mCursor);
							mInnerListView.setAdapter(mAdapter);
							mInnerListView.setSelection(1);
						}
						else
						{
							mAdapter.changeCursor(mCursor);
						}
					}
					
					break;
				}
			}
		}
		
	};
	
	private void setLoadingVisible(boolean isVisible)
	{
		if (isVisible)
			mLoadingView.setVisibility(View.VISIBLE);
		else
			mLoadingView.setVisibility(View.GONE);
	}
	
	private void closeCursor(Cursor cursor)
	{
		if (cursor != null && cursor.isClosed() == false)
		{
			cursor.close();
		}
		
	}
	
	private void requestPage()
	{
		// Each call posts one page, and mPageNumber is incremented after the post even when
		// encoding throws. For example, a first call posts page_num 1 and leaves 2.
		if (mUrl != null)
		{		
			List<NameValuePair> nameValuePairs  = new ArrayList<NameValuePair>();  
	        nameValuePairs.add(new BasicNameValuePair("page_size", "10"));  
	        nameValuePairs.add(new BasicNameValuePair("system_id", "android"));
	        nameValuePairs.add(new BasicNameValuePair("device_id", mDevice.getDeviceID40()));
	        nameValuePairs.add(new BasicNameValuePair("from", "blog"));
	        nameValuePairs.add(new BasicNameValuePair("page_num", Integer.toString(mPageNumber)));  
	        nameValuePairs.add(new BasicNameValuePair("source_id", mParams));
	        nameValuePairs.add(new BasicNameValuePair("__app_key", "YOUR_APP_KEY"));
	        nameValuePairs.add(new BasicNameValuePair("device_id", mDevice.getDeviceID40()));
	        nameValuePairs.add(new BasicNameValuePair("version", "02000000"));
	        nameValuePairs.add(new BasicNameValuePair("system_id", "2"));
	        nameValuePairs.add(new BasicNameValuePair("app_channel_id", "62050"));
		      
	        try 
	        {
				// The pairs are form-encoded as UTF-8 and sent with an explicit form content type;
				// the response arrives later in onLoader.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);	
				mLoader.post(mContext, mUrl, entity, "application/x-www-form-urlencoded");
			} 
	        catch (UnsupportedEncodingException e) 
	        {
				e.printStackTrace();
			}
			// 下一页
	        mPageNumber++;		
		}
		else
		{
			Logger.error(logTag, "requestPage mUrl is null");
		}
	}
}
