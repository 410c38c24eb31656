/*
 * Shows a dialog that drives automatic reading of news or audio items through an AutoReader, and
 * lets the user pause, resume, step between items and leave. audioRead or newsRead picks the
 * reader and calls startRead, which builds the view, wires four buttons to onClick and starts
 * reading at the given index right away. readState moves from not started to reading to paused and
 * back, and next or previous only act while reading. Leaving, by the return button or by
 * cancelling the dialog, stops the reader, dismisses the dialog and posts a message to the handler
 * passed in.
 */
package com.xm.gorilla.site;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.xm.gorilla.R;
import com.xm.gorilla.audio.AudioSite;
import com.xm.gorilla.base.BaseSite;
import com.xm.gorilla.callback.AutoReader;
import com.xm.gorilla.util.Logger;

/**
 * can control auto read function for news and audio
 *
 */
public class ReadDialog implements View.OnClickListener {

    private Activity activity;
    private Dialog readDialog;
    /**
     * Index at which reading begins; it is passed to the reader when auto_read runs in state 0.
     */
    private int startIndex;
    private LayoutInflater inflater;
    private Handler handler;
    /**
     * 0 means not yet started, 1 reading and 2 paused; only auto_read moves between them.
     */
    private int readState;
    private Button returnButton;
    private Button pauseButton;
    /**
     * True from startRead until backToActivity, and exposed through getAutoReadFlag.
     */
    private Boolean autoReadFlag = false;
    /**
     * Either the audio site or the news site; it must be set before startRead runs.
     */
    private AutoReader reader;

    public ReadDialog(Activity activity, Handler handler) {
        this.activity = activity;
        readDialog = new Dialog(this.activity, R.style.dialogRead);
        inflater = this.activity.getLayoutInflater();
        this.handler = handler;
    }

    public void audioRead(int startIndex) {
        reader = AudioSite.getSite();
        startRead(startIndex);
    }

    public void newsRead(int startIndex) {
        reader = BaseSite.getSite();
        startRead(startIndex);
    }

    private void startRead(int startIndex) {
        Logger.debug("read");
        autoReadFlag = true;
        this.startIndex = startIndex;
        readState = 0;
        // Cancelling the dialog, for example with the back key, takes the same exit path as the
        // return button, so the reader is stopped and the handler is notified.
        readDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                backToActivity();
            }
        });
        View mainView = inflater.inflate(R.layout.mob163_auto_read, null);

        readDialog.setContentView(mainView);

        pauseButton = (Button) mainView.findViewById(R.id.title_read);
        pauseButton.setOnClickListener(this);
        // Set to the pause label ahead of time, because moving from state 0 to state 1 does not
        // change the text.
        pauseButton.setText(activity.getString(R.string.content_auto_pause));
        // readState is 0 here, so this call starts reading at startIndex. pauseButton must already
        // be assigned, because later state changes update its label.
        auto_read();

        Button nextButton = (Button) mainView.findViewById(R.id.auto_read_next_item);
        nextButton.setOnClickListener(this);

        Button prevButton = (Button) mainView.findViewById(R.id.auto_read_prev_item);
        prevButton.setOnClickListener(this);

        returnButton = (Button) mainView.findViewById(R.id.auto_read_return);
        returnButton.setOnClickListener(this);

        readDialog.show();

        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = readDialog.getWindow().getAttributes();
        // The dialog takes five sixths of the display width, applied after show(). Integer
        // division comes first, so a 1080-pixel display gives 180 times 5 = 900, and so does 1081.
        lp.width = (display.getWidth()) / 6 * 5;

        readDialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auto_read_return:
                backToActivity();
                break;
            case R.id.auto_read_next_item:
                playNextItem();
                break;
            case R.id.auto_read_prev_item:
                playPrevItem();
                break;
            case R.id.title_read:
                auto_read();
                break;
        }
    }

    public void auto_read() {
        Logger.debug("auto_read in");
        // Each press of the title button steps the state: 0 starts reading at startIndex and goes
        // to 1; 1 pauses and shows the read label; 2 resumes and shows the pause label again.
        switch (readState) {
            case 0:
                startAutoRead(startIndex);
                readState = 1;
                break;
            case 1:
                reader.readPause();
                readState = 2;
                pauseButton.setText(activity.getString(R.string.content_auto_read));
                break;
            case 2:
                reader.readResume();
                readState = 1;
                pauseButton.setText(activity.getString(R.string.content_auto_pause));
                break;
        }
    }

    private void playNextItem() {
        Logger.debug("story_auto_read_next in");
        // Stepping is ignored while paused or before reading has started.
        if (readState == 1) {
            reader.readNextItem();
        }
    }

    private void playPrevItem() {
        Logger.debug("story_auto_read_prev in");
        // As with next, previous only acts in state 1.
        if (readState == 1) {
            reader.readPrevItem();
        }
    }

    private void startAutoRead(int startIndex) {
        reader.autoRead(startIndex);
    }

    private void backToActivity() {
        Logger.debug("backToActivity in");
        // The flag is cleared before the reader stops, so getAutoReadFlag reports false from here
        // on.
        autoReadFlag = false;
        reader.readStop();
        readDialog.dismiss();
        // The handler passed to the constructor receives an empty message with what set to 10000
        // after the dialog is dismissed.
        handler.sendEmptyMessage(10000);
    }

    public Boolean getAutoReadFlag() {
        return autoReadFlag;
    }
}
