/*
 * Lists share targets and, for the first entry, shares the current parsed page to QZone through
 * ShareSDK. onCreate takes the application's current page and its previous-item URL, which
 * shareToQZone uses as the title, site and content link. Other list positions do nothing, and the
 * listener only logs the result of the share.
 */
package com.xm.gorilla.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.callback.PageManager;
import com.xm.gorilla.callback.PageManager.ParseThread;
import com.xm.gorilla.util.Logger;

import java.util.HashMap;

public class ShareMenuActivity extends ListActivity {

	private static final String TAG = ShareMenuActivity.class.getSimpleName();
	private Gorilla gorilla;
	private String prevItemUrl;
	private PageManager pageManager;
	private ParseThread currentPage;

	PlatformActionListener platformListener = new PlatformActionListener() {

		@Override
		public void onCancel(Platform platform, int action) {
			Logger.debug(TAG, "onCancel");
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> result) {
			Logger.debug(TAG, "oncomplete");
		}

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			Logger.debug(TAG, "onError");
		}

	};

	/**
	 * Only position 0 has a handler; the other entries are shown but do nothing when clicked.
	 */
	private String[] items = { "qq空间", 	"新浪微薄", "腾讯微薄", "微信好友", "QQ"};

	private void initList() {
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, items));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(TAG, "onCreate in");
		gorilla = (Gorilla) getApplication();
		pageManager = gorilla.getHtmlPages();
		currentPage = pageManager.getCurrPage();
		// Needs a current page to exist; its previous-item URL is read once, here.
		prevItemUrl = currentPage.getPrevItemUrl();
		initList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug(TAG, "onDestroy in");
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Logger.debug(TAG, "id--->" + id);

		switch (position) {
		case 0:
			shareToQZone();
			break;
		}

	}

	private void shareToQZone() {
		Platform.ShareParams sp = new Platform.ShareParams();
		// title标题
		sp.setTitle(getString(R.string.title_share));
		// titleUrl是标题的网络链接
		sp.setTitleUrl(prevItemUrl);
		String text = currentPage.getPageContent();
		// Caps the text at 590 characters; for example, a 1000-character page is shared as its
		// first 590.
		if (text.length() > 590) {
			text = text.substring(0, 590);
		}
		// text是分享文本
		sp.setText(text);
		// site是分享此内容的网站名称
		sp.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		sp.setSiteUrl(prevItemUrl);
		sp.setUrl(prevItemUrl);

		// The listener is attached before share is called so that the results reach the logging
		// callbacks.
		Platform qzone = ShareSDK.getPlatform(getBaseContext(), QZone.NAME);

		qzone.setPlatformActionListener(platformListener);

		qzone.share(sp);
	}

}
