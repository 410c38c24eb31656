/*
 * Shows one blog article spread over up to five text views, and lets the user like it, subscribe,
 * share it, copy a page, open its comments, or log in and register. onCreate picks a content
 * source from the intent's type. It then either shows cached content at once, or shows a progress
 * dialog and loads the article. Every asynchronous callback posts a numbered message to
 * ContentHandler, so all UI changes run on the main thread. progressDialog is shared: each load,
 * like, subscribe or login replaces it, and the callbacks dismiss whichever one is current.
 */
package com.xm.gorilla.blogsina;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.base.ForumDialog;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.callback.ContentSource;
import com.xm.gorilla.site.SinaBlogProvider;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BlogContentActivity extends Activity implements OnClickListener {

	/**
	 * Main-thread target for every callback result; it holds this activity only through a weak
	 * reference.
	 */
	private ContentHandler handler;
	/**
	 * Chosen by the intent's type in onCreate. It supplies the parsed article, the comment API and
	 * the account used for login checks.
	 */
	private ContentSource site;
	private SinaBlogProvider blogManager;
	/**
	 * Index of the page view last selected with the volume keys; onKeyDown keeps it between 0 and
	 * pageCount - 1.
	 */
	private int currentPage;
	/**
	 * Page count reported by the source; it can be larger than the five views.
	 */
	private int pageCount;
	private String url;
	private TextView pageView1;
	private TextView pageView2;
	private TextView pageView3;
	private TextView pageView4;
	private TextView pageView5;
	/**
	 * Filled in order page1 to page5, so list index i shows article page i.
	 */
	private ArrayList<TextView> pageViews = new ArrayList<TextView>();
	private Button commentCountButton;
	private Button ownerButton;
	private ImageView likeButton;
	private ImageView subscribeButton;
	private ImageView shareButton;
	private ImageView clipboardButton;
	private String errorMessage;
	private ForumDialog loginDialog;
	private Context context;
	/**
	 * Reassigned by each operation that waits on the network; its callbacks dismiss the latest
	 * one.
	 */
	private ProgressDialog progressDialog;
	private OnekeyShare shareHelper;

	private static final String TAG = BlogContentActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.debug(TAG, "onCreate in ...");
		this.blogManager = SinaBlogProvider.getInstance();
		// requestWindowFeature must run before setContentView, or Android rejects the window
		// feature.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.blog_content_page);

		context = this;
		// Created before any request starts, so every callback has a target to post to.
		this.handler = new ContentHandler(this);
		pageView1 = (TextView) findViewById(R.id.page1);
		pageViews.add(pageView1);
		pageView2 = (TextView) findViewById(R.id.page2);
		pageViews.add(pageView2);
		pageView3 = (TextView) findViewById(R.id.page3);
		pageViews.add(pageView3);
		pageView4 = (TextView) findViewById(R.id.page4);
		pageViews.add(pageView4);
		pageView5 = (TextView) findViewById(R.id.page5);
		pageViews.add(pageView5);
		commentCountButton = (Button) findViewById(R.id.commentCount);
		commentCountButton.setOnClickListener(this);
		shareButton = (ImageView) findViewById(R.id.morepage_share_btn);
		shareButton.setOnClickListener(this);
		clipboardButton = (ImageView) findViewById(R.id.morepage_clipboard_btn);
		clipboardButton.setOnClickListener(this);

		Intent intent = this.getIntent();
		url = intent.getStringExtra("url");
		// Falls back to -1 when the intent carries no type.
		int type = intent.getIntExtra("type", -1);
		Logger.debug(TAG, "mUrl: " + url);
		Logger.debug(TAG, "type: " + type);

		// The dialog gets the same handler, so login and registration flow back through
		// ContentHandler.
		loginDialog = new ForumDialog(this, handler);
		loginDialog.setType(type);

		// Shared by like and subscribe: it dismisses the current progress dialog, then posts 6 on
		// success or 7 on failure.
		Callbacks.SimpleCallback dataCallback = new Callbacks.SimpleCallback() {

			@Override
			public void onSucceed() {
				progressDialog.dismiss();
				handler.obtainMessage(6).sendToTarget();

			}

			@Override
			public void onFailed() {
				progressDialog.dismiss();
				handler.obtainMessage(7).sendToTarget();
			}
		};
		ownerButton = (Button) findViewById(R.id.blog_owner);
		ownerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				blogManager.onOwnerClick(BlogContentActivity.this);
			}
		});
		likeButton = (ImageView) findViewById(R.id.image_like);
		likeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// site is assigned later in onCreate; this runs only on a click, after onCreate
				// has finished. Without a login, the action is replaced by the login dialog.
				if (site.getBBS().isLogin()) {
					progressDialog = ProgressDialog.show(BlogContentActivity.this, context.getString(R.string.loading_tip),
							context.getString(R.string.mintus_tip), true, true);
					// Cancelling the wait closes the whole activity, not just the request.
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
					blogManager.like(dataCallback);
				} else {
					loginDialog.loginR();
				}
			}
		});

		subscribeButton = (ImageView) findViewById(R.id.image_sub);
		subscribeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (site.getBBS().isLogin()) {
					progressDialog = ProgressDialog.show(BlogContentActivity.this, context.getString(R.string.loading_tip),
							context.getString(R.string.mintus_tip), true, true);
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
					blogManager.subscribe(dataCallback);
				} else {
					loginDialog.loginR();
				}
			}
		});

		site = Gorilla.getInstance().getWebSite(type);
		// Called before hasNewsContent so the source's content state is set up before the cache
		// check.
		site.newsContentInit();
		if (site.hasNewsContent(url)) {
			Logger.debug(TAG, "has content");
			// Cached article: render immediately, with no dialog and no network request.
			this.showContent();
		} else {
			// The dialog is cancelable; cancelling it finishes the activity, because there is
			// nothing to show without content.
			progressDialog = ProgressDialog.show(this, getString(R.string.loading_tip), getString(R.string.mintus_tip), true, true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			loadContent();
		}
		// Configured once here; share() fills in the per-article fields on each tap.
		shareHelper = new OnekeyShare();
		shareHelper.disableSSOWhenAuthorize();
		shareHelper.setShareContentCustomizeCallback(new ShareContentCustomizer());
	}

	/**
	 * Asks the source to fetch the article at url. The result arrives as message 2 (render) or 3
	 * (error), so showContent and showError run on the main thread.
	 */
	private void loadContent() {
		this.site.loadNewsContent(this.url, new com.xm.gorilla.callback.Callbacks.SimpleCallback() {

			@Override
			public void onSucceed() {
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
		Logger.debug(TAG, "onDestroy in ...");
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
			this.currentPage--;
			if (this.currentPage < 0) {
				this.currentPage++;
			}
			pageViews.get(this.currentPage).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);

			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			this.currentPage++;
			if (this.currentPage >= this.pageCount) {
				this.currentPage--;
			}

			pageViews.get(this.currentPage).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads the provider's current like and subscribe flags. Each button's image and content
	 * description are set together, so screen readers announce the action a tap would do.
	 */
	private void refreshButtons() {
		if (blogManager.isLike()) {
			likeButton.setContentDescription(context.getString(R.string.like_remove));
			likeButton.setImageResource(R.drawable.collect_cancel_btn_selector);
		} else {
			likeButton.setContentDescription(context.getString(R.string.add_2_like));
			likeButton.setImageResource(R.drawable.like_btn_seletor);
		}
		if (blogManager.isSubscribe()) {
			subscribeButton.setContentDescription(context.getString(R.string.sina_blog_subscribe_delete));
			subscribeButton.setImageResource(R.drawable.sub_delete_btn_seletor);
		} else {
			subscribeButton.setContentDescription(context.getString(R.string.sina_blog_subscribe));
			subscribeButton.setImageResource(R.drawable.sub_btn_seletor);
		}

	}

	private void showContent() {
		// Resets selection to the first page each time content is rendered.
		currentPage = 0;
		// Pages are filled up to the number of page views. For example, with pageCount 6, pages
		// 0 to 4 are shown.
		pageCount = site.getContentPageObject().getPageCount();
		// Decides per article whether page text is rendered as HTML or set as plain text.
		Boolean isHtml = site.getContentPageObject().isHtml();
		for (int i = 0; i < pageCount && i < pageViews.size(); i++) {
			String content = site.getContentPageObject().getContentByPage(i);
			// A null or empty page leaves its view untouched, so the view keeps its layout
			// visibility.
			if (content != null && content.length() > 0) {
				TextView pageview = pageViews.get(i);
				pageview.setVisibility(View.VISIBLE);
				if (isHtml == false) {
					pageview.setText(content);
				} else {
					pageview.setText(Html.fromHtml(content));
				}
			}
		}

		// Makes the first page focusable and focuses it, then sends an accessibility event so it
		// is announced.
		pageViews.get(0).setFocusable(true);
		pageViews.get(0).setFocusableInTouchMode(true);
		pageViews.get(0).requestFocus();
		pageViews.get(0).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);

		// The comment button is shown only when the source has a comment API and that API returns
		// a count; otherwise it is hidden but still takes up space.
		if (site.getCommentAPI() != null && site.getCommentAPI().getCommentCount() != null) {

			commentCountButton.setVisibility(View.VISIBLE);
			commentCountButton.setText(site.getCommentAPI().getCommentCount());
		} else {
			commentCountButton.setVisibility(View.INVISIBLE);
		}
		refreshButtons();
	}

	/**
	 * Error text replaces the first page and is announced, so accessibility users hear why nothing
	 * loaded.
	 */
	private void showError() {
		Logger.error(TAG, "http error!");
		errorMessage = this.getString(R.string.http_error);
		pageView1.setText(errorMessage);
		pageView1.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commentCount:
			site.getCommentAPI().onCommentClick(context);
			break;
		case R.id.morepage_share_btn:
			share();
			break;
		case R.id.morepage_clipboard_btn:
			// Copies only the page currently selected with the volume keys, not the whole article.
			this.copyToClipboard(pageViews.get(currentPage).getText().toString());
			break;
		default:
			break;
		}

	}

	// Trims the shared text to the length each platform accepts.
	private class ShareContentCustomizer implements ShareContentCustomizeCallback {

		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			String content = Html.fromHtml(site.getContentPageObject().getContent()).toString();
			Logger.debug(TAG, "name--->" + platform.getName());
			if ("QZone".equals(platform.getName())) {
				if (content.length() > 590) {
					content = content.substring(0, 590);
				}
			} else if ("SinaWeibo".equals(platform.getName())) {
				if (content.length() > 140) {
					content = content.substring(0, 140);
				}
			} else if ("Wechat".equals(platform.getName())) {
				if (content.length() > 1024) {
					content = content.substring(0, 1024);
				}
			} else if ("QQ".equals(platform.getName())) {
				if (content.length() > 40) {
					content = content.substring(0, 40);
				}
			} else if ("WechatMoments".equals(platform.getName())) {
				if (content.length() > 1024) {
					content = content.substring(0, 1024);
				}
			}
			paramsToShare.setText(content);
		}

	}

	/**
	 * Sets the title, links and a default text cut to 140 characters, then opens the share UI.
	 * ShareContentCustomizer sets the text again per platform in onShare.
	 */
	private void share() {
		shareHelper.setNotification(R.drawable.ic_gorilla_28_28, getString(R.string.app_name));
		shareHelper.setTitle(getString(R.string.title_share));
		shareHelper.setTitleUrl(url);
		String content = Html.fromHtml(site.getContentPageObject().getContent()).toString();
		if (content.length() > 140) {
			content = content.substring(0, 140);
		}
		shareHelper.setText(content);
		shareHelper.setUrl(url);
		shareHelper.setSite(getString(R.string.app_name));
		shareHelper.setSiteUrl(url);
		shareHelper.show(this);
	}

	@SuppressLint("NewApi")
	private void copyToClipboard(String text) {
		if (text == null || text.length() == 0) {
			Logger.error(TAG, "shareClipBoard no content!");
			return;
		}
		ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		c.setPrimaryClip(ClipData.newPlainText(Gorilla.logTag, text));
		Toast.makeText(this, getString(R.string.clipboard_copy_ok), Toast.LENGTH_SHORT).show();
	}

	/**
	 * The verification result is only logged; no message is posted.
	 */
	private void verifyCode2(String code) {
		Logger.debug("verifyCode code");
		this.site.getBBS().verifyCode(code, new com.xm.gorilla.callback.Callbacks.SimpleCallback() {

			@Override
			public void onSucceed() {
				Logger.debug("success");
			}

			@Override
			public void onFailed() {
				Logger.debug("failed");
			}
		});
	}

	/**
	 * Sends the registration form. Success posts 8, a network failure posts 3, and a refusal posts
	 * 9 with its text; the other callbacks do nothing.
	 */
	private void register2(Bundle data) {
		this.site.getBBS().register(data, new com.xm.gorilla.callback.Callbacks.LoadCallback() {
			@Override
			public void onSucceed() {
				handler.obtainMessage(8).sendToTarget();
			}

			@Override
			public void onSucceed(String message) {
			}

			@Override
			public void onReload() {
			}

			@Override
			public void onNetWorkFailed() {
				handler.obtainMessage(3).sendToTarget();
			}

			@Override
			public void onFailed(String message) {
				Message msg = handler.obtainMessage(9);
				msg.obj = message;
				msg.sendToTarget();
			}
		});
	}

	/**
	 * Only the user name is logged; the password is masked. This dialog has no cancel listener, so
	 * cancelling it keeps the activity open.
	 */
	private void login2(String userName, String passWord) {

		Logger.debug("userName: " + userName);
		Logger.debug("passWord: ******");
		progressDialog = ProgressDialog.show(this, getString(R.string.loading_tip), getString(R.string.mintus_tip), true, true);
		this.site.getBBS().login(userName, passWord, new com.xm.gorilla.callback.Callbacks.RetryLoadCallback() {

			@Override
			public void onSucceed() {
				progressDialog.dismiss();
				handler.sendEmptyMessage(4);
			}

			@Override
			public void onReload() {

			}

			@Override
			public void onNetWorkFailed() {
				progressDialog.dismiss();
				handler.sendEmptyMessage(3);
			}

			@Override
			public void onFailed(String msg) {
				Logger.debug("message: " + msg);
				progressDialog.dismiss();
				// The failure text rides in msg.obj, so case 5 can show the server's own message.
				Message message = handler.obtainMessage();
				message.what = 5;
				message.obj = msg;
				message.sendToTarget();
			}

		});

	}

	/**
	 * Static, with a weak reference, so queued messages do not keep a finished activity alive.
	 */
	static class ContentHandler extends Handler {
		private WeakReference<BlogContentActivity> activityRef;

		public ContentHandler(BlogContentActivity activity) {
			activityRef = new WeakReference<BlogContentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BlogContentActivity activity = activityRef.get();
			switch (msg.what) {

			// Loads started by login2 and register2 can also post 3; case 3 checks progressDialog
			// for null, but this case does not.
			case 2: // content loaded
				// progressDialog is set in onCreate only when no cached content exists; message 2
				// arriving in the cached case would hit null here.
				if (activity.progressDialog.isShowing()) {
					activity.progressDialog.dismiss();
				}
				activity.showContent();
				break;
			case 3: // network error
				if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
					activity.progressDialog.dismiss();
				}
				activity.showError();
				break;
			// Login success only shows a toast; the like and subscribe buttons are not refreshed
			// here.
			case 4: // login succeeded
				Logger.debug("MSG_LOGIN_SUCCESS");
				Toast.makeText(activity.context, activity.getString(R.string.amhl_login_success), Toast.LENGTH_SHORT).show();
				break;
			case 5: // login failed
				String message = (String) msg.obj;
				Toast.makeText(activity.context, message, Toast.LENGTH_SHORT).show();
				break;
			case 100: // login request
				// The login request carries the user name and password in its data bundle under
				// "arg1" and "arg2".
				activity.login2(msg.getData().getString("arg1"), msg.getData().getString("arg2"));
				break;
			case 105: // verify phone code
				String code = (String) msg.obj;
				Logger.debug("phone: " + code);
				activity.verifyCode2(code);
				break;
			case 103: // register request
				activity.register2(msg.getData());
				break;
			// After registering, the dialog is dismissed and loginR is called on it again.
			case 8: // register succeeded
				activity.loginDialog.dismiss();
				Toast.makeText(activity.context, activity.context.getString(R.string.register_success_tip), Toast.LENGTH_SHORT).show();
				activity.loginDialog.loginR();
				break;
			case 9: // register failed
				Logger.debug("register failed");
				Toast.makeText(activity.context, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 104: // register by phone
				activity.loginDialog.registerByPhoneVerify();
				break;
			case 106: // invalid phone number
				Toast.makeText(activity.context, activity.getString(R.string.more_not_valid_phone), Toast.LENGTH_SHORT).show();
				break;
			// Refreshes the buttons after the action so their icons show the provider's new state.
			case 6: // like/subscribe succeeded
				Toast.makeText(activity.context, activity.getString(R.string.action_success), Toast.LENGTH_SHORT).show();
				activity.refreshButtons();

				break;
			case 7: // like/subscribe failed
				Toast.makeText(activity.context, activity.getString(R.string.sina_blog_subscribe_failed), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

			super.handleMessage(msg);

		}

	}

}
