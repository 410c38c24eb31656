/*
 * Shows the current site's content as up to five HTML pages, along with call, copy and share
 * actions for it. If the site has no content yet, a cancellable progress dialog is shown while the
 * site loads it. The load callbacks post 0 or 1 to ContentHandler, which shows the content or an
 * error on the main thread. showContent sets the phone number that the call and copy actions use.
 * The screen holds a wake lock from onResume until onPause.
 */
package com.xm.gorilla.ui;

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
import com.xm.gorilla.base.BaseSite;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.site.RegisterSite;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the loaded content of the current site in up to five pages, with actions to call, copy or
 * share its phone number and text.
 */
public class WorkContentActivity extends Activity implements View.OnClickListener {

    /**
     * Gives each share platform its own text: the plain text is cut to 590, 140, 1024, 40 or 1024
     * characters, depending on which name matches. Any other platform gets the full text. For
     * example, 200 characters sent to the 140-limit branch keep only the first 140.
     */
    private class ShareCustomizer implements ShareContentCustomizeCallback {

        @Override
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
            // This is the HTML-stripped content, and the per-platform text here replaces the text
            // that share() sets.
            String desc = Html.fromHtml(site.getContent()).toString();
            Logger.debug("name--->" + platform.getName());
            if ("QZone".equals(platform.getName())) {
                if (desc.length() > 590) {
                    desc = desc.substring(0, 590);
                }
            } else if ("SinaWeibo".equals(platform.getName())) {
                if (desc.length() > 140) {
                    desc = desc.substring(0, 140);
                }
            } else if ("Wechat".equals(platform.getName())) {
                if (desc.length() > 1024) {
                    desc = desc.substring(0, 1024);
                }
            } else if ("QQ".equals(platform.getName())) {
                if (desc.length() > 40) {
                    desc = desc.substring(0, 40);
                }
            } else if ("WechatMoments".equals(platform.getName())) {
                if (desc.length() > 1024) {
                    desc = desc.substring(0, 1024);
                }
            }
            paramsToShare.setText(desc);
        }
    }

    /**
     * Static, with a weak reference, so pending load results neither leak the activity nor touch
     * it once it has been collected, which the null check guards.
     */
    static class ContentHandler extends Handler {
        private WeakReference<WorkContentActivity> activityRef;

        public ContentHandler(WorkContentActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WorkContentActivity curActivity = activityRef.get();
            if (curActivity == null) {
                return;
            }

            switch (msg.what) {
                case 0:
                    // 新闻内容加载成功
                    curActivity.showContent();
                    // progressDialog exists only when the content had to be loaded, which is also
                    // the only case that sends these messages.
                    if (curActivity.progressDialog.isShowing()) {
                        curActivity.progressDialog.dismiss();
                    }
                    break;
                case 1:
                    // 加载失败，提示错误信息
                    if (curActivity.progressDialog.isShowing()) {
                        curActivity.progressDialog.dismiss();
                    }
                    curActivity.showHttpError();

                    break;

            }

            super.handleMessage(msg);
        }
    }

    private OnekeyShare shareHelper;

    private ImageView shareButton, clipboardButton;
    private Button callButton;
    private ProgressDialog progressDialog;

    private RegisterSite site;
    /**
     * Null until showContent runs. The copy action rejects null or empty values, and the call
     * action requires exactly 11 characters.
     */
    private String phoneNumber;
    private TextView firstPageView;
    /**
     * Filled in onCreate with page1 to page5 in order, so index i holds page i of the content.
     */
    private ArrayList<TextView> pageViews = new ArrayList<>();
    private int pageCount;
    private int currentPage;
    private Context context;

    private ContentHandler handler = new ContentHandler(this);

    /**
     * The load callbacks only post message codes, leaving all view changes to ContentHandler on
     * the main thread.
     */
    private void requestContent() {
        site.loadNewsContent(new Callbacks.SimpleCallback() {

            public void onSucceed() {
                handler.sendEmptyMessage(0);
            }

            public void onFailed() {
                handler.sendEmptyMessage(1);
            }
        });
    }

    private void showHttpError() {
        Logger.error("http error!");
        firstPageView.setText(getString(R.string.http_error));
        // The accessibility event makes the error text get announced to accessibility services.
        firstPageView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("onCreate in");
        super.onCreate(savedInstanceState);
        context = this;
        // The no-title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.amhl_work_info);

        callButton = (Button) findViewById(R.id.commentCount);
        callButton.setOnClickListener(this);
        shareButton = (ImageView) findViewById(R.id.morepage_share_btn);
        shareButton.setOnClickListener(this);
        clipboardButton = (ImageView) findViewById(R.id.morepage_clipboard_btn);
        clipboardButton.setOnClickListener(this);
        callButton = (Button) findViewById(R.id.commentCount);
        callButton.setOnClickListener(this);
        firstPageView = (TextView) findViewById(R.id.page1);
        pageViews.add(firstPageView);
        TextView textVeiw = (TextView) findViewById(R.id.page2);
        pageViews.add(textVeiw);
        textVeiw = (TextView) findViewById(R.id.page3);
        pageViews.add(textVeiw);
        textVeiw = (TextView) findViewById(R.id.page4);
        pageViews.add(textVeiw);
        textVeiw = (TextView) findViewById(R.id.page5);
        pageViews.add(textVeiw);
        // The cast requires the current site to be a RegisterSite; any other type throws
        // ClassCastException here.
        site = (RegisterSite) BaseSite.getSite();

        if (site.hasNewsContent()) {
            Logger.debug("has content");
            showContent();
        } else {
            Logger.debug("has no content");
            // The dialog is indeterminate and cancellable. Cancelling it closes the whole screen
            // rather than leaving an empty page.
            progressDialog = ProgressDialog.show(this, getString(R.string.loading_tip), getString(R.string.mintus_tip), true, true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            requestContent();
        }

        // The share helper is built on both paths, so share() works whether the content was cached
        // or is still loading.
        shareHelper = new OnekeyShare();
        shareHelper.disableSSOWhenAuthorize();
        shareHelper.setShareContentCustomizeCallback(new ShareCustomizer());
    }

    @Override
    protected void onResume() {
        Logger.debug("onResume");
        super.onResume();
        // Held only while the screen is in the foreground; onPause releases it.
        Gorilla.getInstance().wakeLock(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Gorilla.getInstance().wakeUnlock(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showContent() {
        currentPage = 0;
        pageCount = site.getPageCount();
        phoneNumber = site.getPhoneNumber();
        // Only a number of exactly 11 characters shows the button, with the number formatted into
        // its label. Any other length hides it while keeping its layout space.
        if (phoneNumber != null && phoneNumber.length() == 11) {
            callButton.setText(String.format(getString(R.string.amhl_call), phoneNumber));
        } else {
            callButton.setVisibility(View.INVISIBLE);
        }
        // Up to five pages are filled, one per page view.
        for (int i = 0; i < pageCount && i < pageViews.size(); i++) {
            String content = site.getContentByPage(i);
            TextView pageView = pageViews.get(i);
            pageView.setVisibility(View.VISIBLE);
            pageView.setText(Html.fromHtml(content));
        }
        // Focus and a hover event on the first page direct accessibility services to start reading
        // at the top of the content.
        pageViews.get(0).setFocusable(true);
        pageViews.get(0).setFocusableInTouchMode(true);
        pageViews.get(0).requestFocus();
        pageViews.get(0).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }

    @SuppressLint("NewApi")
    private void copyToClipboard(String content) {
        // Null or empty content returns before the analytics event or the clipboard is touched.
        if (content == null || content.length() == 0) {
            Logger.error("shareClipBoard no content!");
            return;
        }

        Logger.debug("AMHL_WORK_CALL_COPY");

        // The copied value is reported with the analytics event under the key PhoneNumber.
        HashMap<String, String> map = new HashMap<>();
        map.put("PhoneNumber", content);
        MobclickAgent.onEvent(context, "AMHL_WORK_CALL_COPY", map);


        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Gorilla.logTag serves as the clip's label; the number itself is the clip text.
        clip.setPrimaryClip(ClipData.newPlainText(Gorilla.logTag, content));

        Toast.makeText(context, context.getString(R.string.clipboard_copy_ok), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.morepage_share_btn:
                share();
                break;
            case R.id.morepage_clipboard_btn:
                copyToClipboard(phoneNumber);
                break;
            case R.id.commentCount:
                // Uses the same 11-character check as showContent, so a call is placed only when
                // the button showed a number. ACTION_CALL dials directly, which relies on the
                // CALL_PHONE permission requested on the splash screen.
                if (phoneNumber != null && phoneNumber.length() == 11) {
                    Logger.debug("AMHL_WORK_CALL");
                    Logger.debug("mPhoneNumber " + phoneNumber);

                    HashMap<String, String> map = new HashMap<>();
                    map.put("PhoneNumber", phoneNumber);
                    MobclickAgent.onEvent(context, "AMHL_WORK_CALL", map);
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Fills the share helper from the site's URL and content, then opens the share UI.
     * ShareCustomizer later sets each platform's own text.
     */
    private void share() {
        shareHelper.setNotification(R.drawable.ic_gorilla_28_28, getString(R.string.app_name));
        shareHelper.setTitle(getString(R.string.title_share));
        String url = site.getNewsURL();
        shareHelper.setTitleUrl(url);
        String shareText = site.getContent();
        shareText = Html.fromHtml(shareText).toString();

        Logger.debug("shareText: " + shareText);

        // The default text is cut to 140 characters; a 300-character text keeps only its first
        // 140.
        if (shareText.length() > 140) {
            shareText = shareText.substring(0, 140);
        }
        shareHelper.setText(shareText);

        shareHelper.setUrl(url);

        shareHelper.setSite(getString(R.string.app_name));
        shareHelper.setSiteUrl(url);
        shareHelper.show(this);
    }
}
