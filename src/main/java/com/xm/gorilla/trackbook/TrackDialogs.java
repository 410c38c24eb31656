/*
 * Builds the reading screen's pop-up dialogs and turns each choice into a Message on a Handler the
 * caller supplies, which carries out the action. searchSource lists the BookApi's sources and
 * sends the picked row id; show is the full menu with chapter index, chapter jump, source change,
 * download buttons and a sleep timer; reselectChapter is a reduced menu with its own source-change
 * code. The timer keeps state in this object: show stores context and callbackHandler,
 * countdownHandler ticks once per second, and the caller gets 22 when a timer option is picked and
 * 21 when the countdown ends, so show must run before any timer use.
 */
package com.xm.gorilla.trackbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.xm.gorilla.R;
import com.xm.gorilla.adapter.CursorListAdapter2;
import com.xm.gorilla.callback.BookApi;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.TimeUtil;
import com.xm.gorilla.util.TtsChecker;

public class TrackDialogs {
    /**
     * Set only in show and read later by the timer dialog and tickCountdown.
     */
    private Context context;
    /**
     * Handler from the latest show call; timer messages 22 and 21 are sent here.
     */
    Handler callbackHandler;
    
    /**
     * The caller picks the message code through what; msg.obj carries the selected row id boxed as
     * a Long.
     */
    public void searchSource(final Activity parent, final Handler handler,final BookApi api,final int what){
        Logger.d("searchSource");
        LayoutInflater inflater = parent.getLayoutInflater();
        View layout = inflater.inflate(R.layout.track_source, null);
        final Dialog dialog = new Dialog(parent, R.style.dialog);
        dialog.setContentView(layout);
        // The row id given to onItemClick for this cursor is compared with api.getSourceID()
        // below.
        Cursor c = api.getSourceList();
        String st = String.format(parent.getString(R.string.tracker_source), api.getCurrentSourceName());
        TextView title = (TextView) layout.findViewById(R.id.track_source_tip);
        title.setText(st);
        ListView listView = (ListView) layout.findViewById(R.id.source_result_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                    long id) {
                Logger.d("l " + id);
                Logger.d("current source id: " + api.getSourceID());
                // Only a different source closes the dialog and notifies the caller; picking the
                // current source keeps the dialog open and shows a toast.
                if(id != api.getSourceID()){
                    dialog.dismiss();
                    Message msg = handler.obtainMessage();
                    msg.what = what;
                    msg.obj = id;
                    msg.sendToTarget();
                }else{
                    //相同的源，什么都不干；
                    Logger.d("same source do nothing!");
                    Toast.makeText(parent.getApplicationContext(), 
                            parent.getString(R.string.tracker_new_source), Toast.LENGTH_SHORT).show();
                }
            }
        });
        listView.setAdapter(new CursorListAdapter2(parent, c,true));
        
        dialog.show();
        // set the dialog size
        Display display = parent.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Integer division happens first: on a 1080 x 1920 display the width is 1080 / 9 * 8 = 960
        // and the height 1920 / 5 * 4 = 1536; the size is applied after dialog.show().
        lp.width = display.getWidth() / 9 * 8;
        lp.height = display.getHeight() / 5 * 4;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Codes sent to handler: 7 from chapter_index, 6 from chapter_jump with a zero-based chapter
     * in arg1, 8 from change_source, 103 from download_story, 104 from re_download and 105 from
     * import_story; the timer sends 22 and 21 through callbackHandler.
     */
    public void show(final Activity parent,final Handler handler) {
        Logger.d("show");
        LayoutInflater inflater = parent.getLayoutInflater();
        View layout = inflater.inflate(R.layout.more_alertdialog, null);
        final Dialog dialog = new Dialog(parent, R.style.dialog);
        dialog.setContentView(layout);
        // Kept in a field because the timer dialog and tickCountdown run after this method returns
        // and need it for strings and the builder.
        context = layout.getContext();
        // Kept so the timer list and the countdown end, which outlive this call, can reach the
        // caller.
        this.callbackHandler = handler;
        Button tts = (Button)layout.findViewById(R.id.story_tts_setting);
        tts.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                TtsChecker.hasTTS(context).booleanValue();
            }
        });
        Button button =  (Button) layout.findViewById(R.id.chapter_index);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                handler.sendEmptyMessage(7);
            }
        });

        final EditText text = (EditText) layout.findViewById(R.id.chapter_index_input);
        button = (Button) layout.findViewById(R.id.chapter_jump);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String content = text.getText().toString();
                // Empty input is ignored and the dialog stays open; non-numeric input returns from
                // the catch, also leaving the dialog open.
                if(content.length() > 0){
                    int chapter;
                    try {
                        chapter = Integer.valueOf(content);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    dialog.dismiss();
                    Logger.d("input chapter: " + content);
                    Message msg = handler.obtainMessage();
                    msg.what = 6;
                    // The typed number is one-based and the handler receives a zero-based index:
                    // typing 5 sends arg1 = 4, and typing 0 sends -1.
                    msg.arg1 = chapter - 1;
                    msg.sendToTarget();
                }
            }
        });
        button = (Button) layout.findViewById(R.id.change_source);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                handler.sendEmptyMessage(8);
            }
        });
        button = (Button) layout.findViewById(R.id.download_story);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                handler.sendEmptyMessage(103);
            }
        });
        button = (Button) layout.findViewById(R.id.re_download);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                handler.sendEmptyMessage(104);
            }
        });
        button = (Button) layout.findViewById(R.id.import_story);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                handler.sendEmptyMessage(105);
            }
        });
        // Kept as fields so countdown ticks can update the label after the menu is closed; tapping
        // the timer button opens the list without dismissing the menu.
        timerInfo = (TextView) layout.findViewById(R.id.timer_info_tx);
        timerButton = (Button) layout.findViewById(R.id.timer_bt);
        timerButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder customizeDialog = 
                        new AlertDialog.Builder(context);
                // i indexes timerOptions; each handled branch first drops a pending tick when a
                // countdown is running, so a new choice replaces the old countdown, then sends 22
                // with obj true only for index 1 (stop after the current chapter).
                customizeDialog.setItems(timerOptions, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        Logger.d("i: " + i);
                        Message msg = callbackHandler.obtainMessage();
                        msg.what = 22;
                        switch (i) {
                        case 0:
                            // timer off
                            if(countdown > 0)
                                countdownHandler.removeMessages(0);
                            countdown =0;
                            timerInfo.setVisibility(View.INVISIBLE);
                            msg.obj = false;
                            msg.sendToTarget();
                            break;
                        case 1:
                            // stop after the current chapter
                            if(countdown > 0)
                                countdownHandler.removeMessages(0);
                            // countdown itself is left as it was here; only the pending tick is
                            // removed and the label switches to the chapter text.
                            timerInfo.setVisibility(View.VISIBLE);
                            timerInfo.setText(context.getString(R.string.timer_read_chapter));
                            msg.obj = true;
                            msg.sendToTarget();
                            break;
                        case 8:
                            if(countdown > 0)
                                countdownHandler.removeMessages(0);
                            // Index 8 has its own branch because the step formula below would give
                            // (8 - 1) * 10 = 70 minutes; here it is 90 * 60 = 5400 seconds.
                            countdown =90 * 60;
                            timerInfo.setVisibility(View.VISIBLE);
                            timerInfo.setText(context.getString(R.string.timer_info) + TimeUtil.secToTime2(countdown));
                            countdownHandler.sendEmptyMessageDelayed(0, 1000);
                            msg.obj = false;
                            msg.sendToTarget();
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            // 10 to 60 minutes
                            if(countdown > 0)
                                countdownHandler.removeMessages(0);
                            // Index i maps to (i - 1) * 10 minutes in seconds: i = 2 gives 600 (10
                            // minutes), i = 7 gives 3600 (60 minutes).
                            countdown =(i - 1) * 10 * 60;
                            timerInfo.setVisibility(View.VISIBLE);
                            timerInfo.setText(context.getString(R.string.timer_info) + TimeUtil.secToTime2(countdown));
                            // The first tick comes after one second; tickCountdown reschedules
                            // itself from then on.
                            countdownHandler.sendEmptyMessageDelayed(0, 1000);
                            msg.obj = false;
                            msg.sendToTarget();
                            break;
                        default:
                            break;
                        }
                    }
                });
                customizeDialog.show();
            }
            
        });
        dialog.show();
        // set the dialog size
        Display display = parent.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Only the width is set, five sixths of the display with integer division first: 1080 / 6
        // * 5 = 900.
        lp.width = display.getWidth() / 6 * 5;
        dialog.getWindow().setAttributes(lp);
    }
    
    /**
     * Reduced menu with the same chapter index (7), jump (6 with a zero-based arg1), download
     * (103) and re-download (104) codes, but change_source sends 100 instead of 8. currentChapter
     * is only logged. It sets neither context nor callbackHandler, so the timer still depends on
     * an earlier show call.
     */
    public void reselectChapter(Activity parent,final Handler handler,int currentChapter){
        Logger.d("reselectChapter: " + currentChapter);
        LayoutInflater inflater = parent.getLayoutInflater();
        View layout = inflater.inflate(R.layout.more_reselect_chapter, null);
        final Dialog dialog = new Dialog(parent, R.style.dialog);
        dialog.setContentView(layout);
        
        TextView textView =   (TextView) layout.findViewById(R.id.re_select_chapter);
        textView.setText(parent.getString(R.string.tracker_re_select));
        Button button =  (Button) layout.findViewById(R.id.chapter_index);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                handler.sendEmptyMessage(7);
            }
        });

        final EditText text = (EditText) layout.findViewById(R.id.chapter_index_input);
        button = (Button) layout.findViewById(R.id.chapter_jump);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String content = text.getText().toString();
                // Same rules as in show: empty or non-numeric input keeps the dialog open, and
                // typing 3 sends arg1 = 2.
                if(content != null && content.length() > 0){
                    int chapter;
                    try {
                        chapter = Integer.valueOf(content);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    dialog.dismiss();
                    Logger.d("input chapter: " + content);
                    Message msg = handler.obtainMessage();
                    msg.what = 6;
                    msg.arg1 = chapter - 1;
                    msg.sendToTarget();
                }
            }
        });
        button = (Button) layout.findViewById(R.id.change_source);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                handler.sendEmptyMessage(100);
            }
        });
        button = (Button) layout.findViewById(R.id.download_story);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                handler.sendEmptyMessage(103);
            }
        });
        button = (Button) layout.findViewById(R.id.re_download);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                handler.sendEmptyMessage(104);
            }
        });
        dialog.show();
        // set the dialog size
        Display display = parent.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // On a 1080 x 1920 display the width is 1080 / 3 * 2 = 720 and the height 1920 / 2 = 960.
        lp.width = display.getWidth() / 3 * 2;
        lp.height = display.getHeight() / 2;
        dialog.getWindow().setAttributes(lp);
    }
    
    /**
     * The position of the chosen label is the i switched on in show's timer list, so adding,
     * removing or reordering entries changes which branch runs.
     */
    String [] timerOptions = new String [] { 
            "不开启",
            "播完当前章节",
            "10分钟",
            "20分钟",
            "30分钟",
            "40分钟",
            "50分钟",
            "60分钟",
            "90分钟"
            };
    TextView timerInfo;
    Button timerButton;
    /**
     * Seconds left; 0 means no countdown, and the timer branches test it before removing a pending
     * tick.
     */
    int countdown;
    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * constructs TrackDialogs; message 0 is the one-second tick.
     */
    private Handler countdownHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                tickCountdown();
                break;
            default:
                break;
            }
        }
        
    };

    /**
     * Shows the current value, then decrements: from countdown = 2 it shows 2, drops to 1 and
     * reschedules; the next tick shows 1, drops to 0, hides the label and sends 21. The start
     * value set by the timer branch is therefore shown again on the first tick.
     */
    private void tickCountdown(){
        timerInfo.setText(context.getString(R.string.timer_info) + TimeUtil.secToTime2(countdown));
        countdown--;
        if(countdown > 0){
            countdownHandler.sendEmptyMessageDelayed(0, 1000);
        }else{
            countdown = 0;
            timerInfo.setVisibility(View.INVISIBLE);
            // Goes to the handler from the latest show call, telling it the countdown has run out.
            callbackHandler.obtainMessage(21).sendToTarget();
            Logger.d("end");
        }
    }

}
