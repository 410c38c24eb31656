/*
 * Runs a player screen that drives MediaPlayService only through startService intents carrying an
 * integer "op" code (play sends 1, pause 2, stop 3, seek 4 or 5, file change 6) and learns
 * playback time and track ends only from broadcasts it registers for in onCreate. The playlist
 * position is the cursor from the album controller; next and previous move it, then queue handler
 * message 5, which plays or switches file depending on playerMode. A sleep timer counts down with
 * delayed messages on the same handler and pauses when it runs out. Call, headset-unplug and
 * media-button events pause or toggle through the same methods, and onDestroy releases every
 * registration and stops the service.
 */
package com.xm.gorilla;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.xm.gorilla.audio.AudioAlbumController;
import com.xm.gorilla.audio.AudioDownLoadActivity;
import com.xm.gorilla.audio.AudioPlaybackHelper;
import com.xm.gorilla.util.LogUtil;
import com.xm.gorilla.util.TimeFormat;

public class AudioPlayActivity extends Activity {
    /**
     * Gates only the seek bar listener's info logs; other logging ignores it.
     */
    private static boolean debugEnabled = true;

    private Context context;

    private ImageView playButton;
    private ImageView lastButton;
    private ImageView nextButton;
    private TextView nameView;
    private SeekBar seekBar;

    private  String fileName;
    private int startProgress;
    private int currentPosition;
    /**
     * 1 means playing (set by play, seekTo, changeProgress, changeSong) and 2 paused (set by
     * pausePlayback); the initial 0 makes togglePlayPause do nothing.
     */
    private int playState;
    /**
     * Duration and currentTime come from service broadcasts and are treated as milliseconds: skips
     * add 30000 and the timer divides by 1000.
     */
    private int duration;
    private int currentTime;
    /**
     * 3 makes message 5 call play() for the first file; 4, set by navigation, makes it call
     * changeSong() instead.
     */
    private int playerMode;
    private Cursor cursor;
    private AudioAlbumController playlist;
    private final String serviceAction = "com.xm.gorilla.MediaPlayService";
    private AudioPlaybackHelper navigator;
    private BroadcastReceiver  headsetReceiver;
    private ComponentName mediaButtonReceiver;
    private CallStateListener callStateListener;
    /**
     * True while the finger is on the seek bar, so onProgressChanged sends no seek during a drag.
     */
    private boolean seekBarTracking;

    TextView timerInfoView;
    Button timerButton;
    /**
     * Sleep-timer countdown in seconds; a value above 0 means a MESSAGE_UPDATE_TIMER tick is
     * pending.
     */
    int remainingSeconds;
    /**
     * The dialog index picks the switch case: 0 turns the timer off, 1 lasts until the current
     * track ends, 2 to 7 are 10 to 60 minutes, and 8 is 90 minutes.
     */
    String[]  timerOptions = new String[]{"不开启", "播完当前声音", "10分钟", "20分钟", "30分钟", "40分钟", "50分钟", "60分钟", "90分钟"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug("onCreate ...");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hima_play_music);
        Intent intent = getIntent();
        int level= intent.getIntExtra("level" , -1);
        // Saved as startProgress and passed to the service by play().
        startProgress = intent .getIntExtra("menu_index", 0);

        context = this;
        navigator = new AudioPlaybackHelper(this,handler);

        playlist = Gorilla.getInstance().getAlbumController(level);
            // The cursor's position becomes currentPosition before the buttons are set up, because
            // setupNextButton and setupLastButton read it for their descriptions.
            cursor = playlist.getCursor();
            currentPosition = cursor.getPosition();
            LogUtil.debug("mCurrentPosition -->" + currentPosition);

        nameView = (TextView) findViewById(R.id.name);
        setupBackListButton();
        setupForwardButton();
        setupBackwardButton();
        setupPlayButton();
        setupNextButton();
        setupLastButton();
        setupSeekBar();

        findViewById(R.id.download_batch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, AudioDownLoadActivity.class);
                intent.putExtra("type", playlist.getType());
                startActivity(intent);
            }
        });

        // Playback events come back only through these broadcasts; without this registration time,
        // duration and track-end updates would never reach the screen.
        IntentFilter playbackFilter = new IntentFilter();
        playbackFilter.addAction("com.xm.music.currentTime");
        playbackFilter.addAction("com.xm.music.duration");
        playbackFilter.addAction("com.xm.music.next");
        playbackFilter.addAction("com.xm.music.prepared");
        playbackFilter.addAction("com.xm.music.buffering");
        playbackFilter.addAction("com.xm.music.headsethook");
        registerReceiver(playbackReceiver, playbackFilter);

        mediaButtonReceiver = new ComponentName(this, MusicIntentReceiver.class);
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.registerMediaButtonEventReceiver(mediaButtonReceiver);

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        callStateListener = new CallStateListener();
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        headsetReceiver = new HeadsetPlugReceiver();
        IntentFilter headsetFilter = new IntentFilter();
        headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, headsetFilter);

        timerInfoView = (TextView) findViewById(R.id.timer_info_tx);
        timerButton = (Button) findViewById(R.id.timer_bt);
        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setItems(timerOptions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        LogUtil.debug("i: " + i);
                        switch (i) {
                            case 0:
                                // Clearing the pending tick first keeps a single countdown chain;
                                // two chains would each decrement, counting down twice per second.
                                if (remainingSeconds > 0) {
                                    handler.removeMessages(MESSAGE_UPDATE_TIMER);
                                }
                                remainingSeconds = 0;
                                timerInfoView.setVisibility(View.INVISIBLE);
                                break;
                            case 1:
                                if (remainingSeconds > 0) {
                                    handler.removeMessages(MESSAGE_UPDATE_TIMER);
                                }
                                LogUtil.debug("mDuration: " + duration);
                                LogUtil.debug("mCurrentTime: " + currentTime);
                                // Example: duration 185000 and currentTime 60000 give 125 - 5 =
                                // 120 seconds. If under five seconds remain, or no duration has
                                // arrived yet, the value is zero or negative, and the first tick
                                // ends the countdown and pauses if playing.
                                remainingSeconds = (duration - currentTime) / 1000 - 5;
                                LogUtil.debug("timerCycle: " + remainingSeconds);
                                timerInfoView.setVisibility(View.VISIBLE);
                                timerInfoView.setText(getString(R.string.timer_info) + TimeFormat.formatSeconds(remainingSeconds));
                                handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_TIMER, 1000);
                                break;
                            case 8:
                                if (remainingSeconds > 0) {
                                    handler.removeMessages(MESSAGE_UPDATE_TIMER);
                                }
                                // 90 minutes is 5400 seconds, set apart because it doesn't follow
                                // the ten-minute steps below.
                                remainingSeconds = 90 * 60;
                                timerInfoView.setVisibility(View.VISIBLE);
                                timerInfoView.setText(getString(R.string.timer_info) + TimeFormat.formatSeconds(remainingSeconds));
                                handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_TIMER, 1000);
                                break;
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                if (remainingSeconds > 0) {
                                    handler.removeMessages(MESSAGE_UPDATE_TIMER);
                                }
                                // Index 2 gives (2 - 1) * 600 = 600 seconds (10 minutes); index 7
                                // gives 3600 seconds.
                                remainingSeconds = (i - 1) * 10 * 60;
                                timerInfoView.setVisibility(View.VISIBLE);
                                timerInfoView.setText(getString(R.string.timer_info) + TimeFormat.formatSeconds(remainingSeconds));
                                handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_TIMER, 1000);
                                break;
                            default:
                                break;
                        }
                    }
                });
                builder.show();
            }
        });

        // Mode 3 makes the message 5 queued by loadCurrentFile start the file with play().
        playerMode = 3;
        loadCurrentFile();
    }

    private final static int MESSAGE_UPDATE_TIMER = 8;

    /**
     * Shows the current value, then decrements, and reschedules only while the result is above 0.
     * Example: starting at 600, the tick that turns 1 into 0 comes 600 seconds after the timer was
     * set; it hides the label and pauses.
     */
    private void updateTimerDisplay() {
        timerInfoView.setText(getString(R.string.timer_info) + TimeFormat.formatSeconds(remainingSeconds));
        remainingSeconds--;
        if (remainingSeconds > 0) {
            handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_TIMER, 1000);
        } else {
            remainingSeconds = 0;
            timerInfoView.setVisibility(View.INVISIBLE);
            // Pauses only while playing, so an already paused player is left alone.
            if (playState == 1) {
                pausePlayback();
            }
            LogUtil.debug("end");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending timer tick so it can't run against this destroyed activity.
        handler.removeMessages(MESSAGE_UPDATE_TIMER);
        unregisterReceiver(playbackReceiver);
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        unregisterReceiver(headsetReceiver);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        stopPlayback();
        stopService(new Intent(this, MediaPlayService.class));
    }

    /**
     * Replaces the cursor with the one the controller returns; currentPosition is left unchanged.
     * Runs on handler message 7.
     */
    private void refreshCursor() {
        cursor = playlist.refreshCursor(cursor);
        LogUtil.debug("get new cursor: " + cursor.getCount());
    }

    /**
     * Posts message 5 instead of calling play() directly, so playback starts from the main loop
     * after onCreate has returned and every view exists.
     */
    private void loadCurrentFile() {
        fileName = playlist.getFileName(cursor);
        LogUtil.debug("mFileName: " + fileName);
        LogUtil.debug("mStartProgress: " + startProgress);
        handler.sendEmptyMessage(5);
    }

    /**
     * Marks the state as playing and shows the pause description before the service is asked to
     * start, so the UI doesn't wait for a broadcast.
     */
    private void play() {
        LogUtil.debug("play ...");
        playState = 1;
        playButton.setImageResource(R.drawable.play_btn_selector);
        playButton.setContentDescription(getString(R.string.pause));
        Intent intent = new Intent(this, MediaPlayService.class);
        intent.setAction(serviceAction);
        intent.putExtra("op", 1);
        intent.putExtra("file", fileName);
        intent.putExtra("startProgress", startProgress);
        startService(intent);
        handler.sendEmptyMessage(1);
        // Lets the controller record the start for the cursor's current row.
        playlist.onPlayStarted(cursor);
    }

    private void setupBackListButton() {
        ((Button) findViewById(R.id.back_list)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.backToList(cursor.getPosition(),playlist.getType());
            }
        });
    }

    private void setupForwardButton() {
        ((Button) findViewById(R.id.forwarddBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead 30 seconds only if that stays before the end; e.g. currentTime
                // 170000 with duration 185000 gives 200000, which isn't below 185000, so the tap
                // is ignored.
                if (currentTime + 30000 < duration) {
                    int progress = currentTime + 30000;
                    changeProgress(progress);
                }
            }
        });
    }

    /**
     * Sends the same seek as seekTo: op 4 for an online playlist, 5 otherwise, with the target in
     * "progress"; the player is marked playing first.
     */
    private void changeProgress(int progress) {
        LogUtil.debug("changeProgress: " + progress);
        if (playState != 1) {
            playState = 1;
            playButton.setImageResource(R.drawable.play_btn_selector);
            playButton.setContentDescription(getString(R.string.pause));
        }
        Intent intent = new Intent(this, MediaPlayService.class);
        intent.setAction(serviceAction);
        if (playlist.isOnline()) {
            intent.putExtra("op", 4);
        } else {
            intent.putExtra("op", 5);
        }
        intent.putExtra("progress", progress);
        startService(intent);
    }

    private void setupBackwardButton() {
        ((Button) findViewById(R.id.backwarddBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips back 30 seconds only if the result stays above 0; at currentTime 20000 the
                // tap is ignored instead of going to the start.
                if (currentTime - 30000 > 0) {
                    int progress = currentTime - 30000;
                    changeProgress(progress);
                }
            }
        });
    }

    private void setupNextButton() {
        nextButton = (ImageView) findViewById(R.id.nextBtn);

        // On the last row the next button describes the end of the list; otherwise it names the
        // title one row ahead.
        if (currentPosition == cursor.getCount() - 1) {
            nextButton.setContentDescription(getString(R.string.end_one));
        } else {
            String currentInfo = getString(R.string.next_one) + playlist.getTitle(cursor, currentPosition + 1);
            nextButton.setContentDescription(currentInfo);
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToNext(currentPosition, currentPosition + 1);
            }
        });
    }

    private void setupLastButton() {
        lastButton = (ImageView) findViewById(R.id.lastBtn);


        // Here cursor.getPosition() still equals currentPosition, which was set in onCreate.
        if (cursor.getPosition() == 0) {
            lastButton.setContentDescription(getString(R.string.first_one));
        } else {
            String currentInfo = getString(R.string.last_one) + playlist.getTitle(cursor, currentPosition - 1);
            lastButton.setContentDescription(currentInfo);
        }
        lastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToPrevious(currentPosition, currentPosition - 1);
            }
        });
    }

    private void setupSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // The max of 100 lasts only until the duration broadcast sets it to the duration, after
        // which progress uses the same units as currentTime.
        seekBar.setMax(100);
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (debugEnabled) {
                    LogUtil.info("onStopTrackingTouch()");
                }
                // The seek is sent once, on release; none is sent while dragging.
                seekBarTracking = false;
                // Progress is in units of the current max, the same units the currentTime
                // broadcasts use.
                seekTo(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (debugEnabled) {
                    LogUtil.info("onStartTrackingTouch()");
                }
                // pause playback when drag progress bar
                seekBarTracking = true;
                // Dragging pauses; the seek on release goes through seekTo, which marks the state
                // as playing again.
                pausePlayback();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Covers user changes made without a touch drag; during a drag the release handler
                // sends the seek once.
                if (fromUser && !seekBarTracking) {
                    if (debugEnabled) {
                        LogUtil.info("onProgressChanged for fromUser");
                    }
                    seekTo(progress);
                }
            }
        });
    }

    /**
     * Identical to changeProgress; op 4 is chosen for an online playlist and 5 otherwise.
     */
    protected void seekTo(int progress) {
        LogUtil.debug("seekbarChange: " + progress);
        if (playState != 1) {
            playState = 1;
            playButton.setImageResource(R.drawable.play_btn_selector);
            playButton.setContentDescription(getString(R.string.pause));
        }
        Intent intent = new Intent(this, MediaPlayService.class);
        intent.setAction(serviceAction);
        if (playlist.isOnline()) {
            intent.putExtra("op", 4);
        } else {
            intent.putExtra("op", 5);
        }
        intent.putExtra("progress", progress);
        startService(intent);
    }

    /**
     * Updates both button descriptions for the row being moved to, then moves the cursor and
     * queues message 5. Example with 5 rows and currentPos 3: next becomes "end", last names row 3
     * (the row being left), no row 5 exists to describe, and the cursor moves to 4.
     */
    private void skipToNext(int currentPos, int newPos) {
        LogUtil.debug("next One, currentPos: " + currentPos);
        LogUtil.debug("next One, get count: " + cursor.getCount());
        // At the last row nothing moves and nothing is played.
        if (currentPos == cursor.getCount() - 1) {
            nextButton.setContentDescription(getString(R.string.end_one));
            return;
        } else if (currentPos == cursor.getCount() - 2) {

            nextButton.setContentDescription(getString(R.string.end_one));

        }
        String lastInfo = getString(R.string.last_one) + playlist.getTitle(cursor, cursor.getPosition());
        lastButton.setContentDescription(lastInfo);
        if (currentPos <= cursor.getCount() - 3) {
            String nextInfo = getString(R.string.next_one) + playlist.getTitle(cursor, currentPos + 2);
            nextButton.setContentDescription(nextInfo);
        }
        // The cursor must be moved before reading the file name, because getFileNameAt is passed
        // the cursor and its position.
        cursor.moveToPosition(newPos);
        fileName = playlist.getFileNameAt(cursor, cursor.getPosition());
        currentPosition = newPos;
        // Mode 4 makes the queued message 5 call changeSong() rather than play().
        playerMode = 4;
        handler.sendEmptyMessage(5);
    }

    /**
     * Mirror of skipToNext. Example with currentPos 1: last becomes "first", there is no row -1 to
     * describe, next names row 1, and the cursor moves to row 0.
     */
    private void skipToPrevious(int currentPos, int newPos) {
        LogUtil.debug("last one");
        LogUtil.debug("currentPos: " + currentPos);
        LogUtil.debug("newPos : " + newPos);
        // At row 0 nothing moves and nothing is played.
        if (currentPos == 0) {
            lastButton.setContentDescription(getString(R.string.first_one));
            return;
        } else if (currentPos == 1) {
            lastButton.setContentDescription(getString(R.string.first_one));

        }
        if (currentPos >= 2) {
            String lastInfo = getString(R.string.last_one) + playlist.getTitle(cursor, currentPos - 2);
            lastButton.setContentDescription(lastInfo);
        }
        String nextInfo = getString(R.string.next_one) + playlist.getTitle(cursor, currentPos);
        nextButton.setContentDescription(nextInfo);
        cursor.moveToPosition(newPos);
        fileName = playlist.getFileNameAt(cursor, cursor.getPosition());
        currentPosition = newPos;
        playerMode = 4;
        handler.sendEmptyMessage(5);
    }

    /**
     * An equal position goes to skipToPrevious, which reloads the same row unless it is row 0.
     */
    private void jumpToPosition(int newPosition) {
        LogUtil.debug("new pos: " + newPosition);
        LogUtil.debug("mCurrentPosition: " + currentPosition);
        if (newPosition > currentPosition) {
            skipToNext(currentPosition, newPosition);
        } else {
            skipToPrevious(currentPosition, newPosition);
        }
    }

    /**
     * Switches file with op 6 and sends no startProgress, unlike play().
     */
    private void changeSong() {
        LogUtil.info("change ");
        LogUtil.debug("mFileName: " + fileName);
        playState = 1;
        playButton.setImageResource(R.drawable.play_btn_selector);
        playButton.setContentDescription(getString(R.string.pause));
        Intent intent = new Intent(this, MediaPlayService.class);
        intent.setAction(serviceAction);
        intent.putExtra("op", 6);
        intent.putExtra("file", fileName);
        startService(intent);
        // Lets the controller record the file change for the cursor's new row.
        playlist.onFileChanged(cursor);
    }

    /**
     * Asks the service to stop without changing playState or the button.
     */
    private void stopPlayback() {
        LogUtil.debug("stop ...");
        Intent intent = new Intent(this, MediaPlayService.class);
        intent.setAction(serviceAction);
        intent.putExtra("op", 3);
        startService(intent);
    }

    /**
     * Sets state 2 so togglePlayPause, the timer and the call and headset handlers know playback
     * is paused.
     */
    private void pausePlayback() {
        LogUtil.debug("pause ...");
        playButton.setImageResource(R.drawable.pause_btn_selector);
        playButton.setContentDescription(getString(R.string.play));
        Intent intent = new Intent(this, MediaPlayService.class);
        intent.setAction(serviceAction);
        intent.putExtra("op", 2);
        playState = 2;
        startService(intent);
    }

    /**
     * Any state other than 1 or 2 (only the initial 0) is ignored.
     */
    private void togglePlayPause() {
        switch (playState) {
            case 1:
                pausePlayback();
                break;
            case 2:
                play();
                break;
            default:
        }
    }

    private void setupPlayButton() {
        playButton = (ImageView) findViewById(R.id.playBtn);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
    }

    /**
     * Created as a field, so it is bound to the looper of the thread that builds the activity and
     * all messages run on that thread. Message codes: 5 start or switch file, 6 jump to the
     * Integer row in obj, 7 refresh the cursor, 8 timer tick.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.debug("msg.what " + msg.what);
            switch (msg.what) {
                case 5:
                    // mode 3 starts the first file, mode 4 switches to another file
                    if (playerMode == 3) {
                        play();
                    } else if (playerMode == 4) {
                        changeSong();
                    }
                    break;
                case 7:
                    refreshCursor();
                    break;
                case 6:
                    // The sender must put an Integer in obj; anything else fails the cast or
                    // unboxing.
                    int newPosition = (Integer) msg.obj;
                    jumpToPosition(newPosition);
                    break;
                case MESSAGE_UPDATE_TIMER:
                    updateTimerDisplay();
                    break;
                default:
                    LogUtil.error("wrong message type.");
            }
        }
    };

    /**
     * Pauses on an incoming ring if playing; no call state resumes playback afterwards.
     */
    private class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    LogUtil.debug("phone is ringing!");
                    if (playState == 1) {

                        pausePlayback();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    LogUtil.debug("off hook");
                    break;
            }
        }
    }

    private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.xm.music.currentTime")) {
                // Each time update moves the seek bar and stores the progress for the current row
                // through the controller.
                currentTime = intent.getExtras().getInt("currentTime");
                seekBar.setProgress(currentTime);
                playlist.saveProgress(cursor, currentTime);

            } else if (action.equals("com.xm.music.duration")) {
                nameView.setText(playlist.getTitle(cursor, cursor.getPosition()));
                // Setting the max to the duration makes seek bar progress and currentTime share
                // units.
                duration = intent.getExtras().getInt("duration");
                LogUtil.debug("duration: " + intent.getExtras().getInt("duration"));
                seekBar.setMax(duration);
            } else if (action.equals("com.xm.music.next")) {
                // On the last row skipToNext returns without queuing, so the paused image set
                // below stays; otherwise message 5 runs later and changeSong sets the playing
                // image again.
                skipToNext(currentPosition, currentPosition + 1);
                playButton.setImageResource(R.drawable.pause_btn_selector);
                playButton.setContentDescription(getString(R.string.play));
            } else if (action.equals("com.xm.music.prepared")) {
                LogUtil.debug("MUSIC_PREPARED");
            }else if (action.equals("com.xm.music.buffering")) {
                LogUtil.debug("MUSIC_BUFFERING_START");
            } else if (action.equals("com.xm.music.headsethook")) {
                LogUtil.debug("KEYCODE_HEADSETHOOK");
                // The headset button toggles the same way as the on-screen play button.
                togglePlayPause();
            }
        }
    };

    private class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // isInitialStickyBroadcast skips the headset state replayed when the receiver
            // registers, so opening the screen without a headset doesn't pause.
            if (intent.hasExtra("state") && !isInitialStickyBroadcast()) {
                // State 0 is an unplug, which pauses only if playing; state 1 is a plug-in and
                // only logs. The default of 2 matches neither case.
                if (intent.getIntExtra("state", 2) == 0) {
                    LogUtil.debug("out ...");
                    if (playState == 1) {
                        pausePlayback();
                    }
                } else if (intent.getIntExtra("state", 2) == 1) {
                    LogUtil.debug("in ...");
                }
            }
        }
    }

}
