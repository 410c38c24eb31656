// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.ShareContentCustomizeCallback (no Maven registry serves it).
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	/** Called once the user picked a platform, before sharing, to fit the params to it. */
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
