// Stand-in for ShareSDK's cn.sharesdk.wechat.moments.WechatMoments platform (no Maven registry serves it).
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	public WechatMoments(Context context) {
		super(context, NAME);
	}
}
