// Stand-in for ShareSDK's one-key share sheet cn.sharesdk.onekeyshare.OnekeyShare (no Maven registry
// serves it). show() lists the platforms not hidden plus the system share; the picked platform gets
// the params (after the customize callback) and hands them to Android's ACTION_SEND chooser.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {

	/** Name of the entry that goes to the system share sheet with no platform-specific fitting. */
	public static final String SYSTEM_SHARE = "SystemShare";

	private static final String[] PLATFORMS = {SinaWeibo.NAME, QZone.NAME, Wechat.NAME, WechatMoments.NAME,
			WechatFavorite.NAME};

	private final List<String> hiddenPlatforms = new ArrayList<String>();
	private ShareContentCustomizeCallback customizeCallback;
	private boolean ssoDisabled;
	private int notificationIcon;
	private String notificationTitle;
	private String title;
	private String titleUrl;
	private String text;
	private String url;
	private String site;
	private String siteUrl;

	/** No sign-in happens here, so this only records the choice. */
	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	public void addHiddenPlatform(String name) {
		hiddenPlatforms.add(name);
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	/** Icon and title of the share sheet. */
	public void setNotification(int icon, String title) {
		notificationIcon = icon;
		notificationTitle = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void show(final Context context) {
		final List<String> names = new ArrayList<String>();
		for (String name : PLATFORMS) {
			if (!hiddenPlatforms.contains(name)) {
				names.add(name);
			}
		}
		names.add(SYSTEM_SHARE);
		if (names.size() == 1) {
			share(context, SYSTEM_SHARE);
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(notificationTitle != null ? notificationTitle : title);
		if (notificationIcon != 0) {
			builder.setIcon(notificationIcon);
		}
		builder.setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				share(context, names.get(which));
			}
		});
		builder.show();
	}

	private void share(Context context, String name) {
		Platform platform = ShareSDK.getPlatform(context, name);
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		params.setTitleUrl(titleUrl);
		params.setText(text);
		params.setUrl(url);
		params.setSite(site);
		params.setSiteUrl(siteUrl);
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		platform.share(params);
	}
}
