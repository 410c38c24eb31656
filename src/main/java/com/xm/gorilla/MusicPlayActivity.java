/*
 * Drives MediaPlayService from a screen with play/pause, previous/next buttons and a seek bar,
 * sending commands as intents whose "op" extra selects the action. The track list comes from a
 * database cursor wrapped in a NewsPage.ParsedPage navigator, which supplies file paths and names
 * by index. A broadcast receiver turns service updates into seek bar position, title and automatic
 * advance to the next track. Loading a path through the navigator is paired with loadState, which
 * tells uiHandler whether to start playback or switch tracks when message 5 arrives.
 */
package com.xm.gorilla;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.xm.gorilla.page.NewsPage;
import com.xm.gorilla.util.LogUtil;

public class MusicPlayActivity extends Activity implements NewsPage.PlaylistListener {
	private static boolean debug = true;
	private static String TAG = MusicPlayActivity.class.getName();

	private SeekBar seekBar;
	private int currentTime;
	private Gorilla app;
	private TextView nameText;
	private final String serviceClassName = "com.xm.gorilla.MediaPlayService";
	private ImageView playButton, nextButton, lastButton;

	/**
	 * 1 means playing and 2 paused; 0 before the first command, when the play button does nothing.
	 */
	private int playState;
	/**
	 * True while the user drags the seek bar, so drag movements do not each send a seek.
	 */
	private boolean seekBarTracking;
	private MusicDatabase database;
	private String tableName;
    private Cursor cursor;
    private NewsPage.ParsedPage navigator;
	/**
	 * Cursor position of the current track; playNext and playPrevious read it before moving it by
	 * one.
	 */
	private int index;
	private IntentFilter filter;
	private String filePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(debug){
			LogUtil.info("onCreate ...");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.play_music);
		app = (Gorilla) getApplication();
		
		Intent realIntent = getIntent();

		index = realIntent.getIntExtra("idContent", 0);
        tableName = realIntent.getStringExtra("table");
        int id = realIntent.getIntExtra("hashcode", -1);
		if(debug){
			LogUtil.info("idContent -->" + index);
			LogUtil.info("table -->" + tableName);
			LogUtil.info("hashcode -->" + id);
		}
		
        database = app.getMusicDatabase();
		// The "hashcode" extra selects the rows and "idContent" is the position within them.
		cursor = database.query(tableName, id);
		if (cursor == null) {
			LogUtil.error("not find music cursor");
			// Returning here skips registering the receiver, which is why onDestroy unregisters
			// only when cursor is non-null.
			return;
		}
		
		cursor.moveToPosition(index);
		
		String stateData = cursor.getString(Gorilla.COLUMN_STATE_DATA);
		String endData = cursor.getString(Gorilla.COLUMN_END_DATA);
		String table_name_station = cursor.getString(Gorilla.COLUMN_STATION_TABLE);

        NewsPage.PageRequest request = new NewsPage.PageRequest(stateData, endData, table_name_station);
        navigator = new NewsPage.ParsedPage(request, cursor);
		navigator.setListener(MusicPlayActivity.this);

		filePath = navigator.getFilePath(index);
		if(debug){
			LogUtil.info("fileName -->" + filePath);
		}

		nameText = (TextView) findViewById(R.id.name);
		
		setupPlayButton();
		setupNextButton();
		setupLastButton();
		setupSeekBar();
		
		filter = new IntentFilter();
        filter.addAction("com.xm.music.currentTime");
        filter.addAction("com.xm.music.duration");
        filter.addAction("com.xm.music.next");
        filter.addAction("com.xm.music.prepared");
        filter.addAction("com.xm.music.buffering");
		registerReceiver(receiver, filter);
		
		// 3 makes the first load start playback through playTrack instead of changeTrack.
		loadState = 3;
		navigator.load(filePath);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(debug){
			LogUtil.info("onResume ...");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(debug){
			LogUtil.info("onDestroy ...");
		}
        // The receiver was registered only on the path where the cursor was found.
        if (cursor != null) {
            cursor.close();
            unregisterReceiver(receiver);
        }
		
		// The stop command releases the player before stopService ends the service.
		stopPlayback();
        stopService(new Intent(this, MediaPlayService.class));
	}
	
	private void playTrack(){
		if(debug){
			LogUtil.info("play ...");
		}

        playState = 1;
		playButton.setImageResource(R.drawable.play_btn_selector);
		playButton.setContentDescription(getString(R.string.pause));
		Intent intent = new Intent(this, MediaPlayService.class);
		intent.setAction(serviceClassName);
		// Op 1 resumes the service's existing player if it has one, so this also continues after a
		// pause.
		intent.putExtra("op", 1);
		intent.putExtra("file", filePath);
		startService(intent);
		uiHandler.sendEmptyMessage(1);
	}
	
	// 3 = start playing, 4 = change to another track
	private int loadState;

	private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 5:
                if(loadState == 3){
                    playTrack();
                }else if(loadState == 4){
                    changeTrack();
                }
                break;
            }
        }
	};
	private void setupNextButton() {
        nextButton = (ImageView)findViewById(R.id.nextBtn);
        // On the last row the button says it is the end; otherwise it names the next track.
        if(navigator.getCount() - 1 == index) {
            nextButton.setContentDescription(getString(R.string.end_one));
        }else {
            String next_talking = getString(R.string.next_one)+navigator.getName(index + 1);
            nextButton.setContentDescription(next_talking);
        } 
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	playNext(index);
            }
        });
	}
	
	private void setupLastButton() {
        lastButton = (ImageView)findViewById(R.id.lastBtn);
        if(index == 0) {
        	lastButton.setContentDescription(getString(R.string.first_one));
        }else {
            String next_talking = getString(R.string.last_one)+navigator.getName(index - 1);
            lastButton.setContentDescription(next_talking);
        } 
        lastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPrevious(index);
            }
        });
	}
	
	private void setupSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		// The max of 100 holds only until the duration broadcast sets it to the track length in
		// ms, so progress then matches the positions the service sends.
		seekBar.setMax(100);
		seekBar.setProgress(0);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {
				if(debug){
					LogUtil.debug("onStopTrackingTouch()");
				}

				seekBarTracking = false;
				// One seek on release; the service's op 4 also restarts playback paused when the
				// drag began.
				seekTo(seekbar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {
				if(debug){
					LogUtil.debug("onStartTrackingTouch()");
				}
				seekBarTracking = true;
				// Playback pauses for the drag, so position broadcasts stop moving the thumb under
				// the finger.
				pausePlayback();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user changes outside a drag seek; a drag seeks once on release, and progress
				// set from position broadcasts would otherwise loop back into the service.
				if(fromUser && !seekBarTracking){
					if(debug){
						LogUtil.debug("onProgressChanged for fromUser");
					}
					seekTo(progress);
				}
			}
		});
	}
	
    protected void seekTo(int progress) {
        // Seeking leads the service to start playback, so the button is switched to its pause look
        // beforehand.
        if(playState != 1){
            playState = 1;
            playButton.setImageResource(R.drawable.play_btn_selector);
            playButton.setContentDescription(getString(R.string.pause));
        }
		Intent intent = new Intent(this, MediaPlayService.class);
		intent.setAction(serviceClassName);
		intent.putExtra("op", 4);
		intent.putExtra("progress", progress);
		startService(intent);
	}

	private void playNext(int index2){
		// Example with 5 tracks: index2 4 only updates the description, index2 3 marks the next
		// button as the end and loads track 4, and index2 1 names track 3 on the next button and
		// loads track 2.
		if(index2 == navigator.getCount() - 1) {
        	nextButton.setContentDescription(getString(R.string.end_one));
        }else{
        	if(index2 == navigator.getCount() - 2) {
        		nextButton.setContentDescription(getString(R.string.end_one));
        	}
            // getCurrentName is read before nextFilePath moves the navigator, so it names the
            // track being left, which becomes the previous one.
            String previous_talking = getString(R.string.last_one) + navigator.getCurrentName();
            lastButton.setContentDescription(previous_talking);
            if(index2 <= navigator.getCount() - 3) {
                String next_talking = getString(R.string.next_one)+navigator.getName(index2 + 2);
                nextButton.setContentDescription(next_talking);
            }
            
            filePath = navigator.nextFilePath();
            // The index is advanced by one here, alongside the navigator's nextFilePath.
            index = index2 + 1;
			loadState = 4;
			navigator.load(filePath);
        }
	}
	
	private void playPrevious(int index2){
		// At the first row there is no earlier track, so only the description changes.
		if(index2 == 0) {
        	lastButton.setContentDescription(getString(R.string.first_one));
        }else{
        	if(index2 == 1) {
        		lastButton.setContentDescription(getString(R.string.first_one));
        	}
        	
        	if(index2 >= 2) {
                String previous_talking = getString(R.string.last_one)+navigator.getName(index2 - 2);
                lastButton.setContentDescription(previous_talking);
            }
            
            // index2 is the track being left, which becomes the next one after the move back.
            String next_talking = getString(R.string.next_one)+navigator.getName(index2);
            nextButton.setContentDescription(next_talking);
            
            filePath = navigator.previousFilePath();
            // The index steps back by one here, alongside the navigator's previousFilePath.
            index = index2 - 1;
			loadState = 4;
			navigator.load(filePath);
        }
	}
	
	private void changeTrack(){
		if(debug){
			LogUtil.debug("change()");
		}
        
        playState = 1;
		playButton.setImageResource(R.drawable.play_btn_selector);
		playButton.setContentDescription(getString(R.string.pause));
		Intent intent = new Intent(this, MediaPlayService.class);
		intent.setAction(serviceClassName);
		// Op 6 resets and reloads the service's player with the new path rather than resuming the
		// old source.
		intent.putExtra("op", 6);
		intent.putExtra("file", filePath);
		startService(intent);
	}
	
	private void stopPlayback() {
		if(debug){
			LogUtil.info("stop ...");
		}

		Intent intent = new Intent(this, MediaPlayService.class);
		intent.setAction(serviceClassName);
		intent.putExtra("op", 3);
		startService(intent);
	}

	private void pausePlayback() {
		if(debug){
			LogUtil.info("pause ...");
		}
		// The button's look and spoken text now offer "play", and playState 2 makes the next click
		// call playTrack.
		playButton.setImageResource(R.drawable.pause_btn_selector);
		playButton.setContentDescription(getString(R.string.play));
		Intent intent = new Intent(this, MediaPlayService.class);
		intent.setAction(serviceClassName);
		intent.putExtra("op", 2);
        playState = 2;
		startService(intent);
	}
	
	private void setupPlayButton() {
        playButton = (ImageView)findViewById(R.id.playBtn);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	switch (playState) {
				case 1: //Playing
					pausePlayback();
					break;
				case 2: //Pause
					playTrack();
					break;
				default:
					break;
				}
            }
        });
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.xm.music.currentTime")) {
				currentTime = intent.getExtras().getInt("currentTime");
				// Positions are in ms, which fits once the duration broadcast has set the bar's
				// max to the track length.
				seekBar.setProgress(currentTime);
			} else if(action.equals("com.xm.music.duration")) {
				nameText.setText(navigator.getCurrentName());
				seekBar.setMax(intent.getExtras().getInt("duration"));
			} else if(action.equals("com.xm.music.next")){
				// The service sends "next" when a track ends or fails to load; playNext loads the
				// following track unless this was the last row.
				playNext(index);
				playButton.setImageResource(R.drawable.pause_btn_selector);
				playButton.setContentDescription(getString(R.string.play));
			} else if(action.equals("com.xm.music.prepared")){
			} else if(action.equals("com.xm.music.buffering")){
			}
		}
	};
}
