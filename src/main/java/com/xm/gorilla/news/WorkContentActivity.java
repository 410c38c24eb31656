/*
 * Shows one work listing over up to five text pages from the WorkDataManager singleton and lets
 * the user call, copy or share it. onCreate collects the page views, then either shows content the
 * manager already holds or opens a cancellable progress dialog and loads. The load callbacks post
 * message 0 (success) or 1 (failure) to WorkHandler. showContent fills the pages and enables the
 * call button only when the phone number has exactly 11 characters. The clipboard button copies
 * that number instead of any page text, and both copying and calling report an analytics event
 * that carries the number.
 */
package com.xm.gorilla.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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

import com.umeng.analytics.MobclickAgent;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.data.DataCallbacks;
import com.xm.gorilla.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class WorkContentActivity extends Activity implements View.OnClickListener{
    private TextView firstPage;
	
	private ImageView shareButton;
	private ImageView clipboardButton;
	private Context context;
	
	private int currentPage;
	/**
	 * Page count the manager reported at the last showContent; it caps how many page views are
	 * filled.
	 */
	private int pageCount;
	
	private ProgressDialog loadingDialog;
	private ArrayList<TextView> pageViews = new ArrayList<TextView>();
	private WorkHandler handler = new WorkHandler(this);
	private WorkDataManager content;
	private OnekeyShare shareHelper;
	/**
	 * The commentCount button acts as the call button here, and showContent either labels it with
	 * the number or hides it.
	 */
	private Button callButton;
	/**
	 * Set by showContent and null before that, so until content is shown the copy and call actions
	 * do nothing.
	 */
	private String phoneNumber;

	/**
	 * Replaces only the first page's text with the error string and announces it to accessibility
	 * services.
	 */
	private void showError() {
        LogUtil.error("http error!");
        firstPage.setText(getString(R.string.http_error));
        firstPage.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.debug("onCreate in");
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(com.xm.gorilla.R.layout.amhl_work_info);
		
		((Button) findViewById(R.id.commentCount)).setOnClickListener(this);
		
		shareButton = (ImageView) findViewById(R.id.morepage_share_btn);
		shareButton.setOnClickListener(this);
		
		clipboardButton = (ImageView) findViewById(R.id.morepage_clipboard_btn);
		clipboardButton.setOnClickListener(this);
		
		// Refers to the same view wired just above; the field lets showContent relabel or hide it.
		callButton = (Button) findViewById(R.id.commentCount);
		callButton.setOnClickListener(this);
		
		firstPage = (TextView) findViewById(R.id.page1);
		pageViews.add(firstPage);
		TextView secondPage = (TextView) findViewById(R.id.page2);
		pageViews.add(secondPage);
		TextView thirdPage = (TextView) findViewById(R.id.page3);
		pageViews.add(thirdPage);
		TextView fourthPage = (TextView) findViewById(R.id.page4);
        pageViews.add(fourthPage);
        TextView fifthPage = (TextView) findViewById(R.id.page5);
        pageViews.add(fifthPage);
		
        content = WorkDataManager.getInstance();
		if (content.hasContent()) {
			LogUtil.debug("has content");
			showContent();
		} else {
			LogUtil.debug("has no content");
			// Indeterminate and cancellable; cancelling finishes the activity, so leaving during a
			// load closes the screen.
			loadingDialog = ProgressDialog.show(this, getString(R.string.loading_tip),getString(R.string.mintus_tip), true, true);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			loadContent();
		}
		
		shareHelper = new OnekeyShare();
        shareHelper.disableSSOWhenAuthorize();
        shareHelper.setShareContentCustomizeCallback(new WorkShareListener());
	}
	
	/**
	 * Success posts what-code 0 and failure posts 1, so WorkHandler updates the views instead of
	 * the callback doing it.
	 */
	private void loadContent() {
		content.loadContent( new DataCallbacks.LoadCallback() {
			@Override
			public void onSucceed() {
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onFailed() {
				handler.sendEmptyMessage(1);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.debug("onResume");
		Gorilla.getInstance().onActivityResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Gorilla.getInstance().onActivityPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@SuppressLint("NewApi")
	private void showContent() {
		currentPage = 0;
		pageCount = content.getPageCount();
        phoneNumber =	content.getPhoneNumber();
        // Only an 11-character number enables calling; a 10-character number hides the button, and
        // onClick checks the length again before it dials.
        if(phoneNumber != null && phoneNumber.length() == 11){
        	callButton.setText(String.format(getString(R.string.amhl_call), phoneNumber));
        }else{
        	callButton.setVisibility(View.INVISIBLE);
        }
		// Fills at most as many pages as there are page views. Every page up to that limit is made
		// visible and passed to Html.fromHtml without a null check.
		for (int i = 0; i < pageCount && i < pageViews.size(); i++) {
			String info = content.getPage(i);
			TextView targetView = pageViews.get(i);
			targetView.setVisibility(View.VISIBLE);
			targetView.setText(Html.fromHtml(info));			
		}
		// Page 0 takes focus and a hover-enter event so accessibility reading starts at the first
		// page.
		pageViews.get(0).setFocusable(true);
		pageViews.get(0).setFocusableInTouchMode(true);
		pageViews.get(0).requestFocus();
		pageViews.get(0).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
	}
	
	@SuppressLint("NewApi") 
	private void copyPhoneNumber(String text) {
		if(text == null || text.length()==0){
			LogUtil.error("shareClipBoard no content!");
			return;
		}
		LogUtil.debug("AMHL_WORK_CALL_COPY");
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("PhoneNumber",text);
		// The event records the copied number under the key PhoneNumber before the clipboard is
		// written.
		MobclickAgent.onEvent(context,"AMHL_WORK_CALL_COPY", map);
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(Gorilla.CLIP_LABEL,text));
    	Toast.makeText(context, context.getString(R.string.clipboard_copy_ok), Toast.LENGTH_SHORT).show();

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.morepage_clipboard_btn:
				copyPhoneNumber(phoneNumber);
				break;
			case R.id.morepage_share_btn:
				share();
				break;
			case R.id.commentCount:
				if(phoneNumber !=null && phoneNumber.length() == 11){
					LogUtil.debug("AMHL_WORK_CALL");
					LogUtil.debug("mPhoneNumber " + phoneNumber);
					HashMap<String,String> map = new HashMap<String, String>();
					map.put("PhoneNumber",phoneNumber);
					MobclickAgent.onEvent(context,"AMHL_WORK_CALL", map);
					// ACTION_CALL places the call directly rather than opening the dialer, which
					// on Android requires the CALL_PHONE permission.
					startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber)));
				}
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
        String title = content.getUrl();
	    shareHelper.setTitleUrl(title);

	    // Markup is removed before the 140-character cut, so the limit counts plain characters;
	    // WorkShareListener later sets its own text for each platform.
	    String shareText = Html.fromHtml(content.getContent()).toString();

	    LogUtil.debug("shareText: " + shareText);
	    if(shareText.length() > 140){
	    	shareText = shareText.substring(0, 140);
	    }
	    shareHelper.setText(shareText);	    	
	    shareHelper.setUrl(title);
	    shareHelper.setSite(getString(R.string.app_name));
	    shareHelper.setSiteUrl(title);
	    shareHelper.show(this);
		
	}
	
	/**
	 * Static with a weak activity reference, so queued messages do not keep a finished activity
	 * alive; what-codes 0 and 1 match loadContent's callbacks.
	 */
	static class WorkHandler extends Handler {
	    private WeakReference<WorkContentActivity> activityRef;
	    
	    public WorkHandler(WorkContentActivity activity){
	        activityRef = new WeakReference<WorkContentActivity>(activity);
	    }
	    
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			WorkContentActivity activity = activityRef.get();
			switch (msg.what) {
				case 0: // content loaded
				    // On success the pages are filled before the dialog is dismissed, while the
				    // failure path dismisses it first and then shows the error.
				    activity.showContent();
					if (activity.loadingDialog.isShowing()) {
						activity.loadingDialog.dismiss();
					}	
					break;
				case 1: // loading failed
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
	 * Runs for each platform a share started by share() targets, and the text it sets takes the
	 * place of the helper's 140-character text.
	 */
	private class WorkShareListener implements ShareContentCustomizeCallback{

		@Override
		public void onShare(Platform platform, Platform.ShareParams shareParams) {
			// The text is HTML-stripped before it is cut to the per-platform limits: 590 for
			// QZone, 140 for SinaWeibo, 1024 for Wechat and WechatMoments, and 40 for QQ.
			String content = Html.fromHtml(WorkContentActivity.this.content.getContent()).toString();
			LogUtil.debug("name--->" + platform.getName());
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
			// A platform not named in the chain above receives the full text with the markup
			// removed.
			shareParams.setText(content);
			
			
		}
	}
}
