// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (no Maven registry serves it).
// A platform shares through Android's own share sheet (ACTION_SEND chooser) instead of the
// platform's web API; the listener hears how handing over to the sheet went.
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_SHARE = 9;

	private final Context context;
	private final String name;
	private PlatformActionListener listener;

	public Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (params.getTitle() != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
		}
		send.putExtra(Intent.EXTRA_TEXT, params.getShareText());
		Intent chooser = Intent.createChooser(send, params.getTitle() != null ? params.getTitle() : name);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(chooser);
		} catch (ActivityNotFoundException e) {
			if (listener != null) {
				listener.onError(this, ACTION_SHARE, e);
			}
			return;
		}
		if (listener != null) {
			HashMap<String, Object> result = new HashMap<String, Object>();
			result.put("platform", name);
			result.put("text", params.getShareText());
			listener.onComplete(this, ACTION_SHARE, result);
		}
	}

	/** What one share carries. */
	public static class ShareParams {
		private String title;
		private String titleUrl;
		private String text;
		private String url;
		private String site;
		private String siteUrl;

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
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

		/** The text, followed by the link when the text does not already hold it. */
		String getShareText() {
			String link = url != null ? url : (titleUrl != null ? titleUrl : siteUrl);
			String body = text != null ? text : "";
			if (link != null && link.length() > 0 && !body.contains(link)) {
				body = body.length() > 0 ? body + " " + link : link;
			}
			return body;
		}
	}
}
