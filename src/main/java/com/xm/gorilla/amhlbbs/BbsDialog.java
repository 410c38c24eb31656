/*
 * Shows one reusable Dialog as a login form, reply box, page jump box, new-post editor or item
 * action menu. Each method inflates its layout into that same dialog and fills fields from values
 * saved on AmhlBbs. On a valid click it dismisses and posts a Message to the caller's Handler.
 * Message.what names the action: 100 login, 101 reply, 102 jump, 103 new post, 1000 to 1005 menu
 * actions. The payload goes in arg1 or in a Bundle under "arg1" and "arg2". Calling any method
 * replaces whatever content the dialog showed before.
 */
package com.xm.gorilla.amhlbbs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.xm.gorilla.R;
import com.xm.gorilla.callback.AmhlBbs;
import com.xm.gorilla.util.Logger;

/**
 * android BBS 操作对话框
 * */
public class BbsDialog {

	/**
	 * Used by the jump and reply logs only; the other methods call the one-argument Logger.d.
	 */
	private static final String TAG = "com.xm.gorilla.amhlbbs.a";

	private Activity activity;

	private LayoutInflater inflater;

	/**
	 * Created once and shared by every method, so only one of these dialogs can be on screen at a
	 * time.
	 */
	private Dialog dialog;

	/**
	 * Receives every result; messages come from its obtainMessage, so sendToTarget delivers them
	 * back to this handler.
	 */
	private Handler handler;

	public BbsDialog(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;

		// The R.style.dialog theme is fixed here for all later contents.
		dialog = new Dialog(this.activity, R.style.dialog);
		inflater = this.activity.getLayoutInflater();
	}

	/**
	 * Sends an empty subject, so message 101 carries "" under arg1.
	 */
	public void reply() {
		reply("");
	}

	public void jump() {
		// The view is built fresh on each call, so the click listener below only sees this call's
		// input field.
		View jumpView = inflater.inflate(R.layout.amhl_jump, null);
		dialog.setContentView(jumpView);

		final EditText pageInput = (EditText) jumpView
				.findViewById(R.id.amhl_jump);

		// The jump layout's commit button is looked up by the id amhl_reply_commit.
		Button jumpCommitBtn = (Button) jumpView
				.findViewById(R.id.amhl_reply_commit);

		jumpCommitBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String page = pageInput.getText().toString();
				// Empty input leaves the dialog open and sends nothing.
				if (page == null || page.length() <= 0) {
					return;
				}
				Logger.d(TAG, "page: " + page);

				int page_int;
				// Text that is not a number, or is beyond int range (for example "abc" or
				// "99999999999"), throws NumberFormatException; the click is then ignored and the
				// dialog stays open.
				try {
					page_int = Integer.valueOf(page);
				} catch (NumberFormatException e) {
					return;
				}
				// Zero and negative pages such as "0" or "-3" are ignored too; there is no upper
				// bound, so the receiver of 102 must handle a page past the last.
				if (page_int <= 0) {
					return;
				}

				// Dismissed only after all checks pass, so a rejected entry can be corrected in
				// place.
				dialog.dismiss();

				Message message = handler.obtainMessage();
				message.what = 102;
				message.arg1 = page_int;
				message.sendToTarget();
			}
		});

		// The window size is applied after show().
		dialog.show();

		Display display = activity.getWindowManager().getDefaultDisplay();

		WindowManager.LayoutParams dialogWindowAttr = dialog.getWindow()
				.getAttributes();
		// Integer division runs first, so a 1000-pixel-wide display gives 1000 / 3 * 2 = 666, and
		// a 1920-pixel height gives 640.
		dialogWindowAttr.width = display.getWidth() / 3 * 2;
		dialogWindowAttr.height = display.getHeight() / 3;

		dialog.getWindow().setAttributes(dialogWindowAttr);
	}

	/**
	 * Prefills any saved reply draft; the subject is captured by the click listener and sent
	 * unchanged as arg1 of message 101, with the typed text as arg2.
	 */
	public void reply(final String subject) {
		Logger.d(TAG, "reply");
		Logger.d(TAG, "subject: " + subject);

		View replyView = inflater.inflate(R.layout.amhl_reply, null);
		dialog.setContentView(replyView);

		final EditText contentInput = (EditText) replyView
				.findViewById(R.id.amhl_reply);

		// A null draft leaves the field as the layout defines it.
		final String replyDraft = AmhlBbs.getInstance().getReplyDraft();
		if (replyDraft != null) {
			contentInput.setText(replyDraft);
		}

		Button replyCommitBtn = (Button) replyView
				.findViewById(R.id.amhl_reply_commit);
		replyCommitBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = contentInput.getText().toString();

				// Only an empty string is rejected; whitespace-only text is sent.
				if (content.length() <= 0) {
					return;
				}

				dialog.dismiss();

				Logger.d("input content: " + content);

				Bundle parameter = new Bundle();
				parameter.putString("arg1", subject);
				parameter.putString("arg2", content);

				Message message = handler.obtainMessage();
				message.what = 101;
				message.setData(parameter);
				message.sendToTarget();

			}
		});

		dialog.show();
		Display display = activity.getWindowManager().getDefaultDisplay();

		WindowManager.LayoutParams dialogWindowAttr = dialog.getWindow()
				.getAttributes();
		// Only the width is set, so the height stays whatever the layout and theme produce.
		dialogWindowAttr.width = display.getWidth() / 3 * 2;

		dialog.getWindow().setAttributes(dialogWindowAttr);
	}

	/**
	 * Prefills saved credentials only when they are non-empty; on submit, message 100 carries the
	 * user name as arg1 and the password as arg2.
	 */
	public void login() {
		Logger.d("login");

		View loginView = inflater.inflate(R.layout.amhl_login, null);
		dialog.setContentView(loginView);

		final EditText userNameInput = (EditText) loginView
				.findViewById(R.id.amhl_username);
		final EditText passWordInput = (EditText) loginView
				.findViewById(R.id.amhl_password);

		String savedUserName = AmhlBbs.getInstance().getUserName();
		if (savedUserName != null && savedUserName.length() > 0) {
			userNameInput.setText(savedUserName);
		}

		String savedPassWord = AmhlBbs.getInstance().getPassWord();
		if (savedPassWord != null && savedPassWord.length() > 0) {
			passWordInput.setText(savedPassWord);
		}

		Button loginBtn = (Button) loginView.findViewById(R.id.amhl_login);
		loginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String userName = userNameInput.getText().toString();
				String passWord = passWordInput.getText().toString();

				// Both fields must be non-empty; otherwise the click is ignored and the dialog
				// stays open.
				if (userName == null || userName.length() <= 0 || passWord == null || passWord.length() <= 0) {
					return;
				}

				dialog.dismiss();

				Logger.d("input userName: " + userName);

				Bundle parameter = new Bundle();
				parameter.putString("arg1", userName);
				parameter.putString("arg2", passWord);

				Message message = handler.obtainMessage();
				message.what = 100;
				message.setData(parameter);
				message.sendToTarget();
			}
		});

		dialog.show();

		Display display = activity.getWindowManager().getDefaultDisplay();

		WindowManager.LayoutParams dialogWindowAttr = dialog.getWindow()
				.getAttributes();
		dialogWindowAttr.width = display.getWidth() / 3 * 2;
		// Two-thirds of the display width and half its height, each computed with integer
		// division.
		dialogWindowAttr.height = display.getHeight() / 2;

		dialog.getWindow().setAttributes(dialogWindowAttr);
	}

	/**
	 * Prefills title and body drafts, then sends message 103 with the title as arg1 and the body
	 * as arg2.
	 */
	public void postNew() {
		Logger.d("postNew");

		View postNewView = inflater.inflate(R.layout.amhl_post_new, null);
		dialog.setContentView(postNewView);

		final EditText inputTitle = (EditText) postNewView
				.findViewById(R.id.amhl_post_title);

		// The drafts come from static getters on AmhlBbs, while the reply draft and credentials
		// come through getInstance().
		String postTitleDraft = AmhlBbs.getPostTitleDraft();
		if (postTitleDraft != null) {
			inputTitle.setText(postTitleDraft);
		}

		final EditText inputContent = (EditText) postNewView
				.findViewById(R.id.amhl_post_body);

		String postBodyDraftr = AmhlBbs.getPostBodyDraft();
		if (postBodyDraftr != null) {
			inputContent.setText(postBodyDraftr);

		}

		Button postBtn = (Button) postNewView
				.findViewById(R.id.amhl_post_commit);
		postBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String title = inputTitle.getText().toString();
				String content = inputContent.getText().toString();

				Logger.d("input title: " + title);
				Logger.d("input body: " + content);

				// A toast is shown and the dialog stays open only when both fields are empty;
				// either one alone is enough to post.
				if (title.length() == 0 && content.length() == 0) {
					Toast toast = Toast.makeText(activity, R.string.amhl_post_new_no_content,
							Toast.LENGTH_SHORT);
					toast.show();
					return;
				}

				dialog.dismiss();

				// An empty title is made from the body: a 50-character body gives its first 20
				// characters (indexes 0 to 19), and a 12-character body is used whole.
				if (title.length() == 0) {
					if (content.length() > 20) {
						title = content.substring(0, 20);
					} else {
						title = content;
					}

				}

				Bundle parameter = new Bundle();
				parameter.putString("arg1", title);
				parameter.putString("arg2", content);

				Message message = handler.obtainMessage();
				message.what = 103;
				message.setData(parameter);
				message.sendToTarget();
			}
		});

		dialog.show();

		Display display = activity.getWindowManager().getDefaultDisplay();

		WindowManager.LayoutParams dialogWindowAttr = dialog.getWindow()
				.getAttributes();
		// For 1080 by 1920, the width is 1080 / 9 * 8 = 960 and the height is 1920 / 4 * 3 = 1440.
		dialogWindowAttr.width = display.getWidth() / 9 * 8;
		dialogWindowAttr.height = display.getHeight() / 4 * 3;

		dialog.getWindow().setAttributes(dialogWindowAttr);

	}

	/**
	 * Six buttons each send a message with the list position in arg1: reply 1000, this author
	 * 1003, favorites 1005, copy 1002, browser 1001, copy link 1004. Unlike the forms, they do no
	 * checks and send before dismissing.
	 */
	public void selectedItemMenu(final int position) {
		Logger.d("onMenuItemClick");

		View selectedItemMenuView = inflater.inflate(R.layout.amhl_selected_item_menu, null);
		dialog.setContentView(selectedItemMenuView);

		Button replyBtn = (Button) selectedItemMenuView.findViewById(R.id.MENU_REPLY);
		replyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Message message = handler.obtainMessage();
				message.what = 1000;
				message.arg1 = position;
				message.sendToTarget();

				dialog.dismiss();
			}
		});

		Button replyAuthorBtn = (Button) selectedItemMenuView.findViewById(R.id.MENU_THIS_AUTHOR);
		replyAuthorBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message message = handler.obtainMessage();
				message.what = 1003;
				message.arg1 = position;
				message.sendToTarget();

				dialog.dismiss();
			}
		});

		Button favoritesBtn = (Button) selectedItemMenuView.findViewById(R.id.MENU_FAVORITY);
		favoritesBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message message = handler.obtainMessage();
				message.what = 1005;
				message.arg1 = position;
				message.sendToTarget();

				dialog.dismiss();
			}
		});

		Button copyBtn = (Button) selectedItemMenuView.findViewById(R.id.MENU_COPY);
		copyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message message = handler.obtainMessage();
				message.what = 1002;
				message.arg1 = position;
				message.sendToTarget();

				dialog.dismiss();
			}
		});

		Button browserBtn = (Button) selectedItemMenuView.findViewById(R.id.MENU_BROWSER);
		browserBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message message = handler.obtainMessage();
				message.what = 1001;
				message.arg1 = position;
				message.sendToTarget();

				dialog.dismiss();

			}
		});

		Button copyUrlBtn = (Button) selectedItemMenuView.findViewById(R.id.MENU_COPY_LINK);
		copyUrlBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message message = handler.obtainMessage();
				message.what = 1004;
				message.arg1 = position;
				message.sendToTarget();

				dialog.dismiss();

			}
		});

		dialog.show();

		Display display = activity.getWindowManager().getDefaultDisplay();

		WindowManager.LayoutParams dialogWindowAttr = dialog.getWindow().getAttributes();
		// Half the display height and eight ninths of its width.
		dialogWindowAttr.height = display.getHeight() / 2;
		dialogWindowAttr.width = display.getWidth() / 9 * 8;

		dialog.getWindow().setAttributes(dialogWindowAttr);
	}
}
