/*
 * Downloads a page in the background, shows the download and parse status, then parses the HTML
 * and hands off to the activity that the parsed page names. onCreate builds a PageUrl from the
 * intent extras and starts ResourceLoader on a new thread, and the loader reports back through
 * onLoader(PageUrl, String, int). On success, a ParseThread is linked under the application's
 * current page and parsed on another thread. Its progress is throttled into handler messages that
 * update the status view. The finished flag, set by onDestroy or by the hand-off, stops a late
 * result from making the parsed page current and starting another activity.
 */
package com.xm.gorilla.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.callback.HtmlParserListener;
import com.xm.gorilla.callback.LoaderListener;
import com.xm.gorilla.callback.PageManager.PageUrl;
import com.xm.gorilla.callback.PageManager.ParseThread;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.ResourceLoader;

import org.apache.http.Header;

public class ProgressActivity extends Activity implements LoaderListener {

	private static final String TAG = ProgressActivity.class.getName();

	/**
	 * Static so that the handler can use it for toasts; each onCreate sets it again.
	 */
	private static Context activityContext;

	private ParseThread htmlPage;

	private String baseUrl;
	private String url;
	private String params;
	private Gorilla gorilla;
	private String title;
	private ResourceLoader resourceLoader;

	private TextView statusView;

	/**
	 * Set once the activity is ending or has handed off; the parse thread reads it before making
	 * the parsed page current.
	 */
	private boolean finished;

	/**
	 * Runs on the thread that created the activity, so background threads post codes here instead
	 * of touching views. Codes 1 and 4 show the HTTP error, 2 marks the download as finished, and
	 * 3 shows the parse progress text carried in msg.obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			statusView.clearComposingText();

			switch (msg.what) {
			// download or parse error
			case 1:
			case 4:
				Toast.makeText(activityContext,
						getString(R.string.http_error), Toast.LENGTH_SHORT)
						.show();
				statusView.setText(getString(R.string.http_error));
				break;
			// download finished
			case 2:
				Logger.debug("recevie HTTP_DOWNLOAD_FINISH");
				statusView.setText(getString(R.string.http_finish));
				break;
			// parsing progress
			case 3:
				String info = (String) msg.obj;
				String format = String.format(
						getString(R.string.http_parseing), info);
				statusView.setText(format);
				break;
			default:
				break;
			}

			// Announces the new status text to accessibility services after every message, unknown
			// codes included.
			statusView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("onCreate in...");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_details);
		activityContext = this;
		statusView = (TextView) findViewById(R.id.tv_contents);
		statusView.setText(getString(R.string.downloading));

		Intent data = getIntent();
		baseUrl = data.getStringExtra("baseUrl");
		url = data.getStringExtra("url");
		params = data.getStringExtra("params");
		title = data.getStringExtra("title");

		gorilla = (Gorilla) getApplication();

		Logger.debug("onCreate baseUrl--->" + baseUrl);
		Logger.debug("onCreate url--->" + url);
		Logger.debug("onCreate params--->" + params);

		// Reset for a fresh start; onLoader checks both before it starts a parse.
		finished = false;
		htmlPage = null;

		resourceLoader = new ResourceLoader();
		resourceLoader.setLoaderListener(this);

		PageUrl pageUrl = new PageUrl(baseUrl, url, params);
		pageUrl.setGorilla(gorilla);
		startLoading(pageUrl);
	}

	private void startLoading(final PageUrl pageUrl) {
		// Loading runs off the main thread, and its result comes back through onLoader.
		new Thread() {
			@Override
			public void run() {
				super.run();
				resourceLoader.LoadResource(pageUrl);
			}
		}.start();
	}

	@Override
	public void onLoader(int status, Header[] headers, byte[] content) {

	}

	@Override
	public void onLoader(PageUrl pageUrl, String html, int status) {

		Logger.debug("onPageDownLoadDone");

		// Status 1 is a successful download and 2 a failure; other values are ignored.
		switch (status) {
		// download succeeded
		case 1:
			// Reports the finished download before finished is checked, so the status text updates
			// even when no parse follows.
			handler.sendEmptyMessage(2);

			if (finished) {
				Logger.error("already end");
				break;
			}
			htmlPage = new ParseThread(pageUrl,
					html, null);
			// Links the new page under the current page, and the current page back to it, building
			// the parent/child chain.
			htmlPage.setParent(gorilla.getHtmlPages().getCurrPage());
			if (gorilla.getHtmlPages().getCurrPage() != null) {
				gorilla.getHtmlPages().getCurrPage().setChild(htmlPage);
			}

			// Marked as running so that onDestroy can stop it by clearing the flag.
			htmlPage.setRunning(true);
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					boolean parse_result = htmlPage
							.parse(new ParseProgressListener());
					// On success, finished is checked again because onDestroy may have run during
					// parsing; only then does the parsed page become current and the next activity
					// start.
					if (parse_result) {
						Logger.debug("parse is good! load the follow activity...");

						// make the parsed page the current page.
						if (!finished) {
							gorilla.getHtmlPages().setCurrPage(htmlPage);
							startSubActivity(htmlPage.getPageUrl().getAbsUrl(),
									htmlPage.getActivity());
						}
					} else {
						Logger.error("parse page error!");
						handler.sendEmptyMessage(1);
					}
				}
			};
			new Thread(runnable).start();
			break;
		// download failed
		case 2:
			handler.sendEmptyMessage(1);
			break;
		default:
			break;
		}
	}

	private class ParseProgressListener implements HtmlParserListener {
		/**
		 * Counts progress callbacks so the UI gets one message per 62 type-2 calls: 61 calls raise
		 * the counter from 0 to 61, and the next one sends a message and resets it.
		 */
		int count = 0;

		@Override
		public void onHtmlParser(int type, String info) {
			Logger.debug("onHtmlParser info ---> " + info);

			// Only type 2 (progress) is forwarded; other types are just logged.
			switch (type) {
			// parsing in progress
			case 2:

				if (count > 60) {
					Message msg = handler.obtainMessage(3, info);
					msg.sendToTarget();
					count = 0;
				} else {
					count++;
				}
				break;

			default:
				break;
			}

		}

		@Override
		public void onHtmlParserStop(Object obj) {
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("onDestroy in ...");
		// Clears the running flag so the parser can stop, and sets finished so that a pending
		// result does not start the next activity.
		if (htmlPage != null) {
			htmlPage.setRunning(false);
		}
		finished = true;
		resourceLoader.clean();
	}

	/**
	 * Starts the activity whose class name the parsed page gives, passing the current page's hash
	 * code, table and id along with the title, then finishes this activity.
	 */
	private void startSubActivity(String url, String activity) {
		if (activity == null) {
			Logger.error("startSubActivity no activity!");
			return;
		}

		Logger.debug("startSubActivity in -- activity -->" + activity);

		Class<?> AllClass;
		try {
			// An unknown class name is logged and the method returns without starting anything or
			// finishing.
			AllClass = Class.forName(activity);
		} catch (ClassNotFoundException e) {
			Logger.error("startSubActivity wrong sub class name -->"
					+ e.getMessage());
			return;
		}

		Intent it = new Intent(ProgressActivity.this, AllClass);

		int hashCode = gorilla.getHtmlPages().getCurrPage().getHashCode();
		String tableString = gorilla.getHtmlPages().getCurrPage().getTable();
		int idContent = gorilla.getHtmlPages().getCurrPage().getIdContent();
		it.putExtra("hashcode", hashCode);
		it.putExtra("table", tableString);
		it.putExtra("title", title);
		it.putExtra("idContent", idContent);

		startActivity(it);

		// Set before finish so that onDestroy and any later callback see the hand-off as done.
		finished = true;
		finish();
	}
}
