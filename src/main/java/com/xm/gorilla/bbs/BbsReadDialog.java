/*
 * Shows a floating control panel for automatic reading of a site's items, driven by the
 * ContentSource that Gorilla returns for a site id. read() must be called first: it resolves the
 * site, builds the dialog, starts reading at the given position and shows the dialog. Button
 * clicks then move a three-state machine (init, reading, paused) that calls the site's auto-read
 * API. Leaving through the return button or cancelling the dialog stops reading, dismisses the
 * dialog and sends a message to the caller's handler.
 */
package com.xm.gorilla.bbs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.callback.ContentSource;
import com.xm.gorilla.util.Logger;

public class BbsReadDialog implements View.OnClickListener {
    /**
     * Context
     */
    private Activity mContext;
    private Dialog mDialog;
    private LayoutInflater mInflater;
    private Handler mHandler;

    private Button mAutoReadBt;

    private Button mAutoReadReturnBt;

    /**
     * States of mTtsStatus: TTS_INIT starts reading on the next toggle, while TTS_READING and
     * TTS_PAUSE alternate on each later toggle.
     */
    private static final int TTS_INIT = 0;
    private static final int TTS_READING = 1;
    private static final int TTS_PAUSE = 2;

    /**
     * True from read() until backToActivity(), letting the caller ask whether an auto-read session
     * is open.
     */
    private Boolean isAutoReadFlag = false;
    private int mTtsStatus;
    private int mPos;

    /**
     * Set only in read(), so every handler below depends on read() having run first.
     */
    private ContentSource mWebSite;
    
    public BbsReadDialog(Activity context, Handler handlerIn) {
        super();
        mContext = context;
        mDialog = new Dialog(mContext, R.style.dialogRead);
        mInflater = mContext.getLayoutInflater();
        mHandler = handlerIn;
    }

    /**
     * 自动阅读
     */
    public void read(final int webSiteId, final int pos) {
        Logger.debug("read");
        isAutoReadFlag = true;
        mPos = pos;
        // Resetting to TTS_INIT makes each read() call start a fresh session at pos instead of
        // resuming.
        mTtsStatus = TTS_INIT;

        mWebSite = Gorilla.getInstance().getWebSite(webSiteId);

        // Cancelling, for example with the back key, takes the same path as the return button, so
        // reading is always stopped and the handler notified.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
			public void onCancel(DialogInterface dialog) {
                backToActivity();
            }
        });

        View view = mInflater.inflate(R.layout.mob163_auto_read, null);
        mDialog.setContentView(view);

        // 自动阅读
        mAutoReadBt = (Button)view.findViewById(R.id.title_read);
        mAutoReadBt.setOnClickListener(this);
        // The label is set to "pause" up front because the story_auto_read() call just after this
        // moves the state from INIT to READING.
        mAutoReadBt.setText(mContext.getString(R.string.content_auto_pause));
        story_auto_read();

        // 下一条、上一条
        ((Button)view.findViewById(R.id.auto_read_next_item)).setOnClickListener(this);
        ((Button)view.findViewById(R.id.auto_read_prev_item)).setOnClickListener(this);
        
        // 退出阅读
        mAutoReadReturnBt = (Button)view.findViewById(R.id.auto_read_return);
        mAutoReadReturnBt.setOnClickListener(this);

        mDialog.show();

        Display d = mContext.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();
        // Dividing before multiplying uses integer math: a 1080-pixel display gives 1080/6 = 180,
        // times 5 = 900; a 1000-pixel display gives 166*5 = 830.
        p.width = (d.getWidth() / 6 * 5);
        // The width is applied after show(), once the dialog's window is set up.
        mDialog.getWindow().setAttributes(p);
    }

    @Override
	public void onClick(View v) {
        switch(v.getId()) {
        case R.id.auto_read_return:
            backToActivity();
            break;
        case R.id.title_read:
            story_auto_read();
            break;
        case R.id.auto_read_next_item:
        	story_auto_read_next();
        	break;
        case R.id.auto_read_prev_item:
        	story_auto_read_prev();
        	break;
        }
    }

    /**
     * Acts as the play/pause toggle: INIT starts reading at mPos, READING pauses, and PAUSE
     * resumes, with the button label showing the next action.
     */
    public void story_auto_read() {
        Logger.debug("auto_read in");
        switch(mTtsStatus) {
        case TTS_INIT:
            autoRead(mPos);
            mTtsStatus = TTS_READING;
            break;
        case TTS_READING:
            mWebSite.getAutoReadAPI().autoReadPause();
            mTtsStatus = TTS_PAUSE;
            mAutoReadBt.setText(mContext.getString(R.string.content_auto_read));
            break;
        case TTS_PAUSE:
            mWebSite.getAutoReadAPI().autoReadResume();
            mTtsStatus = TTS_READING;
            mAutoReadBt.setText(mContext.getString(R.string.content_auto_pause));
            break;
        }
    }

    private void story_auto_read_next() {
        Logger.debug("story_auto_read_next in");
        // Next/previous only act while reading; in the paused or initial state the click is
        // ignored.
        if(mTtsStatus == TTS_READING) {
            mWebSite.getAutoReadAPI().autoReadNextItem();
        }
    }

    private void story_auto_read_prev() {
        Logger.debug("story_auto_read_prev in");
        if(mTtsStatus == TTS_READING) {
            mWebSite.getAutoReadAPI().autoReadPrevItem();
        }
    }

    private void autoRead(int pos) {
        mWebSite.getAutoReadAPI().autoRead(pos);
    }

    /**
     * 返回Activity画面
     */
    private void backToActivity()
    {
        Logger.debug("backToActivity in");
        isAutoReadFlag = false;
        mWebSite.getAutoReadAPI().autoReadStop();
        mDialog.dismiss();
        // Message code 10000 tells the owning screen the session ended; the dialog sends no other
        // message.
        mHandler.sendEmptyMessage(10000);
    }

    public Boolean getAutoReadFlag() {
        return isAutoReadFlag;
    }

}
