/*
 * Shows one fetched document's parsed content spread over up to five text pages. onCreate reads
 * the URL and parse parameters from the intent, shows a loading line and requests pageUrl through
 * ResourceLoader.get. onLoader decodes a successful body and runs PageManager's content parser on
 * a ContentParseThread. When parsing ends or the request fails, a message to messageHandler moves
 * display work to the UI thread, where showPages or showHttpError fills the TextViews and sets
 * pageContent. Volume keys step selectedIndex through the shown pages, the clipboard button copies
 * the selected page, and sharing sends pageContent trimmed per platform; the screen is kept on
 * while resumed.
 */
package com.xm.gorilla.blogsina;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.framework.Platform;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.callback.PageManager;
import com.xm.gorilla.callback.HtmlParserListener;
import com.xm.gorilla.callback.LoaderListener;
import com.xm.gorilla.util.ResourceLoader;
import com.xm.gorilla.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;

public class BlogSinaMobPageAcvitity extends Activity implements
		android.view.View.OnClickListener, LoaderListener {
	private static final String logTag = BlogSinaMobPageAcvitity.class
			.getName();

	// 上一页存取
	private int selectedIndex;
	/**
	 * Number of TextViews filled by showPages, never more than five; it bounds navigation with the
	 * volume-down key.
	 */
	private int pageCount;
	/**
	 * Holds the five page views in order from page1 to page5, so index i shows parser page i.
	 */
	private ArrayList<TextView> pageViews = new ArrayList<TextView>();

	// 页面显示
	private TextView firstPageView;
	private TextView secondPageView;
	private TextView thirdPageView;
	private TextView fourthPageView;
	private TextView fifthPageView;
	private ImageView clipboardButton;
	private ImageView shareButton;

	// 唤醒锁
	private PowerManager.WakeLock wakeLock;

	// 分析
	private PageManager.ParseThread htmlParser;

	// 页面内容
	private String pageUrl;
	private String pageTitle;
	private String pageParams;
	private String pageBaseUrl;
	/**
	 * Text offered for sharing: either the whole parsed content or the error text, and null until
	 * one of them is shown.
	 */
	private String pageContent;
	private Gorilla app;
	/**
	 * Table the application is switched to while this screen is open.
	 */
	private String cacheTable = "CacheTable";

	// 加载页面
	private ResourceLoader requestLoader;

	// -------------------------分享---------------------------

	private OnekeyShare shareHelper;

	/**
	 * Cuts pageContent to a per-platform maximum: a 200-character text goes to SinaWeibo as its
	 * first 140 characters and to QQ as its first 40, while unlisted platforms get the full text.
	 * share() only calls show() after checking that pageContent is non-null.
	 */
	private class ShareTextCustomizer implements ShareContentCustomizeCallback {
		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

			String text = pageContent;

			Logger.debug(logTag, "name--->" + platform.getName());

			if ("QZone".equals(platform.getName())) {
				if (text.length() > 590)
					text = text.substring(0, 590);
			} else if ("SinaWeibo".equals(platform.getName())) {
				if (text.length() > 140)
					text = text.substring(0, 140);
			} else if ("Wechat".equals(platform.getName())) {
				if (text.length() > 1024)
					text = text.substring(0, 1024);
			} else if ("QQ".equals(platform.getName())) {
				if (text.length() > 40)
					text = text.substring(0, 40);
			} else if ("WechatMoments".equals(platform.getName())) {
				if (text.length() > 1024)
					text = text.substring(0, 1024);
			}

			paramsToShare.setText(text);
		}
	}

	// ----------------------------消息响应-------------------------
	private final static int BLOGSINASHOWPAGE = 2;
	private final static int SHOWHTTPERROR = 3;

	// 消息机制
	private Handler messageHandler = new Handler() {

		// Runs on the thread that created the activity, so parse and HTTP results reach the views
		// only through these two message codes.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case BLOGSINASHOWPAGE: {
				showPages();
				break;
			}
			case SHOWHTTPERROR: {
				showHttpError();
				break;
			}
			}
		}

	};

	// 解析线程
	private class ContentParseThread extends Thread {

		private PageManager.ParseThread parser;
		private int mode;

		public ContentParseThread(int mode, PageManager.ParseThread parser) {
			this.mode = mode;
			this.parser = parser;
		}

		/**
		 * Mode 0 runs the content parser on this thread, and any other mode does nothing; the
		 * ParseThread itself is never started, only its parse method is called.
		 */
		@Override
		public void run() {
			super.run();
			if (mode == 0)
				parser.parseBlogSinaMobContent();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.debug(logTag, "onCreate in ...");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mob163_morepage);

		// 应用
		app = (Gorilla) getApplication();

		// 初始化视图控件
		firstPageView = (TextView) findViewById(R.id.page1);
		pageViews.add(firstPageView);
		secondPageView = (TextView) findViewById(R.id.page2);
		pageViews.add(secondPageView);
		thirdPageView = (TextView) findViewById(R.id.page3);
		pageViews.add(thirdPageView);
		fourthPageView = (TextView) findViewById(R.id.page4);
		pageViews.add(fourthPageView);
		fifthPageView = (TextView) findViewById(R.id.page5);
		pageViews.add(fifthPageView);
		Button commentButton = (Button) findViewById(R.id.commentCount);
		// The comment count button is hidden on this screen.
		commentButton.setVisibility(View.GONE);

		shareButton = (ImageView) findViewById(R.id.morepage_share_btn);
		shareButton.setOnClickListener(this);
		clipboardButton = (ImageView) findViewById(R.id.morepage_clipboard_btn);
		clipboardButton.setOnClickListener(this);

		// 接收连接
		Intent intent = getIntent();
		pageUrl = intent.getStringExtra("url");
		pageTitle = intent.getStringExtra("title");
		pageParams = intent.getStringExtra("params");
		pageBaseUrl = intent.getStringExtra("baseUrl");

		Logger.debug(logTag, "mUrl: " + pageUrl);
		Logger.debug(logTag, "mTitle: " + pageTitle);
		Logger.debug(logTag, "mParams: " + pageParams);
		Logger.debug(logTag, "mBaseUrl: " + pageBaseUrl);

		// 显示标题
		firstPageView.setText(String.format(getString(R.string.page_loading),
				pageTitle));

		// 开始加载页面
		requestLoader = new ResourceLoader();
		// The listener is set first so the response to the get below reaches onLoader.
		requestLoader.setLoaderListener(this);

		// 构建cache表
		app.setCurrTable(cacheTable);

		// The application was switched to cacheTable just above; the list activity switches it
		// back to its own table in onResume.
		requestLoader.get(pageUrl);

		shareHelper = new OnekeyShare();
		shareHelper.disableSSOWhenAuthorize();
		shareHelper.setShareContentCustomizeCallback(new ShareTextCustomizer());
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug(logTag, "onDestroy in ...");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 屏幕设置常开
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The lock is acquired at most once per resume; onPause releases it and nulls the field,
		// so the next onResume takes a fresh one and acquire and release stay paired.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
					"Gorilla");
			wakeLock.acquire();
		}

	}

	@Override
	protected void onPause() {

		super.onPause();

		// 降低屏幕常开
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	// 屏蔽原有键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// 音量加号处理，向上
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Clamped at the first page: from 0 the index drops to -1 and is set back to 0.
			selectedIndex--;
			if (selectedIndex < 0)
				selectedIndex++;
			pageViews.get(selectedIndex).sendAccessibilityEvent(4);
			// Returning true consumes the key, so the volume keys step through pages instead of
			// reaching the default handling.
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Clamped below pageCount: with 3 pages, index 2 becomes 3 and returns to 2. Before
			// any page is shown, pageCount is 0, so the index stays at 0.
			selectedIndex++;
			if (selectedIndex >= pageCount)
				selectedIndex--;
			pageViews.get(selectedIndex).sendAccessibilityEvent(4);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLoader(PageManager.PageUrl pageUrl, String pageSource, int statusCode) {

	}

	@Override
	public void onLoader(int statusCode, Header[] headers, byte[] body) {
		Logger.debug(logTag, "onLoader ... statusCode: " + statusCode);
		switch (statusCode) {
		// Code 1 parses the body, code 2 shows the HTTP error text through the handler, and other
		// codes are ignored.
		case 1:
			String source;
			try {
				source = new String(body, "UTF8");
				Logger.debug(logTag, "pageSource:  " + source);

				PageManager.PageUrl pageUrl = new PageManager.PageUrl(pageBaseUrl, this.pageUrl,
						pageParams);

				// htmlParserListener 参数是用来返回解析状态
				htmlParser = new PageManager.ParseThread(pageUrl, source,
						new HtmlParserListener() {

							@Override
							public void onHtmlParserStop(Object result) {

								Message msg = messageHandler.obtainMessage();
								msg.what = BLOGSINASHOWPAGE;
								msg.sendToTarget();
							}

							@Override
							public void onHtmlParser(int state, String text) {

							}

						});

				// Mode 0 selects parseBlogSinaMobContent; when it ends, the listener's stop
				// callback posts BLOGSINASHOWPAGE.
				ContentParseThread parseThread = new ContentParseThread(0, htmlParser);
				parseThread.start();

			} catch (UnsupportedEncodingException e) {
				Logger.error(logTag, "error mobile 163 page error");
			}
			break;
		case 2:
			Message msg = messageHandler.obtainMessage();
			msg.what = SHOWHTTPERROR;
			msg.sendToTarget();
			break;
		}
	}

	private void showPages() {
		// 更新解析后内容
		selectedIndex = 0;
		// At most five pages fit in pageViews: a parser page count of 7 shows 5, and a count of 3
		// shows 3. Views past pageCount keep the visibility set in the layout.
		pageCount = htmlParser.getPageNumber() <= 5 ? htmlParser
				.getPageNumber() : 5;
		String content = null;
		TextView page = null;
		if (htmlParser != null) {
			for (int i = 0; i < pageCount; i++) {
				content = htmlParser.getPageContent(i);
				page = pageViews.get(i);
				page.setVisibility(View.VISIBLE);
				page.setText(content);
			}
			// The whole content, not a single page, is kept for sharing.
			pageContent = htmlParser.getPageContent();
		} else {
			Logger.error(logTag, "wrong, no cotent display!");
			pageContent = getString(R.string.download_wrong);
			firstPageView.setText(pageContent);
		}
		// Selection resets to the first page, which gets the same accessibility event that the
		// volume keys send for other pages.
		pageViews.get(selectedIndex).sendAccessibilityEvent(4);
	}

	private void showHttpError() {
		Logger.error(logTag, "http error!");
		pageContent = getString(R.string.http_error);
		firstPageView.setText(pageContent);
		firstPageView.sendAccessibilityEvent(4);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.morepage_share_btn: {
			share();
			break;
		}
		case R.id.morepage_clipboard_btn: {
			// Copies only the page at selectedIndex; without a parser, null is passed and
			// copyToClipboard logs and returns.
			copyToClipboard(htmlParser != null ? htmlParser.getPageContent(selectedIndex) : null);
			break;
		}
		default: {
			break;
		}
		}
	}

	// 分享
	private void share() {

		// pageUrl serves as title URL, link and site URL, and the app name is used as the site
		// name.
		shareHelper.setNotification(R.drawable.ic_gorilla_28_28,
				getString(R.string.app_name));
		shareHelper.setTitle(getString(R.string.title_share));

		// QzoneContent
		shareHelper.setTitleUrl(pageUrl);

		// share content
		String text = pageContent;
		// Same 140-character cut as SinaWeibo; pageContent is null until a page or an error has
		// been shown, and nothing is shared then.
		if (text == null) {
			return;
		}
		if (text.length() > 140) {
			text = text.substring(0, 140);
		}
		shareHelper.setText(text);
		shareHelper.setUrl(pageUrl);

		shareHelper.setSite(getString(R.string.app_name));
		shareHelper.setSiteUrl(pageUrl);

		shareHelper.show(this);
	}

	/**
	 * ClipboardManager in android.content needs API level 11, hence the lint suppression.
	 */
	@SuppressLint("NewApi")
	private void copyToClipboard(String text) {
		// Null or empty text leaves the clipboard unchanged and shows no toast.
		if (text == null || text.length() == 0) {
			Logger.error(logTag, "shareClipBoard no content!");
			return;
		}
		ClipboardManager clipboard = (ClipboardManager) (getSystemService(Context.CLIPBOARD_SERVICE));
		ClipData clip = ClipData.newPlainText(Gorilla.logTag, text);
		clipboard.setPrimaryClip(clip);
		Toast.makeText(this, getString(R.string.clipboard_copy_ok),
				Toast.LENGTH_SHORT).show();
	}

}
