/*
 * Shows a news article from the current site controller across up to five text views, one page
 * each, with comment, share and copy buttons. If the controller has no content yet, a cancellable
 * progress dialog covers the load. The load callbacks post message 2 or 3 to ContentHandler, which
 * dismisses the dialog and shows either the pages or an error. Volume up and down move currentPage
 * and announce the selected page to accessibility services; the copy button copies that page.
 * Sharing goes through OnekeyShare, with the text cut to a length chosen per platform, and
 * onResume and onPause call the application's wakeLock and wakeUnlock as a pair.
 */
package com.xm.gorilla.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.framework.Platform;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.base.BaseSite;
import com.xm.gorilla.base.ListController;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NewsContentActivity extends Activity implements View.OnClickListener {
	private TextView pageView1;
	private TextView pageView2;
	private TextView pageView3;
	private TextView pageView4;
	private TextView pageView5;
	private Button commentButton;
	/**
	 * Index into pageViews of the page that the volume keys and the copy button act on.
	 */
	private int currentPage;
	/**
	 * Page count reported by the site; it caps currentPage on volume down.
	 */
	private int pageCount;
	private ListController site;
	private String message;
	private ProgressDialog loadingDialog;
	private ArrayList<TextView> pageViews = new ArrayList<TextView>();
	private ImageView shareBtn;// 分享到社交网络
	private ImageView clipboardBtn;// 复制到剪切板
	private String shareUrl;// 分享的页面地址
	private OnekeyShare shareHelper;
	private Context context;

	/**
	 * Holds the activity only weakly, so a load that finishes after the activity is gone is
	 * dropped.
	 */
	private ContentHandler handler = new ContentHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("onCreate in ...");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mob163_morepage);
		context = this;
		pageView1 = (TextView) this.findViewById(R.id.page1);
		pageViews.add(pageView1);
		pageView2 = (TextView) this.findViewById(R.id.page2);
		pageViews.add(pageView2);
		pageView3 = (TextView) this.findViewById(R.id.page3);
		pageViews.add(pageView3);
		pageView4 = (TextView) this.findViewById(R.id.page4);
		pageViews.add(pageView4);
		pageView5 = (TextView) this.findViewById(R.id.page5);
		pageViews.add(pageView5);
		commentButton = (Button) findViewById(R.id.commentCount);
		commentButton.setOnClickListener(this);
		commentButton.setVisibility(View.INVISIBLE);
		shareBtn = (ImageView) findViewById(R.id.morepage_share_btn);
		shareBtn.setOnClickListener(this);
		clipboardBtn = (ImageView) findViewById(R.id.morepage_clipboard_btn);
		clipboardBtn.setOnClickListener(this);

		site = (ListController) BaseSite.getSite();

		// newsContentInit runs before hasNewsContent is checked.
		site.newsContentInit();

		if (site.hasNewsContent()) {
			Logger.d("has content");
			showContent();
		} else {
			loadingDialog = ProgressDialog.show(this,
					this.getString(R.string.loading_tip),
					this.getString(R.string.mintus_tip), true, true);
			// Cancelling the dialog finishes the activity.
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			// Only this branch creates loadingDialog, and only loadContent posts messages 2 and 3,
			// so ContentHandler dismisses it without a null check.
			loadContent();
		}

		shareHelper = new OnekeyShare();
		shareHelper.disableSSOWhenAuthorize();
		// The customizer replaces the share text for each platform when a share runs.
		shareHelper.setShareContentCustomizeCallback(new ShareTextCustomizer());

	}

	private void loadContent() {
		// 2：加载成功，3：加载失败
		site.loadNewsContent(new Callbacks.SimpleCallback() {
			public void onSucceed() {
				// Callbacks only post messages, so the view work in showContent and showError runs
				// on the handler's thread, which is the one that built the activity.
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onFailed() {
				handler.sendEmptyMessage(3);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.d("onDestroy in ...");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Gorilla.getInstance().wakeLock(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Gorilla.getInstance().wakeUnlock(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Volume up moves back one page and stops at 0; the page is announced with a
			// view-selected event. Returning true keeps the key from changing the volume.
			currentPage--;
			if (currentPage < 0)
				currentPage++;

			TextView currPageView = pageViews.get(currentPage);
			currPageView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			currentPage++;
			// Clamped to pageCount - 1 and to the page views. With pageCount 0 this ends at -1 and
			// pageViews.get would throw.
			if (currentPage >= pageCount || currentPage >= pageViews.size())
				currentPage--;

			currPageView = pageViews.get(currentPage);
			currPageView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private void showContent() {
		currentPage = 0;
		// pageCount may exceed five, but only five views exist, so both the fill loop and the key
		// clamp also check the size of pageViews.
		pageCount = site.getPageCount();
		Boolean isHtml = site.isHtml();// 内容是否为HTML

		// Up to five pages are filled, one per view. Pages with null or
		// empty content keep their layout visibility.
		for (int i = 0; i < pageCount && i < pageViews.size(); i++) {
			String pageContent = site.getContentByPage(i);
			if (pageContent != null && pageContent.length() > 0) {
				TextView pageView = pageViews.get(i);
				pageView.setVisibility(View.VISIBLE);
				if (false == isHtml) {
					pageView.setText(pageContent);
				} else {
					pageView.setText(Html.fromHtml(pageContent));
				}
			}
		}
		// The first page takes focus and gets a hover-enter event, so accessibility services start
		// at it.
		pageViews.get(0).setFocusable(true);
		pageViews.get(0).setFocusableInTouchMode(true);
		pageViews.get(0).requestFocus();
		pageViews.get(0).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);

		// Null reply info hides the comment button; otherwise the reply info becomes its label.
		if (site.getReplyInfo() == null) {
			commentButton.setVisibility(Button.INVISIBLE);
		} else {
			commentButton.setVisibility(View.VISIBLE);
			commentButton.setText(site.getReplyInfo());
		}
	}

	private void showError() {
		Logger.e("http error!");
		message = this.getString(R.string.http_error);
		// currentPage is still 0 after a failed load, so the copy button then copies this error
		// text.
		pageView1.setText(message);
		pageView1.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
	}

	static class ContentHandler extends Handler {
		private WeakReference<NewsContentActivity> activityRef;

		public ContentHandler(NewsContentActivity activity) {
			activityRef = new WeakReference<NewsContentActivity>(activity);
		}

		public void handleMessage(Message msg) {
			NewsContentActivity thiz = activityRef.get();
			if (thiz == null)
				return;
			switch (msg.what) {
			// 2 means the content loaded, and 3 means it failed.
			case 2:
				if (thiz.loadingDialog.isShowing())
					thiz.loadingDialog.dismiss();
				thiz.showContent();
				break;
			case 3:
				if (thiz.loadingDialog.isShowing())
					thiz.loadingDialog.dismiss();
				thiz.showError();
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commentCount:
			site.onCommentClick(context);
			break;
		case R.id.morepage_clipboard_btn:
			// Copies the displayed text of the current page, so HTML pages are copied as their
			// rendered plain text.
			TextView pageView = pageViews.get(currentPage);
			String clipboardTxt = pageView.getText().toString();
			copyToClipboard(clipboardTxt);
			break;

		case R.id.morepage_share_btn:
			share();
			break;
		default:
			break;

		}
	}

	// 分享操作
	private void share() {
		shareHelper.setNotification(R.drawable.ic_gorilla_28_28, getString(R.string.app_name));
		shareHelper.setTitle(getString(R.string.title_share));
		this.shareUrl = site.getNewsURL();
		shareHelper.setTitleUrl(this.shareUrl);

		// HTML is reduced to plain text and cut to 140 characters for the default share text.
		String shareText = Html.fromHtml(site.getContent()).toString();
		if (shareText.length() > 140) {
			shareText = shareText.substring(0, 140);
		}
		shareHelper.setText(shareText);
		shareHelper.setUrl(this.shareUrl);
		shareHelper.setSite(getString(R.string.app_name));
		shareHelper.setSiteUrl(this.shareUrl);

		shareHelper.show(this);
	}

	// 复制到剪切板
	@SuppressLint("NewApi")
	private void copyToClipboard(String text) {
		if (text == null || text.length() == 0) {
			Logger.e("shareClipBoard no content!");
			return;
		}

		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText(Gorilla.logTag, text);
		cm.setPrimaryClip(clip);

		Toast.makeText(this, getString(R.string.clipboard_copy_ok), Toast.LENGTH_SHORT).show();
	}

	private class ShareTextCustomizer implements ShareContentCustomizeCallback {
		@SuppressWarnings("deprecation")
		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			// Example with 1500 characters of text: QZone gets 590, SinaWeibo 140, Wechat and
			// WechatMoments 1024, and QQ 40. Any other platform gets all 1500, replacing the
			// 140-character text set in share().
			String mobiContent = Html.fromHtml(site.getContent()).toString();
			Logger.d("name--->" + platform.getName());
			if ("QZone".equals(platform.getName())) {
				if (mobiContent.length() > 590) {
					mobiContent = mobiContent.substring(0, 590);
				}
			} else if ("SinaWeibo".equals(platform.getName())) {
				if (mobiContent.length() > 140) {
					mobiContent = mobiContent.substring(0, 140);
				}
			} else if ("Wechat".equals(platform.getName())) {
				if (mobiContent.length() > 1024) {
					mobiContent = mobiContent.substring(0, 1024);
				}
			} else if ("QQ".equals(platform.getName())) {
				if (mobiContent.length() > 40) {
					mobiContent = mobiContent.substring(0, 40);
				}
			} else if ("WechatMoments".equals(platform.getName())) {
				if (mobiContent.length() > 1024) {
					mobiContent = mobiContent.substring(0, 1024);
				}
			}
			paramsToShare.setText(mobiContent);
		}
	}

}
