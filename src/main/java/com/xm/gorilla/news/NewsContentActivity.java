/*
 * Shows one news item split over up to five text pages, taking its data from the shared
 * NewsDataManager singleton. onCreate collects the five page views in order, then either renders
 * content the manager already holds or shows a cancellable progress dialog and starts a load. The
 * load's callbacks post message 2 (success) or 3 (failure) to NewsHandler, which dismisses the
 * dialog and calls showContent or showError. The volume keys move currentPage, and the clipboard
 * button copies whichever page that index points at. Sharing goes through OnekeyShare, whose
 * customize callback cuts the text again for each target platform.
 */
package com.xm.gorilla.news;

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

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.data.DataCallbacks;
import com.xm.gorilla.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NewsContentActivity extends Activity implements View.OnClickListener{
    private TextView firstPage;
	private TextView secondPage;
	private TextView thirdPage;
	private TextView fourthPage;
	private TextView fifthPage;
	private Button commentButton;
	private Context context;
	
	private ImageView shareButton;
	private ImageView clipboardButton;
	private String errorMessage;
	/**
	 * Holds the content URL read by the last share(), which uses it as the title URL, the URL and
	 * the site URL.
	 */
	private String title;
	
	/**
	 * Index into pageViews of the page the volume keys last selected; showContent resets it to 0
	 * and the clipboard button reads it.
	 */
	private int currentPage;
	/**
	 * Page count the manager reported at the last showContent; forward paging stops at this count
	 * or at pageViews.size(), whichever is smaller.
	 */
	private int pageCount;
	
	/**
	 * Created only when the manager has no content in onCreate; the handler dismisses it whichever
	 * way the load ends.
	 */
	private ProgressDialog loadingDialog;
	/**
	 * The five page TextViews in display order, so index i shows page i of the content.
	 */
	private ArrayList<TextView> pageViews = new ArrayList<TextView>();
	/**
	 * Built during construction with this activity, which it keeps only through a weak reference.
	 */
	private NewsHandler handler = new NewsHandler(this);
	private OnekeyShare shareHelper;
	
	/**
	 * The same manager instance is shared process-wide; onCreate calls init() on it before asking
	 * hasContent().
	 */
	private NewsDataManager content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.debug("onCreate in ...");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mob163_morepage);
		
		context = this;
		firstPage = (TextView) findViewById(R.id.page1);
		pageViews.add(firstPage);
		secondPage = (TextView) findViewById(R.id.page2);
		pageViews.add(secondPage);
		thirdPage = (TextView) findViewById(R.id.page3);
		pageViews.add(thirdPage);
		fourthPage = (TextView) findViewById(R.id.page4);
        pageViews.add(fourthPage);
		fifthPage = (TextView) findViewById(R.id.page5);
        pageViews.add(fifthPage);
		
		commentButton = (Button)findViewById(R.id.commentCount);
		commentButton.setOnClickListener(this);
		
		shareButton = (ImageView) findViewById(R.id.morepage_share_btn);
		shareButton.setOnClickListener(this);
		
		clipboardButton = (ImageView) findViewById(R.id.morepage_clipboard_btn);
		clipboardButton.setOnClickListener(this);

		content = NewsDataManager.getInstance();
		content.init();
		if (content.hasContent()) {
			LogUtil.debug("has content");
			showContent();
		} else {
			// The last two arguments make the dialog indeterminate and cancellable, and cancelling
			// it finishes the activity, so pressing back while loading leaves the screen.
			loadingDialog = ProgressDialog.show(this, getString(R.string.loading_tip),getString(R.string.mintus_tip), true, true);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			loadContent();
		}
		
		// Every share is routed through NewsShareListener, which replaces the text that share()
		// sets with a cut suited to the chosen platform.
		shareHelper = new OnekeyShare();
        shareHelper.disableSSOWhenAuthorize();
        shareHelper.setShareContentCustomizeCallback(new NewsShareListener());
	}

	/**
	 * The callbacks only post what-codes 2 and 3, so the view updates run in NewsHandler rather
	 * than inside the callback.
	 */
	private void loadContent() {
		content.loadContent(new DataCallbacks.LoadCallback() {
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
		LogUtil.debug("onDestroy in ...");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Gorilla.getInstance().onActivityResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Gorilla.getInstance().onActivityPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Volume keys are consumed so that they turn pages instead of changing the volume; any
	    // other key goes to the default handling.
	    boolean consumed = true;
	    switch (keyCode) {
		// Volume keys page through the content: up steps back and down steps forward, clamped to
		// 0..pageCount-1 and to the page views. With pageCount 0, volume down leaves currentPage
		// at -1 and get(-1) throws.
		case KeyEvent.KEYCODE_VOLUME_UP:
			currentPage--;
	        if(currentPage < 0){
	        	currentPage++;
	        }
	        // The selection event lets accessibility services announce the page; it is sent even
	        // when the clamp left the page unchanged.
	        pageViews.get(currentPage).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			currentPage++;
	        if(currentPage >= pageCount || currentPage >= pageViews.size()){
	        	currentPage--;
	        }
	        pageViews.get(currentPage).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
	        break;
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}
	
	private void showContent() {
		currentPage = 0;
		pageCount = content.getPageCount();
		// Decides for every page whether the text is shown raw or parsed by Html.fromHtml.
		Boolean isHtml = content.isHtml();
		
		// At most one page per view is filled, although pageCount may be larger.
		// Empty or null pages keep their layout visibility.
		for (int i = 0; i < pageCount && i < pageViews.size(); i++) {
			String info = content.getPage(i);
			if (info != null && info.length() > 0) {
			    TextView targetView = pageViews.get(i);
			    targetView.setVisibility(View.VISIBLE);
			    if (!isHtml) {			    
				    targetView.setText(info);
			    } else {
			    	targetView.setText(Html.fromHtml(info));
			    }
			}
		}
		
		// Page 0 is made focusable and receives a hover-enter event, so accessibility reading
		// starts at the first page.
		pageViews.get(0).setFocusable(true);
		pageViews.get(0).setFocusableInTouchMode(true);
		pageViews.get(0).requestFocus();
		pageViews.get(0).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
		
		// A null comment count makes the button INVISIBLE, not GONE, so it keeps its place in the
		// layout.
		if (content.getCommentCount() == null) {
			commentButton.setVisibility(View.INVISIBLE);
		} else {
		    commentButton.setVisibility(View.VISIBLE);
		    commentButton.setText(content.getCommentCount());
	    }
	}

	/**
	 * Only the first page's text is replaced by the error string; the other pages keep whatever
	 * they showed before.
	 */
	private void showError() {
        LogUtil.error("http error!");
        errorMessage = getString(R.string.http_error);
        firstPage.setText(errorMessage);
        firstPage.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.morepage_clipboard_btn:
				// Copies the page the volume keys last selected, which is page 0 until a volume
				// key is pressed.
				String text = pageViews.get(currentPage).getText().toString();
				copyToClipboard(text);
				break;
			case R.id.morepage_share_btn:
				share();
				break;
			case R.id.commentCount:
				content.openComments(context);
				break;
			default:
				break;
		}
	}
	
	@SuppressLint("NewApi") 
    @SuppressWarnings("deprecation")
	private void share() {
	    shareHelper.setNotification(R.drawable.ic_gorilla_28_28,
	            getString(R.string.app_name));

	    shareHelper.setTitle(getString(R.string.title_share));
	    title = content.getUrl();
	    shareHelper.setTitleUrl(title);

	    // Html.fromHtml removes the markup before the cut, so the limit counts plain characters;
	    // for example a 300-character text is sent as its first 140.
	    String shareText = Html.fromHtml(content.getContent()).toString();
	    if(shareText.length() > 140){
	    	shareText = shareText.substring(0, 140);
	    }
	    	
	    shareHelper.setText(shareText);
	    shareHelper.setUrl(title);
	    shareHelper.setSite(getString(R.string.app_name));
	    shareHelper.setSiteUrl(title);
	    shareHelper.show(this);
	}

	@SuppressLint("NewApi") 
	private void copyToClipboard(String text) {
		// Null or empty text is logged and returns early, so nothing is copied and no toast
		// appears.
		if(text == null || text.length()==0){
			LogUtil.error("shareClipBoard no content!");
			return;
		}
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(Gorilla.CLIP_LABEL,text));
    	Toast.makeText(this, getString(R.string.clipboard_copy_ok), Toast.LENGTH_SHORT).show();

	}

	/**
	 * Static, so it holds no implicit reference to the activity; the WeakReference lets a finished
	 * activity be collected while messages are still pending.
	 */
	static class NewsHandler extends Handler {
	    private WeakReference<NewsContentActivity> activityRef;
	    
	    public NewsHandler(NewsContentActivity activity){
	        activityRef = new WeakReference<NewsContentActivity>(activity);
	    }
	    
		@Override
		public void handleMessage(Message msg) {
			NewsContentActivity activity = activityRef.get();
			switch (msg.what) {
			case 2: // content loaded
				// The dialog is dismissed before the pages are filled, and only if it is still
				// showing.
				if (activity.loadingDialog.isShowing()) {
					activity.loadingDialog.dismiss();
				}
				activity.showContent();
				break;
			case 3: // loading failed
				if (activity.loadingDialog.isShowing()) {
					activity.loadingDialog.dismiss();
				}
			    activity.showError();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	}
	
	/**
	 * Supplies the text for each platform at share time by reading the content again instead of
	 * reusing the text share() cut to 140.
	 */
	private class NewsShareListener implements ShareContentCustomizeCallback{

		@Override
		public void onShare(Platform platform, Platform.ShareParams shareParams) {
			String content = Html.fromHtml(NewsContentActivity.this.content.getContent()).toString();
			LogUtil.debug("name--->" + platform.getName());
			// Limits are QZone 590, SinaWeibo 140, Wechat and WechatMoments 1024, and QQ 40; a
			// platform not named here gets the full text, and a 100-character text shared to QQ
			// becomes its first 40 characters.
			if("QZone".equals(platform.getName())){
				if(content.length() > 590){
					content = content.substring(0, 590);
				}
			}else if("SinaWeibo".equals(platform.getName())){
				if(content.length() > 140){
					content = content.substring(0, 140);
				}
			}else if("Wechat".equals(platform.getName())){
				if(content.length() > 1024){
					content = content.substring(0, 1024);
				}
			}else if("QQ".equals(platform.getName())){
				if(content.length() > 40){
					content = content.substring(0, 40);
				}
				
			}else if("WechatMoments".equals(platform.getName())){
				if(content.length() > 1024){
					content = content.substring(0, 1024);
				}
				
			}
			// This text takes the place of the one share() set on the helper for this platform.
			shareParams.setText(content);
			
		}
	}

}
