/*
 * Plays a list of audio items through a bound MediaService and keeps the screen controls, seek bar
 * and sleep timer in step with playback. The item list is a Cursor from the shared AudioSite, and
 * its position marks the item being played. Once the storage permission is granted and the service
 * connects, the current item's URL or AudioRefer is looked up through a callback that posts
 * MSG_TYPE_REFRESH to the handler. The handler then calls startPlay for the first item or
 * changePlay for later ones, depending on loadState. Broadcasts with com.xm.music.* actions feed
 * back position and duration and trigger the move to the next item. Headset unplug, an incoming
 * call and the timer reaching zero all pause through pausePlay.
 */
package com.xm.gorilla.audio.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.xm.gorilla.MusicIntentReceiver;
import com.xm.gorilla.R;
import com.xm.gorilla.audio.AudioRefer;
import com.xm.gorilla.audio.AudioSite;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.service.MediaService;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.TimeUtil;

public class PlayActivity extends Activity {

    private static final String TAG = "PlayActivity";
    //手机服务
    private TelephonyManager telephonyManager;
    /**
     * Registered for call-state changes in onCreate and detached in onDestroy by listening again
     * with LISTEN_NONE.
     */
    private PhoneCallListener phoneCallListener;
    //播放过程界面元素
    private TextView titleText;
    private ImageView playButton;
    private ImageView lastButton;
    private ImageView nextButton;
    //播放控制界面元素
    private SeekBar seekBar;
    /**
     * Last playback position from the currentTime broadcast. The 30 * 1000 skip steps and the /
     * 1000 timer maths treat it, and duration, as milliseconds.
     */
    private int currentTime;
    /**
     * Set from the duration broadcast and also used as the seek bar maximum, so seek bar progress
     * is in the same units as currentTime.
     */
    private int duration;
    /**
     * Replaced by refreshCursor, reloadCursor and playAt. Its position is moved by playItem before
     * the new item's URL is known.
     */
    private Cursor playCursor;
    /**
     * Index of the item that is playing. playItem updates it only when a URL lookup succeeds, so
     * for a short time it can lag behind playCursor's position.
     */
    private int currentPosition;
    //播放状态 1 正在播放 2 暂停
    private int playState;
    //常量 参考 MSG_TYPE_START 和 MSG_TYPE_NEWPLAY
    private int loadState;
    /**
     * Starts as an empty AudioRefer. A URL callback either sets its URL or replaces it with the
     * refer it returns, and startPlay and changePlay hand it to the service.
     */
    private AudioRefer audioRefer;
    private String playUrl;
    //播放进度
    private int startProgress;
    private Context activityContext;
    //播放列表
    private PlayListDialog playListOpener;
    //媒体按钮接收器
    private ComponentName mediaButtonReceiver;
    //音频播放器管理接口
    private AudioSite playManager;
    //媒体服务成员
    private Intent serviceIntent;
    private ServiceConnection serviceConnection;
    /**
     * Null until onServiceConnected runs. onDestroy checks it before releasing the media and
     * unbinding.
     */
    private MediaService.MediaBinder mediaBinder;
    //监听耳机插拔
    private BroadcastReceiver headsetReceiver;
    Button timerButton;
    /**
     * The chosen index drives the timer switch below. 0 turns the timer off, 1 waits for the
     * current item to end, 2 to 7 give 10 to 60 minutes in steps of ten, and 8 gives 90 minutes.
     */
    String[] timerOptions = {"不开启", "播完当前声音", "10分钟", "20分钟", "30分钟", "40分钟", "50分钟", "60分钟", "90分钟"};
    /**
     * Each entry is parsed with Float.parseFloat when it is selected, so every entry must be a
     * plain decimal number.
     */
    String[] speedOptions = {"1.0", "1.2", "1.4", "1.6", "1.8", "2.0"};
    TextView timerInfoText;
    /**
     * Seconds left on the sleep timer. A value above 0 means an MSG_TYPE_TIMER message is pending,
     * and the timer menu removes that message before it sets a new value.
     */
    int timerCycle;
    /**
     * Static, so it is shared by every instance; it gates only the seek bar listener's log lines.
     */
    private static boolean logEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("onCreate ...");

        //不显示标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hima_play_music);

        audioRefer=new AudioRefer();

        //通过此参数设置开始点
        startProgress = this.getIntent().getIntExtra("progress", 0);

        activityContext = this;
        playListOpener = new PlayListDialog(this, handler);
        playManager = AudioSite.getSite();
        playManager.playInit();

        //初始化播放列表cursor和当前位置
        playCursor = playManager.getPlayCursor();
        // Seeds the current index from the cursor. initWidget, called next, relies on it to build
        // the previous and next button descriptions.
        currentPosition = playCursor.getPosition();
        Logger.debug("mCurrentPosition -->" + currentPosition);

        // Also assigns seekBar and playButton, which the service connection and the play methods
        // use later, so it must run before the service is bound.
        initWidget();

        View sendBatchBtn = findViewById(R.id.download_batch);
        sendBatchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens batch download only when the playing list is not a downloaded album;
                // otherwise the click does nothing.
                if (!playManager.isPlayDownloadAlbum()) {
                    Intent i = new Intent();
                    i.setClass(activityContext, BatchDownLoadActivity.class);
                    startActivity(i);
                }
            }
        });

        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xm.music.currentTime");
        filter.addAction("com.xm.music.duration");
        filter.addAction("com.xm.music.next");
        filter.addAction("com.xm.music.prepared");
        filter.addAction("com.xm.music.buffering");
        filter.addAction("com.xm.music.headsethook");
        registerReceiver(progressReceiver, filter);

        //注册通用按钮广播接收器
        mediaButtonReceiver = new ComponentName(this, MusicIntentReceiver.class);
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        am.registerMediaButtonEventReceiver(mediaButtonReceiver);

        //注册监听电话广播
        telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        phoneCallListener = new PhoneCallListener();
        // Listening with LISTEN_NONE first clears any earlier registration of this listener. The
        // second call then subscribes it to call-state changes only.
        telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);

        //耳机接插广播
        headsetReceiver = new HeadsetReceiver();
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, filter);

        //定时器
        timerInfoText = (TextView) findViewById(R.id.timer_info_tx);
        timerButton = (Button) findViewById(R.id.timer_bt);
        // Each menu choice first removes a pending MSG_TYPE_TIMER when timerCycle is above 0, so
        // only one one-second countdown chain runs at a time.
        timerButton.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
            builder.setItems(timerOptions, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    Logger.debug("i: " + i);
                    switch (i) {
                        case 0:
                            if (timerCycle > 0) {
                                PlayActivity.this.handler.removeMessages(MSG_TYPE_TIMER);
                            }
                            timerCycle = 0;
                            timerInfoText.setVisibility(View.INVISIBLE);
                            break;

                        //播完当前声音
                        case 1:
                            if (timerCycle > 0) {
                                PlayActivity.this.handler.removeMessages(MSG_TYPE_TIMER);
                            }
                            Logger.debug("mDuration: " + duration);
                            Logger.debug("mCurrentTime: " + currentTime);
                            // Seconds left in the current item, minus 5. For example, duration
                            // 300000 and currentTime 120000 give 180000 / 1000 - 5 = 175. With
                            // under five seconds left the value is negative, and the first tick
                            // then pauses at once.
                            timerCycle = (duration - currentTime) / 1000 - 5;
                            Logger.debug("timerCycle: " + timerCycle);
                            timerInfoText.setVisibility(View.VISIBLE);
                            timerInfoText.setText(getString(R.string.timer_info) + TimeUtil.secToTime2(timerCycle));
                            // The first tick comes one second later. updateTimerText then
                            // reschedules itself every second until timerCycle drops to 0.
                            PlayActivity.this.handler.sendEmptyMessageDelayed(MSG_TYPE_TIMER, 1000);
                            break;

                        //10分钟到60分钟
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            if (timerCycle > 0) {
                                PlayActivity.this.handler.removeMessages(MSG_TYPE_TIMER);
                            }
                            // Turns the option index into seconds. For example, i = 2 gives 1 * 10
                            // * 60 = 600 seconds (10 minutes), and i = 7 gives 3600 seconds (60
                            // minutes).
                            timerCycle = (i - 1) * 10 * 60;
                            timerInfoText.setVisibility(View.VISIBLE);
                            timerInfoText.setText(getString(R.string.timer_info) + TimeUtil.secToTime2(timerCycle));
                            PlayActivity.this.handler.sendEmptyMessageDelayed(MSG_TYPE_TIMER, 1000);
                            break;

                        //90分钟
                        case 8:
                            if (timerCycle > 0) {
                                PlayActivity.this.handler.removeMessages(MSG_TYPE_TIMER);
                            }
                            timerCycle = 90 * 60;
                            timerInfoText.setVisibility(View.VISIBLE);
                            timerInfoText.setText(getString(R.string.timer_info) + TimeUtil.secToTime2(timerCycle));
                            PlayActivity.this.handler.sendEmptyMessageDelayed(MSG_TYPE_TIMER, 1000);
                            break;
                    }
                }
            });
            builder.show();
        });

        //设置播放速度
        if (Build.VERSION.SDK_INT >= 23) {
            Spinner speedSpinner = (Spinner) findViewById(R.id.speedOptions);
            ArrayAdapter adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_dropdown_item, speedOptions);
            speedSpinner.setAdapter(adapter);

            speedSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Logger.debug("sdk version " + Build.VERSION.SDK_INT);
                    // A speed is sent to the service only while playState is playing; a selection
                    // made while paused or before playback starts is not applied.
                    if (playState == 1) {
                        float speed = Float.parseFloat(speedSpinner.getItemAtPosition(position).toString());
                        Logger.debug("speed: " + speed);
                        mediaBinder.setSpeed(speed);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        //启动播放服务
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mediaBinder = (MediaService.MediaBinder) binder;
                // Marks this as the first load, so the MSG_TYPE_REFRESH posted by the URL callback
                // makes the handler call startPlay rather than changePlay.
                loadState = MSG_TYPE_START;
                loadCurrentUrl();

                // Replaces the listener set in setupSeekBar. From here on, a touch no longer
                // pauses playback; each user-made change seeks straight to that progress through
                // seekToPositon.
                seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekbar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar arg0) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                        if (arg2) {
                            mediaBinder.seekToPositon(arg0.getProgress());
                        }
                    }
                });

                Log.d(TAG, "Service与Activity已连接");
            }
        };

        // Kept in a field so onRequestPermissionsResult can bind the service later with the same
        // intent.
        serviceIntent = new Intent(this, MediaService.class);
        // The service is bound only when WRITE_EXTERNAL_STORAGE is held. Otherwise the request
        // uses code 1, which onRequestPermissionsResult matches.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        } else {
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // grantResults can be empty when the request is interrupted. That case is treated
                // like a denial: the activity shows a toast and finishes.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    Toast.makeText(this, "权限不够获取不到音乐，程序将退出", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Shows the remaining time, then decrements it and schedules the next tick while the value is
     * still positive. For example, from 2 it shows 2 and schedules a tick; that tick shows 1,
     * reaches 0, hides the text and pauses if playing.
     */
    private void updateTimerText() {
        timerInfoText.setText(getString(R.string.timer_info) + TimeUtil.secToTime2(timerCycle));
        timerCycle--;
        if (timerCycle > 0) {
            this.handler.sendEmptyMessageDelayed(MSG_TYPE_TIMER, 1000);
        } else {
            timerCycle = 0;
            timerInfoText.setVisibility(View.INVISIBLE);
            if (playState == PLAYSTATE_PLAYING) {
                pausePlay();
            }
            Logger.debug("end");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending timer tick so updateTimerText cannot run against this activity after
        // it is destroyed.
        handler.removeMessages(MSG_TYPE_TIMER);
        unregisterReceiver(progressReceiver);
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        am.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        unregisterReceiver(headsetReceiver);
        telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        // 未获得权限时服务从未绑定
        if (mediaBinder != null) {
            // Media is closed before unbinding, while the binder is still attached to the service.
            mediaBinder.closeMedia();
            unbindService(serviceConnection);
        }
    }

    private void refreshCursor() {
        // Passes the current cursor to AudioSite and keeps whichever cursor it returns.
        playCursor = playManager.updatePlayCursor(playCursor);
        Logger.debug("get new cursor: "
                + playCursor.getCount());
    }

    //隐式刷新播放列表
    private void reloadCursor() {
        // Unlike refreshCursor, this starts from a fresh cursor taken from AudioSite before
        // updating it.
        playCursor = playManager.getPlayCursor();
        playCursor = playManager.updatePlayCursor(playCursor);
        Logger.debug("get new cursor: "
                + playCursor.getCount());
    }

    /**
     * Switches to the play-list cursor and plays the chosen index. The history entry is added
     * right after playItem returns, whether or not the URL lookup has called back yet.
     */
    private void playAt(int newPos) {
        Logger.debug("newPos " + newPos);
        playCursor = playManager.getPlayListCursor();
        playItem(newPos);
        playManager.add2History(playCursor);
    }

    /**
     * Resolves the item at the cursor's current position. Either success callback posts
     * MSG_TYPE_REFRESH; onFailed only logs, so nothing starts playing in that case.
     */
    private void loadCurrentUrl() {
        playManager.getListItemURL(playCursor, playCursor.getPosition(), new Callbacks.AudioCallback() {
            @Override
            public void onSucceed(String url) {
                Logger.debug("get url: " + url);
                playUrl = url;
                // Keeps the existing AudioRefer and only sets its URL.
                audioRefer.setUrl(playUrl);
                handler.sendEmptyMessage(MSG_TYPE_REFRESH);
            }

            @Override
            public void onFailed() {
                Logger.error("error, not get list item url!");
            }

            @Override
            public void onSucceed(AudioRefer refer) {
                if (refer == null) {
                    Logger.error("audio refer is null!");
                    return;
                }
                // The returned refer replaces the whole object, including any start progress set
                // on it earlier.
                audioRefer = refer;
                handler.sendEmptyMessage(MSG_TYPE_REFRESH);
            }
        });
    }

    /**
     * 播放，暂停/重新的按钮
     */
    @SuppressWarnings("Convert2Lambda")
    private void setupPlayButton() {
        playButton = (ImageView) findViewById(R.id.playBtn);
        playButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                togglePlay();
            }
        });
    }

    /**
     * Each setup method finds its own views, and setupLast must run to assign lastButton before
     * any next or previous move uses it.
     */
    private void initWidget() {
        titleText = (TextView) findViewById(R.id.name);

        setupBackList();
        setupForward();
        setupBackward();
        setupPlayButton();
        setupNext();
        setupLast();
        setupSeekBar();
    }

    /**
     * 返回播放列表按钮
     */
    private void setupBackList() {
        Button button = (Button) findViewById(R.id.back_list);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the list dialog at the cursor's position with the current list type.
                playListOpener.open(playCursor.getPosition(), playManager.getType());
            }
        });
    }

    /**
     * 快进
     */
    private void setupForward() {
        Button button = (Button) findViewById(R.id.forwarddBtn);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Skips 30 seconds ahead only if the target stays before the end. For example, at
                // 100000 of 120000 the target 130000 is too far, and the click is ignored.
                if (currentTime + 30 * 1000 < duration) {
                    int changeProgress = currentTime + 30 * 1000;
                    skipTo(changeProgress);
                }
            }
        });
    }

    /**
     * 跳转到指定进度
     */
    private void skipTo(int changeProgress) {
        Logger.debug("changeProgress: " + changeProgress);
        // Switches the button to its playing look and marks the state as playing before the seek
        // is sent.
        if (playState != PLAYSTATE_PLAYING) {
            // 设置播放暂停标志
            playState = PLAYSTATE_PLAYING;
            playButton.setImageResource(R.drawable.play_btn_selector);
            playButton
                    .setContentDescription(getString(R.string.pause));
        }
        // 4 在线, 5 本地
        int playMode = 5;
        if (playManager.isOnLine()) {
            playMode = 4;
        }
        mediaBinder.seekTo(playMode, changeProgress);
    }

    /**
     * 快退
     */
    private void setupBackward() {
        Button button = (Button) findViewById(R.id.backwarddBtn);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Skips back only when the target stays above 0. For example, at currentTime 20000
                // the target would be -10000, and the click is ignored.
                if (currentTime - 30 * 1000 > 0) {
                    int changeProgress = currentTime - 30 * 1000;

                    skipTo(changeProgress);
                }
            }
        });
    }

    private void setupNext() {
        nextButton = (ImageView) findViewById(R.id.nextBtn);
        // The last item gets the end description; any other item is described by the title of the
        // one after it.
        if (currentPosition == playCursor.getCount() - 1) {
            nextButton.setContentDescription(getString(R.string.end_one));
        } else {
            String title = getString(R.string.next_one)
                    + playManager.getTitle(playCursor,
                    currentPosition + 1);
            nextButton.setContentDescription(title);
        }
        nextButton.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                // Uses currentPosition, which moves only after a URL lookup succeeds, so a second
                // quick tap can request the same next item again.
                playNext(currentPosition, currentPosition + 1);
            }
        });
    }

    /**
     * Updates the button descriptions as if newPos were currentPos + 1, then plays newPos. For
     * example, with 5 items: from 3 the next button says end and item 4 plays; from 4 nothing
     * plays.
     */
    private void playNext(int currentPos, int newPos) {
        Logger.debug("next One, currentPos: "
                + currentPos);
        Logger.debug("next One, get count: "
                + playCursor.getCount());
        if (currentPos == playCursor.getCount() - 1) {
            nextButton.setContentDescription(getString(R.string.end_one));
        } else {

            if (currentPos == playCursor.getCount() - 1 - 1) {
                nextButton.setContentDescription(getString(R.string.end_one));
            }

            // Read before playItem moves the cursor, so the previous-button description names the
            // item being left.
            String lastTitle = getString(R.string.last_one)
                    + playManager.getTitle(playCursor,
                    playCursor.getPosition());

            lastButton.setContentDescription(lastTitle);

            // Names the item two ahead only when it exists; otherwise the end description set just
            // above is left in place.
            if (currentPos <= playCursor.getCount() - 1 - 2) {
                String title = getString(R.string.next_one)
                        + playManager.getTitle(playCursor,
                        currentPos + 2);
                nextButton.setContentDescription(title);
            }
            playItem(newPos);
        }
    }

    private void setupLast() {
        lastButton = (ImageView) findViewById(R.id.lastBtn);
        // Uses the cursor's position rather than currentPosition; the two are equal when this runs
        // from initWidget.
        if (playCursor.getPosition() == 0) {
            lastButton.setContentDescription(getString(R.string.first_one));
        } else {

            String title = getString(R.string.last_one)
                    + playManager.getTitle(playCursor,
                    currentPosition - 1);

            lastButton.setContentDescription(title);
        }
        lastButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                int newPos = currentPosition - 1;
                playPrevious(currentPosition, newPos);
            }
        });
    }

    /**
     * Mirror of playNext. At index 0 nothing plays. From 1 the previous button says first; from 2
     * or more it names currentPos - 2. The next button names the item being left, then newPos
     * plays.
     */
    private void playPrevious(int currentPos, int newPos) {
        Logger.debug("last one");
        Logger.debug("currentPos: " + currentPos);
        Logger.debug("newPos : " + newPos);
        if (currentPos == 0) {
            lastButton.setContentDescription(getString(R.string.first_one));
        } else {
            if (currentPos == 0 + 1) {
                lastButton.setContentDescription(getString(R.string.first_one));
            }
            if (currentPos >= 0 + 2) {

                String title = getString(R.string.last_one)
                        + playManager.getTitle(playCursor,
                        currentPos - 2);

                lastButton.setContentDescription(title);
            }

            String title = getString(R.string.next_one)
                    + playManager.getTitle(playCursor,
                    currentPos);
            nextButton.setContentDescription(title);

            playItem(newPos);
        }
    }

    /**
     * The maximum of 100 holds only until a duration broadcast sets it to the real duration. This
     * listener is replaced once the service connects.
     */
    private void setupSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setMax(100);
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
                if (logEnabled)
                    Logger.info("onStopTrackingTouch()");
                int progress = seekBar.getProgress();
                seekProgress(progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                if (logEnabled)
                    Logger.info("onStartTrackingTouch()");
                // Pauses while the thumb is dragged. Stopping the drag seeks, and seekProgress
                // then restores the playing state.
                pausePlay();
            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (fromUser) {
                    if (logEnabled)
                        Logger.info("onProgressChanged for fromUser");
                    // Every user-made change seeks too, not only the final position when the drag
                    // stops.
                    seekProgress(progress);
                }

            }
        });

    }

    /**
     * Does the same work as skipTo: it forces the playing state and look, then seeks in online
     * mode 4 or local mode 5.
     */
    protected void seekProgress(int progress) {
        Logger.debug("seekBarChange: " + progress);
        if (playState != PLAYSTATE_PLAYING) {
            // 设置播放暂停标志
            playState = PLAYSTATE_PLAYING;
            playButton.setImageResource(R.drawable.play_btn_selector);
            playButton.setContentDescription(getString(R.string.pause));
        }
        // 4 在线, 5 本地
        int playMode = 5;
        if (playManager.isOnLine()) {
            playMode = 4;
        }
        mediaBinder.seekTo(playMode, progress);
    }

    /**
     * The cursor moves at once, but currentPosition and loadState change only inside a success
     * callback. On failure the cursor has moved while the old item keeps playing.
     */
    private void playItem(int newPos) {
        playCursor.moveToPosition(newPos);

        playManager.getListItemURL(playCursor, playCursor.getPosition(), new Callbacks.AudioCallback() {
            @Override
            public void onSucceed(String url) {
                Logger.debug("get url: " + url);
                playUrl = url;
                audioRefer.setUrl(url);
                currentPosition = newPos;
                // Marks this as a later load, so the handler calls changePlay, which starts the
                // new item from 0.
                loadState = MSG_TYPE_NEWPLAY;
                handler.sendEmptyMessage(MSG_TYPE_REFRESH);
            }

            @Override
            public void onFailed() {
                Logger.error("error, not get list item url!");
            }

            @Override
            public void onSucceed(AudioRefer refer) {
                if (refer == null) {
                    Logger.error("play item audio refer is null!");
                    return;
                }
                currentPosition = newPos;
                loadState = MSG_TYPE_NEWPLAY;
                audioRefer = refer;
                handler.sendEmptyMessage(MSG_TYPE_REFRESH);
            }
        });
    }

    /**
     * A greater index goes through playNext; anything else goes through playPrevious. Choosing the
     * current index replays it, except at index 0, where playPrevious plays nothing.
     */
    private void jumpTo(int newPos) {
        Logger.debug("new pos: " + newPos);
        Logger.debug("mCurrentPosition: " + currentPosition);
        if (newPos > currentPosition) {
            playNext(currentPosition, newPos);
        } else {
            playPrevious(currentPosition, newPos);
        }
    }

    /**
     * Values of Message.what that handleMessage dispatches on. Any other value reaches the default
     * branch and is logged as an error.
     */
    private static final int MSG_TYPE_START = 3;
    private static final int MSG_TYPE_NEWPLAY = 4;
    private static final int MSG_TYPE_REFRESH = 5;
    private static final int MSG_TYPE_JUMP = 6;
    private static final int MSG_TYPE_REFRESH_CURSOR = 7;
    private static final int MSG_TYPE_TIMER = 8;
    private static final int MSG_TYPE_PLAY_SELECTED = 10;
    private static final int MSG_TYPE_RELOAD_CURSOR = 11;
    /**
     * A Handler made without a Looper binds to the thread that builds this activity. Callbacks
     * that post here therefore have their work done on that thread, where the views are touched.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.debug("msg.what "
                    + msg.what);
            switch (msg.what) {
                case MSG_TYPE_REFRESH:
                    if (loadState == MSG_TYPE_START) {
                        startPlay();
                    } else if (loadState == MSG_TYPE_NEWPLAY) {
                        changePlay();
                    }
                    break;
                case MSG_TYPE_JUMP:
                    // The sender must put an Integer in obj; any other type fails the cast here.
                    int newPos = (int) msg.obj;
                    jumpTo(newPos);
                    break;
                case MSG_TYPE_REFRESH_CURSOR:
                    refreshCursor();
                    break;
                case MSG_TYPE_RELOAD_CURSOR:
                    reloadCursor();
                    break;
                case MSG_TYPE_PLAY_SELECTED:
                    int thisPos = (int) msg.obj;
                    playAt(thisPos);
                    break;
                case MSG_TYPE_TIMER:
                    updateTimerText();
                    break;
                default:
                    Logger.error("wrong message type.");
                    break;
            }
        }
    };

    // 开始播放
    private void startPlay() {
        Logger.debug("play ...");
        // Runs only for the first load. It applies startProgress, and, unlike changePlay, it adds
        // a new history entry instead of updating the track ID.
        playState = PLAYSTATE_PLAYING;

        // 播放按钮设置
        playButton.setImageResource(R.drawable.play_btn_selector);
        playButton.setContentDescription(getString(R.string.pause));

        // Applies the start point from the launching intent, so playback can resume partway into
        // the first item.
        audioRefer.setStartProgress(startProgress);

        // 播放歌曲
        mediaBinder.changeFile(audioRefer);
        mediaBinder.playMusic();

        // 发送handler消息
        handler.sendEmptyMessage(1);
        playManager.add2History(playCursor);
    }

    //切换播放源
    private void changePlay() {
        Logger.info("change ");
        Logger.debug("playURL: " + playUrl);

        playState = PLAYSTATE_PLAYING;

        // 播放按钮设置
        playButton.setImageResource(R.drawable.play_btn_selector);
        playButton.setContentDescription(getString(R.string.pause));

        // Later items always start from the beginning.
        audioRefer.setStartProgress(0);

        // 播放歌曲
        mediaBinder.changeFile(audioRefer);
        mediaBinder.playMusic();
        // Updates the existing history entry with the new track rather than adding a new one.
        playManager.updateHistoryTrackID(playCursor);
    }

    // 播放状态标识
    private static final int PLAYSTATE_PLAYING = 1;
    private static final int PLAYSTATE_PAUSED = 2;

    private void pausePlay() {
        Logger.debug("pause ...");

        // set the buttonPlay
        playState = PLAYSTATE_PAUSED;
        // The pause_btn image marks the paused state, and play_btn marks playing.
        playButton.setImageResource(R.drawable.pause_btn_selector);
        playButton.setContentDescription(getString(R.string.play));
        mediaBinder.pauseMusic();
    }

    private void resumePlay() {
        Logger.debug("play ...");
        playState = PLAYSTATE_PLAYING;
        playButton.setImageResource(R.drawable.play_btn_selector);
        playButton.setContentDescription(getString(R.string.pause));
        mediaBinder.rePlayMusic();
    }

    /**
     * playState is 0 until startPlay runs, so a tap before playback starts falls to the default
     * branch and is only logged.
     */
    private void togglePlay() {
        switch (playState) {
            case PLAYSTATE_PLAYING:
                pausePlay();
                break;
            case PLAYSTATE_PAUSED:
                resumePlay();
                break;
            default:
                Logger.error("wrong flag " + playState);
                break;
        }
    }

    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Compared with equals on the action string, so every broadcast here needs a non-null
            // action.
            if (action.equals("com.xm.music.currentTime")) {

                currentTime = intent.getExtras().getInt("currentTime");
                seekBar.setProgress(currentTime);
                // Saves progress into history on every position broadcast.
                playManager.updateHistoryProgress(playCursor, currentTime);
            } else if (action.equals("com.xm.music.duration")) {
                // The title is refreshed here, on each duration broadcast, rather than when the
                // item changes.
                titleText
                        .setText(playManager.getTitle(playCursor,
                                playCursor.getPosition()));

                duration = intent.getExtras().getInt("duration");
                Logger.debug("duration: "
                        + intent.getExtras().getInt("duration"));
                seekBar.setMax(duration);
            } else if (action.equals("com.xm.music.next")) {
                // 播放下一首
                playNext(currentPosition, currentPosition + 1);

                // 播放按钮设置
                playButton.setImageResource(R.drawable.pause_btn_selector);
                playButton.setContentDescription(getString(R.string.play));

            } else if (action
                    .equals("com.xm.music.prepared")) {
                Logger.debug("MUSIC_PREPARED");
            } else if (action
                    .equals("com.xm.music.buffering")) {
                Logger.debug("MUSIC_BUFFERING_START");
            } else if (action
                    .equals("com.xm.music.headsethook")) {
                Logger.debug("KEYCODE_HEADSETHOOK");
                // A headset hook button press toggles between pause and resume, with the same
                // effect as the play button.
                togglePlay();
            }
        }
    };

    private class PhoneCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Logger.error("onCallStateChanged in");
            // Only ringing acts. Playback is not resumed when the call ends, so the user must
            // press play again.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // 播放状态时，来电暂停播放
                    Logger.error("phone is ringing!");
                    if (playState == PLAYSTATE_PLAYING) {
                        pausePlay();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Logger.error("off hook");
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    break;

            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * 监控耳机插拔
     */
    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Headset plug is a sticky broadcast, so registering delivers the current state at
            // once. Skipping that initial delivery keeps registration from pausing playback.
            if (intent.hasExtra("state") && !isInitialStickyBroadcast()) {
                // The default of 2 matches neither branch, so a missing or unexpected state value
                // does nothing.
                if (intent.getIntExtra("state", 2) == 0) {
                    Logger.debug("out ...");
                    if (playState == PLAYSTATE_PLAYING) {
                        pausePlay();
                    }
                    // out
                } else if (intent.getIntExtra("state", 2) == 1) {
                    // in
                    Logger.debug("in ...");
                }
            }
        }

    }

}
