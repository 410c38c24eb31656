/*
 * Shows one chapter of the novel held by the shared NovelSite, spread over ten page views, and
 * lets the user move between chapters, auto-read aloud, add to the bookshelf, import a story or
 * download everything. Chapter loads and other background work report back through callbacks that
 * post numbered messages to ChapterHandler, and the handler's switch does all the screen updates.
 * The same handler is given to AutoReadDialog and NovelMoreDialog. Each chapter shown also
 * restarts PreLoadService from that chapter. Registrations made in onCreate are undone in
 * onDestroy.
 */
package com.xm.gorilla.novel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.xm.gorilla.MusicIntentReceiver;
import com.xm.gorilla.R;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.TtsChecker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NovelChapterActivity extends Activity {
	String chapterTitle;
	/**
	 * Index of the chapter on screen. A load only sets it once the load succeeds, and
	 * selectChapter can also set it. Auto-read, the bookshelf button and preloading all read it.
	 */
	int chapterPos;
	/**
	 * Chapter whose load last failed; message 1007 retries it.
	 */
	int failedPos;
	Context context;
	/**
	 * Cached once in onCreate. nextChapter uses it as its upper bound, while loadChapter asks the
	 * site again each time.
	 */
	int chapterCount;

	/**
	 * Holds page1..page10 in that order; clearPages and showContent index it 0 to 9, so it must
	 * hold exactly ten views before either runs.
	 */
	ArrayList<TextView> pageViews = new ArrayList<TextView>();

	TextView titleView;
	Button moreButton;
	ProgressDialog loadingDialog;
	ProgressDialog importDialog;
	Button autoReadButton;

	/**
	 * Written by the import callback and read by the handler for message 1009 and by
	 * showImportResult; zero when the import finishes means failure.
	 */
	int importProgress = 0;

	AutoReadDialog reader;

	NovelMoreDialog moreMenu = new NovelMoreDialog();

	NovelSite site;
	private ComponentName mediaButtonReceiver;
	private IntentFilter headsetFilter;
	/**
	 * Created as a field, so it is bound to the thread that builds the activity; callbacks post
	 * message codes here to get back to that thread before touching views.
	 */
	private ChapterHandler handler = new ChapterHandler(this);

	/**
	 * Holds the activity only weakly, so queued or delayed messages do not keep a destroyed
	 * activity alive.
	 */
	static class ChapterHandler extends Handler {
		private WeakReference<NovelChapterActivity> activityRef;

		public ChapterHandler(NovelChapterActivity activity) {
			activityRef = new WeakReference<NovelChapterActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The reference can be cleared once the activity is collected; messages arriving then,
			// or while it is finishing, are dropped.
			NovelChapterActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			int what = msg.what;
			switch (what) {
			case 1000:
			case 1002:
				activity.showContent();
				break;

			case 1001:
				if (activity.loadingDialog.isShowing()) {
					activity.loadingDialog.dismiss();
				}
				activity.showHttpError();
				break;

			case 1003:
				activity.openIndex();
				break;

			case 1004:{
				// arg1 carries the target chapter; the preload queue is reset before loading so it
				// no longer follows the old chapter.
				int pos = msg.arg1;
				// 重置预加载队列
				activity.resetPreLoad();
				activity.loadChapter(pos);
				break;
			}

			case 1005:
				activity.downloadAll();
				break;

			case 1006:
				activity.importStory();
				break;

			case 1007:
				activity.reloadFailedChapter();

				break;

			case 1008:
				activity.showImportDialog();
				break;

			case 1009:
				// Copies the shared importProgress into the bar that message 1008 created.
				activity.importDialog.setProgress(activity.importProgress);
				break;

			case 1010:
				// Dismisses the import bar first, then reports success or failure from the last
				// progress value.
				activity.importDialog.dismiss();
				activity.showImportResult();
				break;

			case 1011:
				// The message text arrives in obj, for example the result text from downloadAll.
				Toast.makeText(activity.context, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;

			case 1012:
				activity.startPreLoadForChapter();
				break;
				
			case 1013:
				activity.selectChapter(msg.arg1);
				break;

			// Loads the chapter in arg1 like 1004, but leaves the preload queue as it is.
			case 10000:
				activity.loadChapter(msg.arg1);
				break;

			default:
				Logger.debug("wrong type!");
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * On the headset-hook broadcast, moves auto-read on only if the reader says auto-read is
	 * active; otherwise it just logs the press.
	 */
	private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.debug("onReceive " + action);
			if (action.equals("com.xm.music.headsethook")) {
				Logger.debug("KEYCODE_HEADSETHOOK");
				if (reader.getAutoReadFlag()) {
					reader.story_auto_read();
				} else {
					Logger.error("New auto read not start.");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("onCreate");
		this.context = this;

		Intent intent = getIntent();

		// The custom title feature must be requested before setContentView, and the title layout
		// can only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.track_content);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_button_textview_button);

		titleView = (TextView) findViewById(R.id.textview_tx);
		// The chapter to open comes from the "type" extra and defaults to the first chapter.
		chapterPos = intent.getIntExtra("type", 0);
		Logger.debug("chapterPos: " + chapterPos);

		bindPageViews();
		bindButtons();

		reader = new AutoReadDialog(this, handler);

		headsetFilter = new IntentFilter();
		headsetFilter.addAction("com.xm.music.headsethook");
		registerReceiver(headsetReceiver, headsetFilter);

		mediaButtonReceiver = new ComponentName(this, MusicIntentReceiver.class);
		AudioManager mgr = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		mgr.registerMediaButtonEventReceiver(mediaButtonReceiver);

		site = NovelSite.getNovelSite();
		// Clears the saved in-chapter position before the first load of this screen.
		site.resetReadContentPos();

		// With an ascending order and 20 chapters, for example, nextChapter stops at index 19.
		chapterCount = site.getChapterCount();
		Logger.debug("total: " + chapterCount);

		showChapterTitle(chapterPos);
		loadChapter(chapterPos);

		Logger.debug("register");
		EventBus.getDefault().register(this);

		// Starts preloading from the opening chapter even before its own load completes.
		startPreLoad();
	}

	private void startPreLoad() {
		Intent intent = new Intent(this, PreLoadService.class);
		// cmd 1 starts preloading after the opened chapter, as the service reads it; the same
		// service takes the per-chapter and reset commands below.
		intent.putExtra("cmd", 1);
		// The extra is the chapter index as it was when onCreate ran.
		intent.putExtra("chapter", chapterPos);
		startService(intent);
	}

	private void stopPreLoad() {
		Intent intent = new Intent(this, PreLoadService.class);
		stopService(intent);
	}

	/**
	 * 开始预加载该章节之后的内容
	 */
	private void startPreLoadForChapter() {
		Logger.info("pos " + chapterPos);
		Intent intent = new Intent(this, PreLoadService.class);
		intent.putExtra("cmd", 1);
		intent.putExtra("chapter", chapterPos);
		startService(intent);
	}

	/**
	 * 重置预加载队列
	 */
	private void resetPreLoad() {
		Logger.info("preload reset ");
		Intent intent = new Intent(this, PreLoadService.class);
		// cmd 2 carries no chapter; it only clears the service's queue.
		intent.putExtra("cmd", 2);
		startService(intent);
	}

	/**
	 * 选择章节
	 */
	private void selectChapter(int pos) {
		Logger.info("chapterPos " + pos);
		// Only records the position and moves preloading; nothing is loaded or redrawn here.
		chapterPos = pos;
		site.updateReadPos(pos);
		// 调整该章节之后的预加载内容
		startPreLoadForChapter();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("onDestroy");
		Logger.error("unregister");
		unregisterReceiver(headsetReceiver);
		AudioManager mgr = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		mgr.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
		EventBus.getDefault().unregister(this);
		stopPreLoad();
	}

	/**
	 * The downloaded-chapter index posts this event when an item is picked, and this screen closes
	 * so the newly opened chapter takes over.
	 */
	@Subscribe
	public void onChapterOpenEvent(NovelItemClickEvent event) {
		Logger.error("onChapterOpenEvent id " + event.getId());
		finish();
	}

	private void bindPageViews() {
		TextView pView = (TextView) findViewById(R.id.page1);
		pageViews.add(pView);

		pView = (TextView) findViewById(R.id.page2);
		pageViews.add(pView);

		pView = (TextView) findViewById(R.id.page3);
		pageViews.add(pView);

		pView = (TextView) findViewById(R.id.page4);
		pageViews.add(pView);

		pView = (TextView) findViewById(R.id.page5);
		pageViews.add(pView);

		pView = (TextView) findViewById(R.id.page6);
		pageViews.add(pView);

		pView = (TextView) findViewById(R.id.page7);
		pageViews.add(pView);

		pView = (TextView) findViewById(R.id.page8);
		pageViews.add(pView);

		pView = (TextView) findViewById(R.id.page9);
		pageViews.add(pView);

		pView = (TextView) findViewById(R.id.page10);
		pageViews.add(pView);
	}

	private void nextChapter() {
		// With chapterCount 20, chapterPos 18 loads 19, and 19 only shows the final-chapter toast.
		if (chapterPos < chapterCount - 1) {
			// A new chapter starts from its top, so the saved position inside the chapter is
			// cleared.
			site.setReadContentPos(0);
			loadChapter(chapterPos + 1);
		} else {
			Toast.makeText(context, R.string.story_final_chapter, Toast.LENGTH_SHORT).show();
		}
	}

	private void previousChapter() {
		if (chapterPos > 0) {
			site.setReadContentPos(0);
			loadChapter(chapterPos - 1);
		} else {
			Toast.makeText(context, R.string.story_first_chapter, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void bindButtons() {
		Button preChapterBtn = (Button) findViewById(R.id.story_next_chapter);
		preChapterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's direction flips with the site order. With ascending order it calls
				// nextChapter, otherwise previousChapter, and the button below does the opposite.
				if (site.isAscOrder()) {
					nextChapter();
				} else {
					previousChapter();
				}
			}
		});
		Button nextChapterBtn = (Button) findViewById(R.id.story_prev_chapter);
		nextChapterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (site.isAscOrder()) {
					previousChapter();
				} else {
					nextChapter();
				}
			}
		});

		autoReadButton = (Button) findViewById(R.id.story_auto_read);
		// The in-page auto-read button is hidden, and the field is then pointed at the title-bar
		// button, which takes over the role.
		autoReadButton.setVisibility(View.GONE);

		autoReadButton = (Button) findViewById(R.id.first_bt);
		autoReadButton.setText(R.string.content_auto_read);
		autoReadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Auto-read starts only when a text-to-speech engine is present.
				if (TtsChecker.hasTTS(context)) {
					reader.read(chapterPos);
				}
			}
		});

		moreButton = (Button) findViewById(R.id.story_more);
		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moreMenu.show(NovelChapterActivity.this, handler);
			}
		});

		Button addButton = (Button) findViewById(R.id.second_bt);
		addButton.setText(R.string.add_bookshelf);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				site.add2BookShelf(chapterPos);
				Toast.makeText(context, "添加完成", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 加载制定章节的内容
	 * 
	 * @param pos
	 *            章节位置
	 */
	private void loadChapter(final int pos) {
		Logger.debug("loadChapter");
		// With 20 chapters, positions 0 to 19 pass, while -1 or 20 only show a toast, and no
		// dialog or load starts.
		if (pos < 0 || pos > (site.getChapterCount() - 1)) {
			Logger.error("wrong pos: " + pos);
			Toast.makeText(context, R.string.intput_right_pos, Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog is cancelable. Handler message 1000 closes it through showContent, and 1001
		// closes it before the error dialog.
		loadingDialog = ProgressDialog.show(this, getString(R.string.loading_tip),
				getString(R.string.mintus_tip), true, true);
		site.loadChapter(pos, new Callbacks.SimpleCallback() {

			@Override
			public void onSucceed() {
				Logger.debug("success");
				// chapterPos changes only here, so a failed load leaves the previous chapter as
				// the current one.
				chapterPos = pos;
				handler.obtainMessage(1000).sendToTarget();
				// 1000 is queued before 1012, so the content is shown before preloading restarts
				// from the updated chapterPos.
				handler.obtainMessage(1012).sendToTarget();
			}

			@Override
			public void onFailed() {
				Logger.debug("failed");
				// Remembered so the error dialog's OK button can retry this same chapter.
				failedPos = pos;
				handler.obtainMessage(1001).sendToTarget();
			}
		});
	}

	/**
	 * 清除
	 */
	private void clearPages() {
		for (int idx = 0; idx < 10; idx++) {
			pageViews.get(idx).setText("");
		}
	}

	/**
	 * 显示内容
	 */
	private void showContent() {
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss(); // 关闭dialog
		}
		// Blanks all ten views first, so a shorter chapter leaves no text from the previous one.
		clearPages();
		String info;
		Boolean isHTML = site.isHtml();
		// Only the first ten pages fit: with 12 pages, pages 0 to 9 are shown and the loop breaks
		// at 10. Pages that are null or empty are skipped.
		for (int idx = 0; idx < site.getPageCount(); idx++) {
			if (idx < 10) {
				info = site.getContentByPage(idx);
				if (info != null && info.length() > 0) {
					TextView tView = pageViews.get(idx);
					// 添加章节标题
					tView.setVisibility(View.VISIBLE);
					if (!isHTML) {
						if (idx == 0) {
							// Plain text gets the title on its own line, while HTML content joins
							// it with <br/> because Html.fromHtml ignores newlines.
							info = site.getChapterTitleByType(chapterPos) + "\n" + info;
						}
						tView.setText(info);
					} else {
						if (idx == 0) {
							info = site.getChapterTitleByType(chapterPos) + "<br/>" + info;
						}
						tView.setText(Html.fromHtml(info));
					}

				}
			} else {
				break;
			}
		}
		// 设置焦点
		pageViews.get(0).setFocusable(true);
		pageViews.get(0).setFocusableInTouchMode(true);
		pageViews.get(0).requestFocus();
		pageViews.get(0).sendAccessibilityEvent(
				AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
		showChapterTitle(chapterPos);
	}

	private void showChapterTitle(int pos) {
		chapterTitle = site.getChapterTitleByType(pos);
		if (chapterTitle != null && chapterTitle.length() > 0) {
			titleView.setText(chapterTitle);
		}
	}

	private void openIndex() {
		site.openNovelIndex(context);
	}

	private void downloadAll() {
		site.downloadAll(new Callbacks.ResultHandler() {

			@Override
			public void onResult(Boolean isOK, String info) {
				// The result text is always shown, whether or not the download started.
				Message msg = handler.obtainMessage();
				msg.obj = info;
				msg.what = 1011;
				msg.sendToTarget();
				if (isOK) {
					Logger.debug("start downloadAlbum service!");
					// Only a successful start schedules the download service, 5000 ms later.
					handler.postDelayed(preloadRunnable, 5000);
				}
			}

		});
	}

	Runnable preloadRunnable = new Runnable() {

		@Override
		public void run() {
			Intent intent = new Intent(context, NovelDownloadService.class);
			intent.putExtra("flag", 5);
			intent.putExtra("site", 1000);
			startService(intent);
		}
	};

	private void reloadFailedChapter() {
		loadChapter(failedPos);
	}

	private void showHttpError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.http_error);
		builder.setMessage(R.string.http_error)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// OK posts 1007, which reloads failedPos. Cancel only closes the dialog.
						handler.obtainMessage(1007).sendToTarget();
					}
				}).setNegativeButton(R.string.k75_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		builder.show();
	}

	private void showImportDialog() {
		// A new dialog is made each import, with a 0 to 100 bar that 1009 updates.
		importDialog = new ProgressDialog(this);
		importDialog.setMax(100);
		importDialog.setTitle(R.string.tracker_import_story_title);
		importDialog.setMessage(getString(R.string.tracker_import_story_message));
		importDialog.setCancelable(true);
		importDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		importDialog.setIndeterminate(false);
		importDialog.show();
	}

	private void importStory() {
		Logger.debug("importStory ");
		site.importStory(new Callbacks.ProgressCallback() {

			@Override
			public void onStart() {
				// onStart also resets importProgress, so an import that reports no progress counts
				// as failed at the end.
				handler.obtainMessage(1008).sendToTarget();
				importProgress = 0;
			}

			@Override
			public void onProgress(int progress) {
				importProgress = progress;
				Logger.debug("progress: " + importProgress);
				handler.obtainMessage(1009).sendToTarget();
			}

			@Override
			public void onFinish() {
				// 1010 follows 1008 on the handler, so it dismisses the dialog that 1008 showed.
				handler.obtainMessage(1010).sendToTarget();
			}

			@Override
			public void onProgress(String info) {

			}

			@Override
			public void onFailed(String info) {
				Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
			}

		});
	}

	private void showImportResult() {
		// Any progress above zero, even 1, is reported as success.
		if (importProgress == 0) {
			Toast.makeText(this, R.string.tracker_import_story_failed, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, R.string.tracker_import_story_success, Toast.LENGTH_LONG).show();
		}
	}
}
