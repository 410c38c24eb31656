// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (Mob ShareSDK; no Maven registry serves it).
// Written from the app's calls only: start/stop and looking up a platform by its NAME.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	private static Context appContext;

	public static void initSDK(Context context) {
		appContext = context.getApplicationContext();
	}

	public static void stopSDK(Context context) {
		appContext = null;
	}

	/**
	 * Gives the platform called name (one of the NAME constants); any other name is a platform
	 * that shares through the system share sheet under that name.
	 */
	public static Platform getPlatform(Context context, String name) {
		if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo(context);
		} else if (QZone.NAME.equals(name)) {
			return new QZone(context);
		} else if (Wechat.NAME.equals(name)) {
			return new Wechat(context);
		} else if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments(context);
		} else if (WechatFavorite.NAME.equals(name)) {
			return new WechatFavorite(context);
		}
		return new Platform(context, name);
	}
}
