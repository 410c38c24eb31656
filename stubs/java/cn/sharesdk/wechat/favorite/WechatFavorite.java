// Stand-in for ShareSDK's cn.sharesdk.wechat.favorite.WechatFavorite platform (no Maven registry serves it).
package cn.sharesdk.wechat.favorite;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatFavorite extends Platform {

	public static final String NAME = "WechatFavorite";

	public WechatFavorite(Context context) {
		super(context, NAME);
	}
}
