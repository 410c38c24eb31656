/*
 * Shows the cached text of one content row split over up to five page views, lets the volume keys
 * move an accessibility focus between those pages, and offers sharing and copying to the
 * clipboard. onCreate reads the row id and table name from the launching intent, loads the text
 * through the application's cache adapter, and hands it to a ParseThread that splits it into
 * pages. The currentPage index moved by the volume keys is also read by the clipboard button,
 * which copies that one page. The share button first looks up the row's URL, then fills and opens
 * the share menu, whose callback trims the text for each target platform.
 */
package com.xm.gorilla.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.callback.PageManager.PageUrl;
import com.xm.gorilla.callback.PageManager.ParseThread;
import com.xm.gorilla.util.Logger;

import java.util.ArrayList;

public class NewsMorePageActivity extends Activity implements View.OnClickListener {


	private static final String TAG = NewsMorePageActivity.class.getName();

	/**
	 * Held only between onResume and onPause; it is set back to null on release so the next
	 * onResume acquires a new one.
	 */
	private PowerManager.WakeLock wakeLock;

	private TextView firstPageView, secondPageView, thirdPageView,
			fourthPageView, fifthPageView;

	/**
	 * Page views in display order, so index i shows page i of the parsed text; the five entries
	 * cap how many pages can be shown.
	 */
	private ArrayList<TextView> pageViews = new ArrayList<TextView>();

	/**
	 * pageCount is the number of shown pages (at most 5); currentPage is the 0-based index moved
	 * by the volume keys and read by the clipboard button.
	 */
	private int pageCount, currentPage;

	private Gorilla gorilla;
	private int contentId;
	private String tableName;

	private ParseThread page;
	/**
	 * Full text of the content; it is the source for the share text and for the per-platform
	 * trimming in ShareCallback.
	 */
	private String pageContent;
	private OnekeyShare sharemenu;
	/**
	 * Filled from the cache row on each share click, before showShareDialog reads it.
	 */
	private String shareUrl;
	private ImageView shareButton;
	private ImageView clipboardButton;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(TAG, "onCreate in");

		context = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.morepage);

		shareButton = (ImageView) findViewById(R.id.morepage_share_btn);
		shareButton.setOnClickListener(this);
		clipboardButton = (ImageView) findViewById(R.id.morepage_clipboard_btn);
		clipboardButton.setOnClickListener(this);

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

		Intent data = getIntent();
		// Missing extras give id 0 and a null table name, and both are passed unchanged to the
		// cache lookup.
		contentId = data.getIntExtra("idContent", 0);
		tableName = data.getStringExtra("table");
		Logger.debug(TAG, "idContent-----" + contentId);
		Logger.debug(TAG, "table-----" + tableName);

		gorilla = (Gorilla) getApplication();

		String content = gorilla.getCacheAdapter().getIdContent(tableName,
				contentId);

		page = new ParseThread(content);

		currentPage = 0;
		// Caps the page count at the five available views; for example, 8 parsed pages show only
		// the first 5, and 3 pages show 3.
		pageCount = (page.getPageNumber() > 5) ? 5 : page.getPageNumber();

		// Empty or missing content puts the download-error string into the first view instead of
		// any page text.
		if (page == null || content == null || content.length() <= 0) {
			Logger.error(TAG, "wrong, no cotent display!");
			pageContent = getString(R.string.download_wrong);
			firstPageView.setText(pageContent);
		} else {
			for (int i = 0; i < pageCount; i++) {
				String mcontent = page.getPageContent(i);
				TextView iView = pageViews.get(i);
				// Each filled view is made visible; views past pageCount keep the visibility the
				// layout gives them.
				iView.setVisibility(View.VISIBLE);
				iView.setText(mcontent);
			}
		}
		// Replaces any error string stored above with the parser's whole-text content, which is
		// what sharing uses.
		pageContent = page.getPageContent();

		sharemenu = new OnekeyShare();
		// 关闭sso授权
		sharemenu.disableSSOWhenAuthorize();

		// The callback trims the text for each platform just before that share is sent.
		sharemenu.setShareContentCustomizeCallback(new ShareCallback());
	}

	@Override
	protected void onResume() {

		super.onResume();
		Logger.debug(TAG, "onResume");
		// Keeps the screen on while the activity is in the foreground; onPause clears the flag
		// again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Acquires only when no lock is left from an earlier resume, so repeated resumes do not
		// stack acquisitions.
		if (null == wakeLock) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
					"Gorilla");
			wakeLock.acquire();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Releases only a lock that is still held, then drops the reference so that onResume
		// creates a new one.
		if (null != wakeLock && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed to move between pages instead of changing the volume; all other
		// keys fall through to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Steps back one page and undoes the step at the first page, so the index never goes
			// below 0; for example, 0 becomes -1 and then 0 again.
			currentPage--;
			Logger.debug(TAG, "pageNumber=" + pageCount);
			Logger.debug(TAG, "currentPageNumber=" + currentPage);
			if (currentPage < 0) {
				currentPage++;
			}
			// The hover-enter event makes an accessibility service announce the page view that is
			// now selected.
			pageViews.get(currentPage).sendAccessibilityEvent(
					AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			currentPage++;
			Logger.debug(TAG, "pageNumber=" + pageCount);
			Logger.debug(TAG, "currentPageNumber=" + currentPage);
			// Undoes a step past the last shown page; with pageCount 3, index 2 becomes 3 and then
			// 2 again.
			if (currentPage >= pageCount) {
				currentPage--;
			}
			pageViews.get(currentPage).sendAccessibilityEvent(
					AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Fills the share menu with the title, the URL and the text cut to 140 characters, then opens
	 * it; shareUrl must already have been set by onClick.
	 */
	private void showShareDialog(){
		// 通知栏图标
		sharemenu.setNotification(R.drawable.ic_gorilla_28_28,
				getString(R.string.app_name));
		sharemenu.setTitle(getString(R.string.title_share));
	
		sharemenu.setTitleUrl(shareUrl);
		// text是分享文本
		String text = pageContent;
		if (text.length() > 140) {
			text = text.substring(0, 140);
		}
	 
		sharemenu.setText(text);
		sharemenu.setUrl(shareUrl);
		// site是分享此内容的网站名称
		sharemenu.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		sharemenu.setSiteUrl(shareUrl);
		sharemenu.show(this);
	}
	
	/**
	 * Runs once for each chosen platform, and each recognised platform name gets its own length
	 * cap. For example, a 700-character text is cut to 590, 140 or 40 by the smaller caps and kept
	 * whole under the 1024 caps; names it does not recognise get the text uncut.
	 */
	private class ShareCallback implements ShareContentCustomizeCallback {
		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			// Starts again from the full text, so the 140-character cut made in showShareDialog
			// does not apply here.
			String text = pageContent;
			Logger.debug(TAG, "name--->" + platform.getName());
			if ("QZone".equals(platform.getName())) {
                int limit = 590;
                if (text.length() > limit) {
                    text = text.substring(0,limit);
                }
			} else if ("SinaWeibo".equals(platform.getName())) {
	            int limit = 140;
	            if (text.length() > limit) {
	                text = text.substring(0,limit);
	            }
			} else if ("Wechat".equals(platform.getName())) {
	            int limit = 1024;
	            if (text.length() > limit) {
	                text = text.substring(0,limit);
	            }
			} else if ("QQ".equals(platform.getName())) {
	            int limit = 40;
	            if (text.length() > limit) {
	                text = text.substring(0,limit);
	            }
			} else if ("WechatMoments".equals(platform.getName())) {
				int limit = 1024;
				if (text.length() > limit) {
					text = text.substring(0, limit);
				}
			}
			paramsToShare.setText(text);
		}
		
	}

	@SuppressLint("NewApi")
	private void copyToClipboard(String str) {
		// Null or empty input only logs and returns, without touching the clipboard or showing a
		// toast.
		if (str == null || str.length() == 0) {
			Logger.error(TAG, "shareClipBoard no content!");
			return;
		}

		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// Uses the application's log tag as the label of the clip.
		cm.setPrimaryClip(ClipData.newPlainText(Gorilla.logTag, str));
		Toast.makeText(context, context.getString(R.string.clipboard_copy_ok),
				Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.morepage_share_btn:
			// Looks up the content row by its _id to build the absolute URL; the cursor is closed
			// as soon as the URL has been read.
			Cursor cursor = gorilla.getCacheAdapter().getCursor(tableName, "_id",
					Integer.toString(contentId));
			shareUrl = PageUrl.getAbsUrl(cursor);
			cursor.close();

			showShareDialog();
			break;
		case R.id.morepage_clipboard_btn:
			// Copies only the page at currentPage, not the whole text.
			copyToClipboard(page.getPageContent(currentPage));
			break;
		default:
			break;
		}
	}

}
