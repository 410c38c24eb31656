/*
 * Shows a music player screen that lists tracks from the current MusicSite, turns a chosen row
 * into a playable URL and sends it to MediaService through the bound MediaBinder. MusicSite loads
 * lists and search results asynchronously, and its callbacks post messages to MusicHandler, which
 * rebuilds the cursors and adapter. To play a row, the code moves listCursor and asks
 * musicSite.resolveLocalPath for a URL; the callback then posts PLAY_URL_READY, and the handler
 * starts or switches playback according to pendingStatus. Broadcasts from the service drive the
 * progress text, the duration and moving on to the next track. Headset unplug, a ringing phone and
 * the sleep timer all pause playback.
 */
package com.xm.gorilla.music;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.MusicIntentReceiver;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.MusicDownloadAdapter;
import com.xm.gorilla.audio.AudioRefer;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.service.MediaService;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.TimeUtil;
import me.gorilla.model.ChapterInfo3;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Playback state lives in plain fields that the view listeners, the broadcast receivers, the phone
 * listener and MusicHandler all read and write, so a change to one path must keep the others
 * consistent.
 */
public class MusicActivity extends Activity {

    /**
     * One AudioRefer is reused for every track; startPlay and changePlay overwrite its URL before
     * passing it to mediaBinder.changeFile.
     */
    AudioRefer mAudioRefer;
    /**
     * Index into listCursor of the row last picked for playback; -1 means none, so a first
     * playPosition(0) goes through playNextOne because 0 > -1.
     */
    int mCurrentPosition;
    /**
     * Decides how PLAY_URL_READY is handled: PLAY calls startPlay, and PLAY_CHANGE calls
     * changePlay, which also rejects a null or empty URL. Each resolve callback sets PLAY_CHANGE
     * before it posts the message.
     */
    int pendingStatus;

    // handler messages
    private static final int PLAY_URL_READY = 5;
    /**
     * Shows an error toast and then tries the following row through playNextIfNotLast.
     */
    private static final int URL_ERROR = 6;
    /**
     * One step of the sleep timer; onTimerTick posts the next one a second later while timerCount
     * stays positive.
     */
    private static final int TIMER_TICK = 8;
    /**
     * Posted after a site list or a search result has loaded; onListLoaded then swaps in fresh
     * cursors.
     */
    private static final int LIST_LOADED = 1000;
    /**
     * Load failure: closes the progress dialog and shows the network error toast.
     */
    private static final int REFRESH = 1001;
    /**
     * Search finished without success: closes the dialog and shows the no-data toast.
     */
    private static final int QUIT = 1002;
    private static final int REFRESH_LIST = 10000;

    // values of pendingStatus
    private static final int PLAY = 3;
    private static final int PLAY_CHANGE = 4;

    // values of playStatus
    private static final int STATUS_INIT = 0;
    /**
     * STATUS_INIT means nothing has played yet, so togglePlay starts row 0; STATUS_PLAY and
     * STATUS_PAUSE switch between pausePlay and resumePlay.
     */
    private static final int STATUS_PLAY = 1;
    private static final int STATUS_PAUSE = 2;

    /**
     * Playback modes, also used as indexes into playTypeOptions and as the stored preference
     * value. TYPE_ALL moves on and wraps from the last row to row 0, and TYPE_ONE replays the
     * current row.
     */
    private static final int TYPE_ALL = 0;
    private static final int TYPE_ONE = 1;

    /**
     * Last URL returned by resolveLocalPath, read by startPlay and changePlay when the handler
     * gets PLAY_URL_READY.
     */
    String playUrl;
    int playStatus;
    MusicSite musicSite;
    /**
     * listCursor and pageCursor are two separate results of musicSite.queryCursor. listCursor is
     * moved to the playing row, and pageCursor backs the adapter, so moving through tracks never
     * shifts the cursor the list view reads.
     */
    Cursor listCursor;
    Cursor pageCursor;
    Context appContext;
    /**
     * Created on the first non-empty load; later loads only swap its cursor with changeCursor.
     */
    MusicDownloadAdapter listAdapter;
    TextView titleText;
    TextView nameText;
    ProgressDialog progressDialog;
    Button timerButton;
    TextView timerInfoText;
    Button playTypeButton;
    Button searchButton;
    EditText searchEditText;
    /**
     * First visible position plus visible count, so it equals the total item count once the last
     * row is on screen.
     */
    int lastVisibleIndex;
    Button categoryButton;
    Button subCategoryButton;
    ListView listView;
    View loadingView;
    ImageView playButton;
    ImageView nextButton;
    ImageView lastButton;
    ImageView seekForwardButton;
    ImageView seekBackButton;
    TextView progressText;

    /**
     * Seconds left on the sleep timer; zero means no tick chain is pending.
     */
    int timerCount;
    /**
     * TYPE_ALL or TYPE_ONE, loaded from preferences at startup and read by the next-track
     * broadcast branch.
     */
    int playType;

    final String playTypeKey = "music_play_type";
    /**
     * Dialog order matters to setupTimerButton: index 0 turns the timer off, 1 times the rest of
     * the current track, 2 to 7 give ten-minute steps through (i - 1) * 10 * 60 seconds, and 8
     * gives ninety minutes.
     */
    String[] timerOptions = new String[]{"不开启", "播完当前声音", "10分钟", "20分钟", "30分钟", "40分钟",
            "50分钟", "60分钟", "90分钟"};
    /**
     * Order must match TYPE_ALL = 0 and TYPE_ONE = 1, since playType indexes this array directly.
     */
    String[] playTypeOptions = new String[]{"顺序循环播放","单曲循环播放"};

    private ServiceConnection serviceConnection;
    /**
     * Built during field setup with a weak reference to this activity, so it exists before
     * onCreate posts anything.
     */
    private MusicHandler musicHandler = new MusicHandler(this);
    IntentFilter intentFilter;
    private BroadcastReceiver playbackReceiver;
    BroadcastReceiver headsetReceiver;
    ComponentName mediaButtonReceiver;
    private TelephonyManager telephonyManager;
    private PhoneCallListener phoneCallListener;

    /**
     * Both are handled as milliseconds: the seek buttons step by 30000 and the one-track timer
     * divides their difference by 1000. Both stay zero until the service broadcasts them.
     */
    int duration;
    int currentTime;
    private Intent serviceIntent;
    /**
     * Set only where bindService is actually called, so onDestroy unbinds only if a bind happened,
     * either in onCreate or after the permission grant.
     */
    private boolean serviceBound;

    /**
     * Used after a URL failure: moves one row forward unless the failed row is the last, so a
     * failure there stops instead of wrapping. With 5 rows and position 4, nothing happens.
     */
    private void playNextIfNotLast() {
        if (mCurrentPosition < listCursor.getCount() - 1) {
            playNextOne(mCurrentPosition, mCurrentPosition + 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: musicSite.init runs before any title is read, and requestWindowFeature
        // must come before setContentView, while setFeatureInt comes after it.
        super.onCreate(savedInstanceState);
        Logger.debug("onCreate");
        mAudioRefer = new AudioRefer();
        appContext = this;
        musicSite = MusicSite.getMusicSite();
        // -1 makes the first selection count as moving forward from no row.
        mCurrentPosition = -1;
        pendingStatus = PLAY;
        musicSite.init();
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.music_main);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_button_textview);
        LayoutInflater inflater = LayoutInflater.from(appContext);
        // Inflated once and reused as the list footer while more rows load; onListLoaded removes
        // it.
        loadingView = inflater.inflate(R.layout.loading_item, null);

        // Reads the saved play type before any "next" broadcast can be handled.
        setupPlayTypeButton();

        titleText = (TextView) findViewById(R.id.textview_tx);
        updateTitle();

        nameText = (TextView) findViewById(R.id.name);
        progressText = (TextView) findViewById(R.id.progressTx);


        // Must run before refreshCategoryViews at the end of onCreate, which writes into both
        // category buttons.
        setupCategoryButtons();

        PullToRefreshListView pullToRefreshListView =
                (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Pull gestures are allowed only at the bottom of the list.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView = pullToRefreshListView.getRefreshableView();
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                Logger.debug("id " + id);
                // The adapter position is shifted down by one to index the cursor; for example, a
                // tap reported at 3 plays cursor row 2.
                int clickPos = i - 1;
                Logger.debug("click pos " + clickPos);
                Logger.debug("current pos " + mCurrentPosition);
                // Only the upper bound is checked against the list size before playback starts.
                if (null != listCursor && listCursor.getCount() > clickPos) {
                    Toast.makeText(appContext, getString(R.string.music_cache), Toast.LENGTH_SHORT).show();
                    playPosition(clickPos);
                }
            }
        });


        pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private boolean loadMore = false;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // The flag set in onScroll is cleared once scrolling stops; here it is only
                // logged.
                if (loadMore && i == SCROLL_STATE_IDLE) {
                    loadMore = false;
                    Logger.debug("onScrollStateChanged: get next page");
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                // For example, first visible 10 with 8 rows shown gives 18, which matches a total
                // of 18 only when the last row is visible.
                lastVisibleIndex = i + i2;
                // The footer is added only when the end is reached, an adapter exists and the site
                // supports search.
                if (lastVisibleIndex > 0 && lastVisibleIndex == i3 && listAdapter != null
                        && musicSite.isSearchSupported()) {
                    loadMore = true;
                    // Adds loadingView only while the footer count is one, so repeated onScroll
                    // calls at the end do not add it twice.
                    if (listView.getFooterViewsCount() == 1) {
                        listView.addFooterView(loadingView);
                        Logger.debug("onScroll is last row");
                    }
                }
            }
        });

        setupSearch();
        setupTimerButton();

        // Actions the playback side broadcasts; each one is handled in the receiver below.
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.xm.music.currentTime");
        intentFilter.addAction("com.xm.music.duration");
        intentFilter.addAction("com.xm.music.next");
        intentFilter.addAction("com.xm.music.prepared");
        intentFilter.addAction("com.xm.music.buffering");
        intentFilter.addAction("com.xm.music.headsethook");
        playbackReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("com.xm.music.currentTime")) {
                    // Skips progress until a positive duration has arrived, which also avoids
                    // dividing by zero.
                    if (duration > 0) {
                        currentTime = intent.getExtras().getInt("currentTime");
                        // Integer percent; for example, currentTime 29999 and duration 60000 give
                        // (30000 * 100) / 60000 = 50%.
                        String progress = (currentTime + 1) * 100 / duration + "%";
                        String tip = String.format(getString(R.string.play_progress),
                                progress);
                        progressText.setText(tip);
                    }
                } else if (action.equals("com.xm.music.duration")) {
                    // Takes the track title from listCursor's current row, which playNextOne or
                    // playPreviousOne moved before playback began.
                    nameText.setText(musicSite.getListItemTitle(listCursor,
                            listCursor.getPosition()));
                    duration = intent.getExtras().getInt("duration");
                    Logger.debug("duration: " + intent.getExtras().getInt("duration"));
                } else if (action.equals("com.xm.music.next")) {
                    Logger.debug("playType: " + playType);
                    switch (playType) {
                        case TYPE_ALL:
                            Logger.debug("all type");
                            progressText.setText(getString(R.string.next_one));
                            Logger.debug("mCurrentPosition: " + mCurrentPosition);
                            Logger.debug("size: " + listCursor.getCount());
                            // On the last row, a single-row list replays; otherwise it wraps to
                            // row 0 through playPreviousOne, since 0 is below the current row.
                            // With 4 rows at position 3, this calls playPreviousOne(3, 0).
                            if (mCurrentPosition == listCursor.getCount() - 1) {
                                // replay from first

                                if (listCursor.getCount() == 1) {
                                    playCurrent();
                                } else {
                                    playPreviousOne(mCurrentPosition, 0);
                                }
                            } else {
                                playNextOne(mCurrentPosition, mCurrentPosition + 1);
                            }
                            break;
                        case TYPE_ONE:
                            Logger.debug("one type");
                            playCurrent();
                            break;
                        default:
                            break;
                    }

                    // Shows the paused look until changePlay switches it back once the new URL is
                    // ready.
                    playButton.setImageResource(R.drawable.pause_btn_selector);
                    playButton.setContentDescription(getString(R.string.play));
                } else if (action.equals("com.xm.music.prepared")) {
                } else if (action.equals("com.xm.music.buffering")) {
                } else if (action.equals("com.xm.music.headsethook")) {
                    Logger.debug("KEYCODE_HEADSETHOOK");
                    // A headset-hook broadcast acts exactly like a tap on the play button.
                    togglePlay();
                }
            }
        };
        registerReceiver(playbackReceiver, intentFilter);

        // Media button events are routed to MusicIntentReceiver; onDestroy unregisters the same
        // component.
        mediaButtonReceiver = new ComponentName(this, MusicIntentReceiver.class);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneCallListener = new PhoneCallListener();
        // Clearing with LISTEN_NONE before asking for call-state changes leaves this listener with
        // only the call-state subscription.
        telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        // ACTION_HEADSET_PLUG is sticky, so this receiver gets the current state at once;
        // HeadsetPlugReceiver ignores that first delivery.
        headsetReceiver = new HeadsetPlugReceiver();
        IntentFilter headsetFilter = new IntentFilter();
        headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, headsetFilter);

        serviceIntent = new Intent(this, MediaService.class);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // The only place mediaBinder is set; every play, pause, seek and close call
                // dereferences it, so these depend on the connection having completed.
                mediaBinder = (MediaService.MediaBinder) iBinder;
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        };
        // Binding to MediaService waits for the storage permission; without it, request code 1 is
        // raised and onRequestPermissionsResult either binds or finishes.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        } else {
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
        }

        // Loading starts whether or not the permission is granted yet; the list can appear before
        // the service is bound.
        loadList();
        refreshCategoryViews();

        // onListLoaded runs from a posted message and reads nextButton and lastButton, so these
        // setup calls finish in onCreate before that message is handled.
        setupLastButton();
        setupNextButton();
        setupPlayButton();
        showSeekForwardBtn();
        showSeekBackBtn();
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate registered: the timer tick, both receivers, the media button
        // receiver, the phone listener, the media, the binding and both cursors.
        super.onDestroy();
        Logger.debug("onDestroy");
        // Drops a pending sleep-timer tick so it cannot fire after teardown.
        musicHandler.removeMessages(TIMER_TICK);
        unregisterReceiver(playbackReceiver);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        unregisterReceiver(headsetReceiver);

        telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);

        if (null != mediaBinder) {
            // Media is closed through the binder before the service is unbound, while the binder
            // is still usable.
            mediaBinder.closeMedia();
        }
        if (serviceBound) {
            unbindService(serviceConnection);
        }

        // Closes both cursors through closeCursor, which skips null or already closed ones.
        closeCursor(pageCursor);
        closeCursor(listCursor);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Code 1 matches the request made in onCreate. A denial ends the activity, because no
        // music can be read without storage access.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                serviceBound = true;
            } else {
                Toast.makeText(this, "权限不够获取不到音乐，程序将退出", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skipping the sticky replay delivered at registration keeps startup from acting on an
            // old plug state. A state of 0 means unplugged and 1 means plugged; the default of 2
            // matches neither.
            if (intent.hasExtra("state") && !isInitialStickyBroadcast()) {
                if (intent.getIntExtra("state", 2) == 0) {
                    Logger.debug("out ...");
                    // Unplugging pauses only during playback, so a paused or unstarted player is
                    // left alone.
                    if (playStatus == STATUS_PLAY) {
                        pausePlay();
                    }
                } else if (intent.getIntExtra("state", 2) == 1) {
                    Logger.debug("in ...");
                }
            }
        }
    }

    private class PhoneCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                // Only a ringing phone pauses; off-hook only logs, and nothing resumes playback
                // when the call ends.
                case TelephonyManager.CALL_STATE_RINGING:
                    Logger.debug("phone is ringing!");
                    if (playStatus == STATUS_PLAY) {
                        pausePlay();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Logger.debug("off hook");
                    break;
                default:
                    break;
            }
        }
    }

    private void resetPosition() {
        // After this, the next selection counts as a forward move from no row, and
        // updateNextDescription names row 0.
        mCurrentPosition = -1;
    }

    private void updateTitle() {
        titleText.setText(musicSite.getTitle());
    }

    /**
     * Both the title bar and the category button show the site title; the sub-category button
     * shows musicSite's current sub-title.
     */
    private void refreshCategoryViews() {
        titleText.setText(musicSite.getTitle());
        categoryButton.setText(musicSite.getTitle());
        String sub = musicSite.getCurrentSubTitle();
        subCategoryButton.setText(sub);
    }

    private void loadList() {
        Logger.debug("loadList");
        // The dialog can be cancelled, but the empty cancel listener leaves the load running.
        progressDialog = ProgressDialog.show(MusicActivity.this,
                getString(R.string.loading_tip),
                getString(R.string.mintus_tip), true, true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });

        // Both outcomes post to MusicHandler, so dialog and list updates run through its queue
        // instead of inside the callback.
        musicSite.loadList(new Callbacks.SimpleCallback() {
            @Override
            public void onSucceed() {
                Logger.debug("success");
                musicHandler.obtainMessage(LIST_LOADED).sendToTarget();
            }

            @Override
            public void onFailed() {
                Logger.debug("failed");
                musicHandler.obtainMessage(REFRESH).sendToTarget();
            }
        });
    }

    /**
     * The old cursors are closed before musicSite returns new ones, so neither field keeps a stale
     * open cursor.
     */
    private void onListLoaded() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        closeCursor(pageCursor);
        closeCursor(listCursor);

        // Two independent queries: one for moving through playback and one owned by the adapter.
        listCursor = musicSite.queryCursor();
        pageCursor = musicSite.queryCursor();
        Logger.debug("cursor size: " + pageCursor.getCount());
        if (null != pageCursor && pageCursor.getCount() > 0) {
            // A non-empty result removes the loading footer added on scroll.
            listView.removeFooterView(loadingView);
            if (null == listAdapter) {
                listAdapter = new MusicDownloadAdapter(appContext, pageCursor);
                listView.setAdapter(listAdapter);
                listAdapter.setHandler(musicHandler);
                // On the first load only, the list is set to position 1.
                listView.setSelection(1);
            } else {
                listAdapter.changeCursor(pageCursor);
            }
            // Refreshes the accessibility text of the next and previous buttons for the kept
            // position, or for none after resetPosition.
            updateNextDescription();
            updateLastDescription();
        } else {
            Toast.makeText(this, R.string.no_data, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Skips null and already closed cursors, so callers can pass fields that were never set or
     * were closed earlier.
     */
    private void closeCursor(Cursor cursor) {
        if (null != cursor && !cursor.isClosed()) {
            cursor.close();
        }
    }

    private void togglePlay() {
        switch (playStatus) {
            case STATUS_INIT:
                // From the initial state, play starts at row 0, but only if the list has rows; an
                // empty list does nothing.
                if (null != listCursor && listCursor.getCount() > 0) {
                    playPosition(0);
                }
                break;
            case STATUS_PLAY:
                pausePlay();
                break;
            case STATUS_PAUSE:
                resumePlay();
                break;
            default:
                Logger.error("wrong status");
                break;
        }
    }

    /**
     * Marks playing, switches the button to its playing look, points the shared AudioRefer at
     * playUrl and asks the service to load and play it.
     */
    private void startPlay() {
        Logger.debug("play ...");
        playStatus = STATUS_PLAY;
        playButton.setImageResource(R.drawable.play_btn_selector);
        playButton.setContentDescription(getString(R.string.pause));
        mAudioRefer.setUrl(playUrl);
        mediaBinder.changeFile(mAudioRefer);
        mediaBinder.playMusic();
    }

    /**
     * Same steps as startPlay, but a null or empty playUrl leaves the state and the service
     * untouched.
     */
    private void changePlay() {
        Logger.info("change ");
        Logger.debug("playURL: " + playUrl);
        if (null != playUrl && playUrl.length() > 0) {
            playStatus = STATUS_PLAY;
            playButton.setImageResource(R.drawable.play_btn_selector);
            playButton.setContentDescription(getString(R.string.pause));
            mAudioRefer.setUrl(playUrl);
            mediaBinder.changeFile(mAudioRefer);
            mediaBinder.playMusic();
        }
    }


    /**
     * In the paused state the button uses pause_btn_selector with the "play" description; the
     * playing state uses play_btn_selector with "pause".
     */
    private void pausePlay() {
        Logger.debug("pause ...");
        playButton.setImageResource(R.drawable.pause_btn_selector);
        playButton.setContentDescription(getString(R.string.play));
        playStatus = STATUS_PAUSE;
        mediaBinder.pauseMusic();
    }

    /**
     * Resumes through rePlayMusic instead of reloading the file, so the service continues the
     * paused track.
     */
    private void resumePlay() {
        Logger.debug("play ...");
        playStatus = STATUS_PLAY;
        playButton.setImageResource(R.drawable.play_btn_selector);
        playButton.setContentDescription(getString(R.string.pause));
        mediaBinder.rePlayMusic();
    }

    private void setupPlayButton() {
        playButton = (ImageView) findViewById(R.id.playBtn);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlay();
            }
        });
    }

    private void setupNextButton() {
        nextButton = (ImageView) findViewById(R.id.nextBtn);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // No bounds check here: playNextOne only updates the description when the current
                // row is already the last.
                playNextOne(mCurrentPosition, mCurrentPosition + 1);
            }
        });
    }

    /**
     * Names the row after mCurrentPosition. For example, with 5 rows, position 4 gives the
     * end-of-list text and position 1 names row 2; from -1 it names row 0.
     */
    private void updateNextDescription() {
        if (mCurrentPosition == listCursor.getCount() - 1) {
            nextButton.setContentDescription(getString(R.string.end_one));
        } else {
            String temp = getString(R.string.next_one)
                    + musicSite.getListItemTitle(listCursor, mCurrentPosition + 1);
            nextButton.setContentDescription(temp);
        }
    }

    private void updateLastDescription() {
        // Chooses the first-row text from listCursor's position, while the title comes from the
        // row before mCurrentPosition.
        if (listCursor.getPosition() == 0) {
            lastButton.setContentDescription(getString(R.string.first_one));
        } else {
            String temp = getString(R.string.last_one)
                    + musicSite.getListItemTitle(listCursor, mCurrentPosition - 1);
            lastButton.setContentDescription(temp);
        }
    }

    private void setupLastButton() {
        lastButton = (ImageView) findViewById(R.id.lastBtn);
        lastButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Nothing happens before any row has been chosen.
                if (mCurrentPosition > -1) {
                    playPreviousOne(mCurrentPosition, mCurrentPosition - 1);
                }
            }
        });
    }

    public void showSeekForwardBtn() {
        seekForwardButton = (ImageView) findViewById(R.id.seekForwardBtn);
        seekForwardButton.setContentDescription("快进30秒");

        seekForwardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Seeks 30 s ahead only if that stays before the end; for example, 50000 plus
                // 30000 against a duration of 70000 is ignored.
                if (currentTime + 30000 < duration) {
                    int progress = currentTime + 30000;
                    seekProgress(progress);
                }
            }
        });
    }

    public void showSeekBackBtn() {
        seekBackButton = (ImageView) findViewById(R.id.seekBackBtn);
        seekBackButton.setContentDescription("快退30秒");
        seekBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Seeks 30 s back only if the target stays above zero; for example, currentTime
                // 20000 does nothing.
                if (currentTime - 30000 > 0) {
                    int progress = currentTime - 30000;
                    seekProgress(progress);
                }
            }
        });
    }

    /**
     * A seek from the paused or initial state marks the player as playing and switches the button
     * first. The target is in the same milliseconds as currentTime.
     */
    private void seekProgress(int progress) {
        Logger.debug("changeProgress: " + progress);
        if (playStatus != STATUS_PLAY) {
            playStatus = STATUS_PLAY;
            playButton.setImageResource(R.drawable.play_btn_selector);
            playButton.setContentDescription(getString(R.string.pause));
        }
        mediaBinder.seekTo(4, progress);
    }

    /**
     * Null until onServiceConnected runs.
     */
    private MediaService.MediaBinder mediaBinder;

    /**
     * Picks the direction by comparing positions. For example, from row 2, a tap on row 5 calls
     * playNextOne(2, 5), a tap on row 2 replays, and a tap on row 0 calls playPreviousOne(2, 0).
     */
    private void playPosition(int newPosition) {
        Logger.debug("new pos: " + newPosition);
        Logger.debug("mCurrentPosition: " + mCurrentPosition);
        if (newPosition > mCurrentPosition) {
            playNextOne(mCurrentPosition, newPosition);
        } else if (newPosition == mCurrentPosition) {
            playCurrent();
        } else {
            playPreviousOne(mCurrentPosition, newPosition);
        }
    }

    /**
     * Resolves whatever row listCursor points at without moving it, then records that row as the
     * current position before posting PLAY_URL_READY.
     */
    private void playCurrent() {
        musicSite.resolveLocalPath(listCursor, listCursor.getPosition(), new Callbacks.AudioCallback() {
            @Override
            public void onSucceed(String url) {
                Logger.debug("get url: " + url);
                playUrl = url;
                mCurrentPosition = listCursor.getPosition();
                pendingStatus = PLAY_CHANGE;
                musicHandler.sendEmptyMessage(PLAY_URL_READY);
            }

            @Override
            public void onFailed() {
                Logger.error("error, not get list item url!");
            }

            @Override
            public void onSucceed(AudioRefer mAudioRefer) {
            }

        });
    }

    /**
     * Updates the button descriptions from currentPos, moves listCursor to newPos and resolves its
     * URL. With 5 rows, currentPos 1 and newPos 2, the previous button names row 1 and the next
     * button names row 3. If currentPos is already last, nothing plays. A failure still records
     * newPos, so URL_ERROR moves on from the failed row.
     */
    private void playNextOne(int currentPos, final int newPos) {
        Logger.debug("next One, currentPos: " + currentPos);
        Logger.debug("next One, newPos: " + newPos);
        Logger.debug("next One, get count: " + listCursor.getCount());
        if (currentPos == listCursor.getCount() - 1) {
            nextButton.setContentDescription(getString(R.string.end_one));
        } else if (listCursor.getCount() > 0) {
            if (currentPos == listCursor.getCount() - 2) {
                nextButton.setContentDescription(getString(R.string.end_one));
            }
            // Read before moveToPosition, so the cursor still sits on the old row and that title
            // becomes the previous-button text.
            String temp = getString(R.string.last_one)
                    + musicSite.getListItemTitle(listCursor, listCursor.getPosition());
            lastButton.setContentDescription(temp);
            if (currentPos <= listCursor.getCount() - 3) {
                temp = getString(R.string.next_one)
                        + musicSite.getListItemTitle(listCursor, currentPos + 2);
                nextButton.setContentDescription(temp);
            }
            listCursor.moveToPosition(newPos);
            musicSite.resolveLocalPath(listCursor, listCursor.getPosition(), new Callbacks.AudioCallback() {
                @Override
                public void onSucceed(String url) {
                    Logger.debug("get url: " + url);
                    playUrl = url;
                    mCurrentPosition = newPos;
                    pendingStatus = PLAY_CHANGE;
                    musicHandler.sendEmptyMessage(PLAY_URL_READY);
                }

                @Override
                public void onFailed() {
                    Logger.error("error, not get list item url!");
                    mCurrentPosition = newPos;
                    musicHandler.obtainMessage(URL_ERROR).sendToTarget();
                }

                @Override
                public void onSucceed(AudioRefer mAudioRefer) {

                }
            });
        }

    }

    /**
     * Mirror of playNextOne: with currentPos 0 only the first-row text is set and nothing plays.
     * From currentPos 3 to row 2, the previous button names row 1 and the next button names row 3.
     * A failed resolve only logs, leaving mCurrentPosition on the old row while listCursor has
     * already moved.
     */
    private void playPreviousOne(int currentPos, final int newPos) {
        Logger.debug("last one");
        Logger.debug("currentPos: " + currentPos);
        Logger.debug("newPos : " + newPos);
        if (currentPos == 0) {
            lastButton.setContentDescription(getString(R.string.first_one));
        } else {
            if (currentPos == 1) {
                lastButton.setContentDescription(getString(R.string.first_one));
            }
            if (currentPos >= 2) {
                String temp = getString(R.string.last_one)
                        + musicSite.getListItemTitle(listCursor, currentPos - 2);
                lastButton.setContentDescription(temp);
            }
            String temp = getString(R.string.next_one)
                    + musicSite.getListItemTitle(listCursor, currentPos);
            nextButton.setContentDescription(temp);
            listCursor.moveToPosition(newPos);
            musicSite.resolveLocalPath(listCursor, listCursor.getPosition(), new Callbacks.AudioCallback() {
                @Override
                public void onSucceed(String url) {
                    Logger.debug("get url: " + url);
                    playUrl = url;
                    mCurrentPosition = newPos;
                    pendingStatus = PLAY_CHANGE;
                    musicHandler.sendEmptyMessage(PLAY_URL_READY);
                }

                @Override
                public void onFailed() {
                    Logger.error("error, not get list item url!");
                }

                @Override
                public void onSucceed(AudioRefer mAudioRefer) {

                }

            });
        }
    }


    /**
     * Defaults to TYPE_ALL when nothing has been saved yet.
     */
    private int getSavedPlayType() {
        SharedPreferences sp = Gorilla.getInstance().getSharedPreferences();
        return sp.getInt(playTypeKey, TYPE_ALL);
    }

    private void savePlayType(int type) {
        SharedPreferences.Editor editor = Gorilla.getInstance().getSharedPreferences().edit();
        editor.putInt(playTypeKey, type);
        // apply writes the preference in the background; the field has already been updated by the
        // caller.
        editor.apply();
    }

    private void setupPlayTypeButton() {
        playTypeButton = (Button) findViewById(R.id.first_bt);
        playType = getSavedPlayType();
        Logger.debug("playType: " + playType);
        // The stored value indexes the option array directly, so only 0 or 1 is expected.
        playTypeButton.setText(playTypeOptions[playType]);
        playTypeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                builder.setItems(playTypeOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Logger.debug("i: " + i);
                        // Picking the mode already in use changes nothing and writes nothing.
                        if (i != playType) {
                            playType = i;
                            savePlayType(playType);
                            playTypeButton.setText(playTypeOptions[playType]);
                        }
                    }
                });
                builder.show();
            }
        });
    }

    private void setupSearch() {
        searchEditText = (EditText) findViewById(R.id.searchEt);
        searchButton = (Button) findViewById(R.id.searchBt);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String searchContent = searchEditText.getText().toString();
                Logger.error("content: " + searchContent);
                // Local music has no search, so the request ends before any dialog is shown.
                if (musicSite.isLocalMusic()) {
                    Toast.makeText(appContext, R.string.local_no_search, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (searchContent.length() > 0) {
                    progressDialog = ProgressDialog.show(appContext,
                            getString(R.string.loading_tip), getString(R.string.mintus_tip), true,
                            true);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                        }
                    });
                    // Puts the site into search mode before the results arrive; both category
                    // dialogs check isSearching to leave it.
                    musicSite.startSearch();
                    musicSite.loadSearchResults(searchContent, new Callbacks.FinishCallback() {

                        @Override
                        public void onFinish(String scuess) {
                        }

                        @Override
                        public void onSucceed(Boolean succeed) {
                            if (succeed) {
                                // A new result set clears the position, so row 0 plays next.
                                resetPosition();
                                musicHandler.obtainMessage(LIST_LOADED).sendToTarget();
                            } else {
                                // A search that finishes without success posts QUIT, which shows
                                // the no-data toast instead of the network error.
                                musicHandler.obtainMessage(QUIT).sendToTarget();
                            }
                            Gorilla.getInstance().hideSoftKeyboard(searchEditText);

                        }

                        @Override
                        public void onFailed() {
                            musicHandler.obtainMessage(REFRESH).sendToTarget();
                            Gorilla.getInstance().hideSoftKeyboard(searchEditText);
                        }
                    });
                }
            }
        });
    }

    private void onTimerTick() {
        // Displays first and decrements second, so a count of 3 shows 3, 2 and 1 over three ticks
        // and pauses on the third, about three seconds after the timer was set.
        timerInfoText.setText(TimeUtil.secToTime2(timerCount));
        timerCount--;
        if (timerCount > 0) {
            musicHandler.sendEmptyMessageDelayed(TIMER_TICK, 1000);
        } else {
            timerCount = 0;
            timerInfoText.setVisibility(View.INVISIBLE);
            if (playStatus == STATUS_PLAY) {
                pausePlay();
            }
            Logger.debug("end");
        }
    }

    /**
     * Holds the activity weakly so queued messages such as the timer tick do not keep a destroyed
     * activity alive; handleMessage drops the message once it is gone.
     */
    static class MusicHandler extends Handler {

        private WeakReference<MusicActivity> activityRef;

        public MusicHandler(MusicActivity activity) {
            activityRef = new WeakReference<MusicActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity is looked up again for every message, so no message keeps it reachable.
            int what = msg.what;
            MusicActivity musicActivity = activityRef.get();
            if (null == musicActivity) {
                return;
            }
            switch (what) {
                case TIMER_TICK:
                    musicActivity.onTimerTick();
                    break;
                // Clears the playback position before rebuilding the list from the new cursors.
                case REFRESH_LIST:
                    musicActivity.resetPosition();
                    musicActivity.onListLoaded();
                    break;
                case LIST_LOADED:
                    musicActivity.onListLoaded();
                    break;
                case REFRESH:
                    // progressDialog is set by loadList or the search button before any REFRESH or
                    // QUIT can be posted.
                    if (musicActivity.progressDialog.isShowing()) {
                        musicActivity.progressDialog.dismiss();
                    }
                    Toast.makeText(musicActivity.appContext,
                            musicActivity.getString(R.string.http_error), Toast.LENGTH_SHORT).show();

                    break;

                case QUIT:
                    if (musicActivity.progressDialog.isShowing()) {
                        musicActivity.progressDialog.dismiss();
                    }
                    Toast.makeText(musicActivity.appContext,
                            musicActivity.getString(R.string.no_data), Toast.LENGTH_SHORT)
                            .show();
                    break;

                case PLAY_URL_READY:
                    // Switches to startPlay or changePlay according to the mode the resolve
                    // callback recorded.
                    if (musicActivity.pendingStatus == PLAY) {
                        musicActivity.startPlay();
                    } else if (musicActivity.pendingStatus == PLAY_CHANGE) {
                        musicActivity.changePlay();
                    }
                    break;
                case URL_ERROR:
                    Toast.makeText(musicActivity.appContext,
                            musicActivity.getString(R.string.url_error), Toast.LENGTH_SHORT).show();
                    // After the toast, skips to the next row unless the failed one was last.
                    musicActivity.playNextIfNotLast();
                default:
                    break;
            }
            // The base Handler implementation runs after every message type.
            super.handleMessage(msg);
        }

    }

    /**
     * Picking a site or a sub-category ends search mode if needed, resets the position and reloads
     * the list.
     */
    private void setupCategoryButtons() {
        categoryButton = (Button) findViewById(R.id.categoryBt);
        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                builder.setItems(musicSite.getTitles(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Logger.debug("i: " + i);
                        // Choosing the current site reloads only when leaving search mode;
                        // otherwise the selection is ignored. i is the dialog position; the site
                        // uid is looked up from it.
                        int uid = musicSite.getCategoryUidByPos(i);
                        if (uid != MusicSite.getSiteUid() || musicSite.isSearching()) {
                            Logger.debug("categoriesSp");
                            if (musicSite.isSearching()) {
                                musicSite.endSearch();
                            }
                            resetPosition();
                            // switchSite returns the site object that replaces the musicSite
                            // field; the titles and the list are then read from it.
                            musicSite = MusicSite.switchSite(uid);
                            refreshCategoryViews();
                            loadList();
                        }
                    }
                });
                builder.show();
            }
        });

        subCategoryButton = (Button) findViewById(R.id.suCategoryBt);
        subCategoryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                // The list is captured when the dialog opens, so index i maps to the same entries
                // used to build the labels.
                final List<ChapterInfo3> categories = musicSite.getSiteList();
                builder.setItems(musicSite.getSubTitles(categories),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Logger.debug("i: " + i);
                                // Compares the chapter's own index with the site's current
                                // category index, not the dialog position.
                                if (categories.get(i).getIndex() != musicSite.getCategoryIndex() || musicSite.isSearching()) {
                                    if (musicSite.isSearching()) {
                                        musicSite.endSearch();
                                    }
                                    resetPosition();
                                    int index = categories.get(i).getIndex();
                                    musicSite.setCategoryIndex(index);
                                    loadList();
                                    // Set after setCategoryIndex, so the button shows the newly
                                    // chosen sub-title.
                                    subCategoryButton.setText(musicSite.getCurrentSubTitle());
                                }
                            }
                        });
                builder.show();
            }
        });
    }


    private void setupTimerButton() {
        timerInfoText = (TextView) findViewById(R.id.timer_info_tx);
        timerButton = (Button) findViewById(R.id.timer_bt);
        timerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                builder.setItems(timerOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Logger.debug("i: " + i);
                        switch (i) {
                            case 0:
                                // Cancels the pending tick only when a chain exists, so at most
                                // one tick chain runs after any option is picked.
                                if (timerCount > 0) {
                                    musicHandler.removeMessages(TIMER_TICK);
                                }
                                timerCount = 0;
                                timerInfoText.setVisibility(View.INVISIBLE);
                                break;
                            case 1:
                                if (timerCount > 0) {
                                    musicHandler.removeMessages(TIMER_TICK);
                                }
                                Logger.debug("mDuration: " + duration);
                                Logger.debug("mCurrentTime: " + currentTime);
                                // Seconds left in the current track minus 5; for example, duration
                                // 200000 and currentTime 50000 give 150 - 5 = 145.
                                timerCount = (duration - currentTime) / 1000 - 5;
                                Logger.debug("timerCycle: " + timerCount);
                                timerInfoText.setVisibility(View.VISIBLE);
                                timerInfoText.setText(TimeUtil.secToTime2(timerCount));
                                musicHandler.sendEmptyMessageDelayed(TIMER_TICK, 1000);
                                break;
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                if (timerCount > 0) {
                                    musicHandler.removeMessages(TIMER_TICK);
                                }
                                // For example, i = 4 gives 3 * 10 * 60 = 1800 seconds, which is
                                // thirty minutes.
                                timerCount = (i - 1) * 10 * 60;
                                timerInfoText.setVisibility(View.VISIBLE);
                                timerInfoText.setText(TimeUtil.secToTime2(timerCount));
                                musicHandler.sendEmptyMessageDelayed(TIMER_TICK, 1000);
                                break;
                            case 8:
                                if (timerCount > 0) {
                                    musicHandler.removeMessages(TIMER_TICK);
                                }
                                // Ninety minutes in seconds, counted down by the same tick chain
                                // as the other options.
                                timerCount = 90 * 60;
                                timerInfoText.setVisibility(View.VISIBLE);
                                timerInfoText.setText(TimeUtil.secToTime2(timerCount));
                                musicHandler.sendEmptyMessageDelayed(TIMER_TICK, 1000);
                                break;
                            default:
                                break;
                        }
                    }
                });
                builder.show();
            }
        });
    }

}
