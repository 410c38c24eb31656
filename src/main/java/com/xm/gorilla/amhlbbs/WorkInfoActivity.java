/*
 * Shows the details of one work entry, split across up to five page text views, with a call button
 * and copy and share actions for the contact number. Content comes from the shared AmhlBbs
 * instance: if it already holds content for the URL, the content is shown at once; otherwise
 * loadWorkInfoContent runs behind a progress dialog and posts 0 or 1 to WorkInfoHandler, which
 * shows the content or an error in the first page view. The phone number is acted on only when it
 * is exactly 11 characters long. Sharing builds a 140-character default text, which
 * ShareTextCallback replaces for each platform.
 */
package com.xm.gorilla.amhlbbs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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

import com.umeng.analytics.MobclickAgent;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.callback.AmhlBbs;
import com.xm.gorilla.callback.Callbacks.SimpleCallback;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/******************************************************************************
 * <p />
 * FunctionDescription: 工作类别的详细信息页面
 ******************************************************************************/
public class WorkInfoActivity extends Activity implements OnClickListener {

    private static final String TAG = WorkInfoActivity.class.getName();
    private Context mContext;
    private String url;
    /**
     * Set only by showContent; until then it is null, so the call and copy actions return without
     * doing anything.
     */
    private String phone_num;
    private Button callButton;
    private int pageCount;
    private TextView first_page_View;
    /**
     * Page views in order, page1 to page5; index i shows page i of the content.
     */
    private ArrayList<TextView> textViews = new ArrayList<TextView>();
    /**
     * Created only when content must be loaded. The handler uses it only for messages sent from
     * that load, so it is set whenever it is touched.
     */
    private ProgressDialog progressDialog;

    private AmhlBbs repository;
    private int pageIndex;
    private OnekeyShare shareHelper;
    private ImageView morepage_share_btn;
    private ImageView morepage_clipboard_btn;

    private WorkInfoHandler handler = new WorkInfoHandler(this);

    static class WorkInfoHandler extends Handler {

        private WeakReference<WorkInfoActivity> mActivity;

        public WorkInfoHandler(WorkInfoActivity activity) {
            mActivity = new WeakReference<WorkInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WorkInfoActivity activity = mActivity.get();

            switch (msg.what) {
                case 0:
                    activity.showContent();
                    if (activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    break;
                // A failure writes the error into the first page view instead of closing the
                // screen.
                case 1:
                    if (activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    activity.showHttpError();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * Writes the error text into page1 and sends a selection accessibility event, so accessibility
     * services are notified of it.
     */
    private void showHttpError() {
        Logger.error(TAG, "http error!");
        first_page_View.setText(getString(R.string.http_error));
        first_page_View.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate in");
        mContext = this;
        // Must precede setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 获取展示页面
        setContentView(R.layout.amhl_work_info);
        ((Button) this.findViewById(R.id.commentCount)).setOnClickListener(this);
        morepage_share_btn = (ImageView) this.findViewById(R.id.morepage_share_btn);
        morepage_share_btn.setOnClickListener(this);
        morepage_clipboard_btn = (ImageView) this.findViewById(R.id.morepage_clipboard_btn);
        morepage_clipboard_btn.setOnClickListener(this);
        // 获取控件并设置监听
        callButton = (Button) this.findViewById(R.id.commentCount);
        callButton.setOnClickListener(this);
        first_page_View = (TextView) this.findViewById(R.id.page1);
        textViews.add(first_page_View);
        TextView page2 = (TextView) this.findViewById(R.id.page2);
        textViews.add(page2);
        TextView page3 = (TextView) this.findViewById(R.id.page3);
        textViews.add(page3);
        TextView page4 = (TextView) this.findViewById(R.id.page4);
        textViews.add(page4);
        TextView page5 = (TextView) this.findViewById(R.id.page5);
        textViews.add(page5);
        // 获取工作详细信息url
        Intent intent = getIntent();
        url = intent.getStringExtra("url");

        Logger.debug(TAG, "mURL-----" + url);
        // Shared instance, so content already loaded for this URL is reused instead of fetched
        // again.
        repository = AmhlBbs.getInstance();
        // 若有内容，将其显示到页面上
        if (repository.hasContent(url)) {
            Logger.debug(TAG, "has content");
            showContent();
        } else {
            // 若内容没有加载，则加载内容并显示到页面上
            Logger.debug(TAG, "has no content");
            progressDialog = ProgressDialog.show(this, getString(R.string.loading_tip),
                    getString(R.string.mintus_tip), true, true);
            // Cancelling the loading dialog closes the screen.
            progressDialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            // The callbacks leave dismissing the dialog to the handler, which checks isShowing
            // first.
            repository.loadWorkInfoContent(url, new SimpleCallback() {
                @Override
                public void onSucceed() {
                    Logger.debug(TAG, "onSucceed");
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onFailed() {
                    Logger.debug(TAG, "onFailed");
                    handler.sendEmptyMessage(1);
                }
            });
        }

        // Share settings are filled in later by share(); both share() and ShareTextCallback read
        // the repository content when sharing happens.
        shareHelper = new OnekeyShare();

        shareHelper.disableSSOWhenAuthorize();

        shareHelper.setShareContentCustomizeCallback(new ShareTextCallback());

    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume");
        // Paired with wakeUnlock in onPause, so the wake lock is held only while this screen is in
        // the foreground.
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

    /**
     * Reads the page count, the phone number and the HTML of each page from the repository, so it
     * must run only after the repository holds content for this URL, either on a cache hit or
     * after a successful load.
     */
    private void showContent() {
        pageIndex = 0;//当前显示的是第一页
        pageCount = repository.getPageCount();
        phone_num = repository.getWorkInfoPhoneNumber();
        // 获取控件内容
        if (phone_num != null && phone_num.length() == 11) {
            callButton.setText(String.format(getString(R.string.amhl_call), phone_num));
        } else {
            callButton.setVisibility(View.INVISIBLE);
        }
        // Pages are filled up to the number of page views. For example, with pageCount 6, pages
        // 0 to 4 are shown.
        for (int i = 0; i < pageCount && i < textViews.size(); i++) {
            String content = repository.getContentByPage(i);
            TextView textView = textViews.get(i);
            textView.setVisibility(View.VISIBLE);
            textView.setText(Html.fromHtml(content));
        }
        // Focuses page1 and sends a hover-enter accessibility event, so reading starts at the
        // first page.
        textViews.get(0).setFocusable(true);
        textViews.get(0).setFocusableInTouchMode(true);
        textViews.get(0).requestFocus();

        textViews.get(0).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }

    /**
     * Null or empty input only logs. Otherwise the copy is reported as an analytics event with the
     * number, and the number is then placed on the clipboard as plain text labelled with
     * Gorilla.logTag.
     */
    @SuppressLint("NewApi")
    private void copyPhoneNumber(String clbContent) {
        if (null == clbContent || clbContent.length() == 0) {
            Logger.error(TAG, "shareClipBoard no content!");
            return;
        }
        Logger.debug("AMHL_WORK_CALL_COPY");

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("PhoneNumber", clbContent);

        MobclickAgent.onEvent(mContext, "AMHL_WORK_CALL_COPY", map);
        ClipboardManager cbm = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
        cbm.setPrimaryClip(ClipData.newPlainText(Gorilla.logTag, clbContent));
        Toast.makeText(mContext, mContext.getString(R.string.clipboard_copy_ok), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commentCount:
                // Repeats the 11-character rule from showContent, so nothing happens before
                // content is shown or when the number fails the check.
                if (phone_num == null || phone_num.length() != 11) {
                    return;
                }
                Logger.debug("AMHL_WORK_CALL");
                Logger.debug("mPhoneNumber " + phone_num);

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("PhoneNumber", phone_num);

                MobclickAgent.onEvent(mContext, "AMHL_WORK_CALL", map);

                // ACTION_CALL places the call directly rather than opening the dialer, which
                // Android allows only with the CALL_PHONE permission.
                Intent call_intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone_num));
                startActivity(call_intent);
                break;
            case R.id.morepage_share_btn:
                share();
                break;
            case R.id.morepage_clipboard_btn:
                // phone_num may still be null here; copyPhoneNumber returns early in that case.
                copyPhoneNumber(phone_num);
                break;
            default:
                break;
        }

    }

    /**
     * The title URL, link and site URL all use the repository's news URL. The text is the content
     * with HTML stripped and cut to 140 characters, so a 300-character text keeps its first 140.
     */
    private void share() {

        shareHelper.setNotification(R.drawable.ic_gorilla_28_28, getString(R.string.app_name));

        shareHelper.setTitle(getString(R.string.title_share));

        String newsURL = repository.getNewsURL();

        shareHelper.setTitleUrl(newsURL);
        String shareText = Html.fromHtml(repository.getContent()).toString();

        Logger.debug(TAG, "shareText: " + shareText);
        if (shareText.length() > 140) {
            shareText = shareText.substring(0, 140);
        }
        shareHelper.setText(shareText);

        shareHelper.setUrl(newsURL);

        shareHelper.setSite(getString(R.string.app_name));

        shareHelper.setSiteUrl(newsURL);

        shareHelper.show(this);
    }

    /**
     * Per-platform length limit applied to the repository content with HTML stripped.
     * For example, QZone 590, SinaWeibo 140, QQ 40, and Wechat and WechatMoments 1024.
     * Other platforms get the full text.
     */
    private class ShareTextCallback implements ShareContentCustomizeCallback {
        /**
         * Re-derives the text from the current content and sets it on the outgoing params, so the
         * 140-character cut made in share() does not carry over to the chosen platform.
         */
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
            String shareContent = Html.fromHtml(repository.getContent()).toString();
            Logger.debug(TAG, "name--->" + platform.getName());
            if ("QZone".equals(platform.getName())) {
                if (shareContent.length() > 590) {
                    shareContent = shareContent.substring(0, 590);
                }
            } else if ("SinaWeibo".equals(platform.getName())) {
                if (shareContent.length() > 140) {
                    shareContent = shareContent.substring(0, 140);
                }
            } else if ("Wechat".equals(platform.getName())) {
                if (shareContent.length() > 1024) {
                    shareContent = shareContent.substring(0, 1024);
                }
            } else if ("QQ".equals(platform.getName())) {
                if (shareContent.length() > 40) {
                    shareContent = shareContent.substring(0, 40);
                }
            } else if ("WechatMoments".equals(platform.getName())) {
                if (shareContent.length() > 1024) {
                    shareContent = shareContent.substring(0, 1024);
                }
            }
            paramsToShare.setText(shareContent);
        }

    }
}
