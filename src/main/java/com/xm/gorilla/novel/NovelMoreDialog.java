/*
 * Builds two modal option menus for a reading screen and reports each choice to the caller only by
 * posting a message to the supplied Handler; the dialog itself changes no reading state. show
 * offers a chapter list, a jump to a typed chapter number, and download and import actions that
 * are wired but hidden. reselectChapter offers the same list and jump under different message
 * codes, plus change-source, download and re-download actions. Every button dismisses its dialog
 * before posting. The window size is set only after show() has been called on the dialog.
 */
package com.xm.gorilla.novel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.xm.gorilla.R;
import com.xm.gorilla.util.Logger;

public class NovelMoreDialog {
    private Context context;

    /**
     * Inflates the menu layout into a new Dialog using the R.style.dialog theme, then wires four
     * buttons to post message codes 1003, 1004, 1005 and 1006 to jumpHandler. Only the jump
     * carries an argument. Each call builds a fresh dialog and fresh listeners.
     */
    public void show(final Activity activity, final Handler jumpHandler) {
        Logger.debug("show");
        LayoutInflater lay = activity.getLayoutInflater();
        View dialogView = lay.inflate(R.layout.more_novel_dialog, null);
        final Dialog dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(dialogView);
        context = dialogView.getContext();
        Button chooseButton = (Button) dialogView.findViewById(R.id.chapter_index);
        chooseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // 通知主窗口切换到目录选择模式
                jumpHandler.sendEmptyMessage(1003); // KEY_INDEX
            }
        });

        // The input box is captured final so the jump listener can read whatever the user has
        // typed at the moment of the click.
        final EditText inputBox = (EditText) dialogView.findViewById(R.id.chapter_index_input);
        Button jumpBotton = (Button) dialogView.findViewById(R.id.chapter_jump);
        jumpBotton.setOnClickListener(new View.OnClickListener() {
                                          public void onClick(View v) {
                                              // Empty text does nothing at all: the dialog stays
                                              // open and no message is sent.
                                              String edit = inputBox.getText().toString();
                                              if (edit.length() > 0) {
                                                  int chapter;
                                                  try {
                                                      // Only the int range is checked here. Any int,
                                                      // including 0 or a negative number, is passed on, so
                                                      // an input of "0" is sent as -1. A value too large
                                                      // for an int throws and is ignored like any other
                                                      // non-number.
                                                      chapter = Integer.valueOf(edit);
                                                  } catch (NumberFormatException e) {
                                                      return;
                                                  }
                                                  // The dialog is dismissed only after parsing
                                                  // succeeds, so a bad entry can be corrected in
                                                  // place.
                                                  dialog.dismiss();
                                                  Logger.debug("input chapter: " + edit);
                                                  // obtainMessage takes a pooled Message already
                                                  // targeted at jumpHandler, so sendToTarget delivers
                                                  // it there.
                                                  Message msg = jumpHandler.obtainMessage();
                                                  msg.what = 1004; // value skip
                                                  // The user enters a 1-based chapter number and the
                                                  // handler gets a 0-based index, so "1" becomes 0.
                                                  // Text that is not a number leaves the dialog open.
                                                  msg.arg1 = chapter - 1;
                                                  msg.sendToTarget();
                                              }
                                          }
                                      }
        );

        Button downloadButton = (Button) dialogView.findViewById(R.id.download_story);
        // Only the label changes when the site reports an update; the action and its message code
        // stay the same.
        if (NovelSite.getNovelSite().isUpdate()) {
            downloadButton.setText(R.string.tracker_update_download_all);
        }
        downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                jumpHandler.obtainMessage(1005).sendToTarget(); // downloadAll
            }
        });
        // INVISIBLE, unlike GONE, keeps the button's space in the layout, while its label and
        // listener remain set.
        downloadButton.setVisibility(View.INVISIBLE);
        Button importBotton = (Button) dialogView.findViewById(R.id.import_story);
        importBotton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                jumpHandler.sendEmptyMessage(1006); // showImport
            }
        });
        // Hidden the same way as the download button, so it keeps its place in the layout.
        importBotton.setVisibility(View.INVISIBLE);

        dialog.show();
        Display disp = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams dispLayout = dialog.getWindow().getAttributes();
        // The division runs before the multiply. A 1080-pixel-wide display gives 1080 / 6 = 180,
        // times 5 = 900, which is five sixths of the width with any remainder dropped. The height
        // is left as the theme sets it.
        dispLayout.width = disp.getWidth() / 6 * 5;
        dialog.getWindow().setAttributes(dispLayout);
    }

    /**
     * Follows the same flow as show but uses its own layout and title, and message codes 7 for the
     * list and 6 for the jump. Change source, download and re-download post 100, 103 and 104 with
     * no arguments. The index parameter is only logged.
     */
    public void reselectChapter(final Activity activity, final Handler jumpHandler, final int index) {
        Logger.debug("reselectChapter: " + index);
        LayoutInflater lay = activity.getLayoutInflater();
        View dialogView = lay.inflate(R.layout.more_reselect_chapter, null);
        final Dialog dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(dialogView);
        TextView newTitle = (TextView) dialogView.findViewById(R.id.re_select_chapter);
        newTitle.setText(activity.getString(R.string.tracker_re_select));
        Button chooseButton = (Button) dialogView.findViewById(R.id.chapter_index);
        chooseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // 通知主窗口切换到目录选择模式
                jumpHandler.sendEmptyMessage(7); // KEY_INDEX
            }
        });

        final EditText inputBox = (EditText) dialogView.findViewById(R.id.chapter_index_input);
        Button jumpBotton = (Button) dialogView.findViewById(R.id.chapter_jump);
        jumpBotton.setOnClickListener(new View.OnClickListener() {
                                          public void onClick(View v) {
                                              String edit = inputBox.getText().toString();
                                              // Same rules as in show: empty or non-numeric text
                                              // leaves the dialog open, and no range check is
                                              // made.
                                              if ((edit != null) && (edit.length() > 0)) {
                                                  int chapter;
                                                  try {
                                                      chapter = Integer.valueOf(edit);
                                                  } catch (NumberFormatException e) {
                                                      return;
                                                  }
                                                  dialog.dismiss();
                                                  Logger.debug("input chapter: " + edit);
                                                  Message msg = jumpHandler.obtainMessage();
                                                  msg.what = 6; // value skip
                                                  // Same 1-based to 0-based shift as in show, so "12"
                                                  // is sent as 11.
                                                  msg.arg1 = chapter - 1;
                                                  msg.sendToTarget();
                                              }
                                          }
                                      }
        );

        Button changeSource = (Button) dialogView.findViewById(R.id.change_source);
        changeSource.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                jumpHandler.sendEmptyMessage(100); // changeSource
            }
        });
        Button downloadButton = (Button) dialogView.findViewById(R.id.download_story);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                jumpHandler.sendEmptyMessage(103); // downloadThis
            }
        });

        Button delDownload = (Button) dialogView.findViewById(R.id.re_download);
        delDownload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                jumpHandler.sendEmptyMessage(104); // deleteAndDownloadThis
            }
        });

        dialog.show();
        Display disp = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams dispLayout = dialog.getWindow().getAttributes();
        // With a 1080 by 1920 display this gives 1080 / 3 * 2 = 720 wide and 1920 / 2 = 960 tall.
        // Unlike show, the height is fixed too.
        dispLayout.width = disp.getWidth() / 3 * 2;
        dispLayout.height = disp.getHeight() / 2;
        dialog.getWindow().setAttributes(dispLayout);
    }
}
