/*
 * Shows every forum form (login, registration, posting, replying, page jump and the two item
 * menus) in one reused Dialog, and reports each result to the caller's Handler as a Message. Each
 * public method follows the same steps: inflate a layout, swap it in as the dialog's content,
 * prefill fields from the current site, attach button listeners that check the input, then show
 * the dialog and resize its window. A listener sends a numeric what code with either a Bundle of
 * "arg1".."arg3" strings, an obj, or an int arg1. Because there is only one dialog, opening a
 * second form replaces the first form's content.
 */
package com.xm.gorilla.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.bbs.LocalLink;
import com.xm.gorilla.callback.ContentSource;
import com.xm.gorilla.ui.TimeButton;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.PhoneValidator;

import org.apache.commons.lang3.StringUtils;

public class ForumDialog {
	
	/**
	 * The single dialog behind every form; each method replaces its content view, and the
	 * listeners dismiss it by reaching this field.
	 */
	private Dialog dialog;
	private Activity activity;
	/**
	 * Receives every result; messages are obtained from it, so sendToTarget delivers them back to
	 * this handler.
	 */
	private Handler handler;
	private LayoutInflater inflater;
	
	/**
	 * Used only by postJobInfo: these first hold the site's drafts, then the click handler
	 * overwrites them with the typed text.
	 */
	private String postTitle, postBody, postPhone;
	/**
	 * Assigned in setupCategory and kept as a field so the category chooser's callback can relabel
	 * it after a pick.
	 */
	private Button categoryButton;
	/**
	 * Reassigned from BaseSite.getSite() by most forms; setupCategory and the listeners read
	 * whatever value the last form stored here.
	 */
	private BaseSite site;
	/**
	 * Set only by loginR, which looks up the source from webSiteType and reads stored credentials
	 * from its BBS.
	 */
	private ContentSource webSite;
    /**
     * When one of these is true, the matching form is prefilled with fixed values instead of the
     * site's stored drafts or credentials.
     */
    private Boolean useTestAccount = false; // for test
    private Boolean useTestPost = false; // for test
    private Boolean useTestJob = false; // for test
    private Boolean useTestReply = false; // for test
    private Boolean useTestRegister = false; // for test
    
    /**
     * Captured once in the constructor and never refreshed, so forms sized from these use the
     * display size at construction time.
     */
    private int screenWidth, screenHeight;
    /**
     * Key passed to Gorilla.getWebSite in loginR; setType replaces this default.
     */
    private int webSiteType = 16777215;

	/**
	 * Builds the dialog with the R.style.dialog theme and records the display size in pixels,
	 * which later sets the width of several forms.
	 */
	public ForumDialog(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		dialog = new Dialog(this.activity, R.style.dialog);
		inflater = this.activity.getLayoutInflater();
	    DisplayMetrics dm = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    screenWidth = dm.widthPixels;
	    screenHeight = dm.heightPixels;
	}
	
	/**
	 * Only loginR reads this value, so it must be called before loginR to pick a source other than
	 * the default.
	 */
	public void setType(int siteType) {
		this.webSiteType = siteType;
	}
	
	public void dismiss() {
		dialog.dismiss();
	}
	
	/**
	 * Shows the login form for BaseSite.getSite(), prefilled with its stored user name and
	 * password and hinted by its hint strings.
	 */
	public void login() {
		Logger.debug("login ");
		View v = inflater.inflate(R.layout.amhl_login_r, null);
		dialog.setContentView(v);
		site = BaseSite.getSite();
		
		String userName = site.getUserName();
		String passWord = site.getPassWord();
		
		// Test mode overrides the site's stored credentials before the fields are filled.
		if (useTestAccount) { // for test.
			userName = "gorilla";
			passWord = "<test-password>";
		}
		
        final EditText userNameEdit = (EditText) v.findViewById(R.id.amhl_username);
        final EditText passWordEdit = (EditText) v.findViewById(R.id.amhl_password);
        
        userNameEdit.setHint(site.getUserNameHint());
        passWordEdit.setHint(site.getPassWordHint());

		// Only non-empty values are written, so an empty or null stored value leaves the field
		// blank and its hint visible.
		if (userName != null && userName.length() > 0) {
			userNameEdit.setText(userName);
		}
		if (passWord != null && passWord.length() > 0) {
			passWordEdit.setText(passWord);
		}
		
		Button loginButton = (Button) v.findViewById(R.id.amhl_login);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName = userNameEdit.getText().toString();
				String passWord = passWordEdit.getText().toString();
				// Both fields must be non-empty; otherwise the click only logs and the dialog
				// stays open with no message to the user.
				if (userName.length() > 0
						&& passWord.length() > 0) {
					// The dialog is dismissed before the result is posted; the handler gets
					// what=100 with arg1 = user name and arg2 = password.
					dialog.dismiss();
					Logger.debug("input userName: " + userName);
					Bundle bundle = new Bundle();
					bundle.putString("arg1", userName);
					bundle.putString("arg2", passWord);
					Message msg = handler.obtainMessage();
					msg.what = 100;
					msg.setData(bundle);
					msg.sendToTarget();
				} else {
					Logger.debug("input is wrong.");
				}
			}
		});

		// The second button closes the form and sends what=20 with no data.
		Button loginR_Button = (Button) v.findViewById(R.id.amhl_login_r);
		loginR_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				handler.obtainMessage(20).sendToTarget();
			}
		});

		// The Enter key hides the soft keyboard when it is active; returning true consumes every
		// Enter event (both down and up) so it does no default handling in the password field.
		passWordEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					Logger.debug("on enter down");
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Gorilla.getInstance().INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					return true;
				}
				return false;
			}
		});
		// The width is set only after show(), using the full current display width.
		dialog.show();
		Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth();
		dialog.getWindow().setAttributes(p);
	}
	
	/**
	 * Same layout and result code (100) as login, but the credentials come from the ContentSource
	 * picked by webSiteType, and no hints are set.
	 */
	public void loginR()  {
		Logger.debug("loginR");
		View v = inflater.inflate(R.layout.amhl_login_r, null);
		dialog.setContentView(v);
		webSite = Gorilla.getInstance().getWebSite(this.webSiteType);
		String userName = webSite.getBBS().getUserName();
		String passWord = webSite.getBBS().getPassWord();
		
		if (useTestAccount) { // for test.
			userName = "tester@mail.example";
			passWord = "<test-password>";
		}

		final EditText userNameEdit = (EditText) v.findViewById(R.id.amhl_username);
		final EditText passWordEdit = (EditText) v.findViewById(R.id.amhl_password);

		if (userName != null && userName.length() > 0) {
			userNameEdit.setText(userName);
		}
		if (passWord != null && passWord.length() > 0) {
			passWordEdit.setText(passWord);
		}
		Button loginButton = (Button) v.findViewById(R.id.amhl_login);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String userName = userNameEdit.getText().toString();
				String passWord = passWordEdit.getText().toString();
				// Empty input is ignored silently here; no toast or log is shown.
				if (userName.length() > 0
						&& passWord.length() > 0) {
					dialog.dismiss();
					Logger.debug("input userName: " + userName);
					Bundle bundle = new Bundle();
					bundle.putString("arg1", userName);
					bundle.putString("arg2", passWord);
					Message msg = handler.obtainMessage();
					msg.what = 100;
					msg.setData(bundle);
					msg.sendToTarget();
				}
			}
		});

		Button loginR_Button = (Button) v.findViewById(R.id.amhl_login_r);
		loginR_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike login, this button sends what=104 and leaves the dialog open.
				handler.obtainMessage(104).sendToTarget();
			}
		});
		
		dialog.show();
		Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// Integer division runs first, so a 1000 px display gives 1000 / 3 = 333, then 333 * 2 =
		// 666 px.
		p.width = d.getWidth() / 3 * 2;
		dialog.getWindow().setAttributes(p);
	}
	
	/**
	 * Shows the account form with user name, password, confirmation and email, using the current
	 * site's hints.
	 */
	public void register() {
		Logger.debug("register");
		site = BaseSite.getSite();
		View v = inflater.inflate(R.layout.amhl_register, null);
		dialog.setContentView(v);
		
		final EditText userNameEdit = (EditText) v.findViewById(R.id.amhl_username);
		final EditText passWordEdit = (EditText) v.findViewById(R.id.amhl_password);
		final EditText confirmEdit = (EditText) v.findViewById(R.id.amhl_password_confirm);
		final EditText emailEdit = (EditText) v.findViewById(R.id.email);
		
        userNameEdit.setHint(site.getUserNameHint());
        passWordEdit.setHint(site.getPassWordHint());
        confirmEdit.setHint(site.getPassWordHint());


		Button loginButton = (Button) v.findViewById(R.id.amhl_login);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String userName = userNameEdit.getText().toString();
				String passWord = passWordEdit.getText().toString();
				String confirm = confirmEdit.getText().toString();
				String email = emailEdit.getText().toString();
				// Checks run in order: all four fields non-empty, then the password equals its
				// confirmation; each failure shows its own toast and keeps the dialog open.
				if (userName.length() > 0 && passWord.length() > 0 && confirm.length() > 0
						&& email.length() > 0) {
					if (passWord.equals(confirm)) {
						dialog.dismiss();
						Logger.debug("input userName: " + userName);
						Bundle bundle = new Bundle();
						bundle.putString("arg1", userName);
						bundle.putString("arg2", passWord);
						// Sends what=103 with arg1 = user name, arg2 = password, arg3 = email.
						bundle.putString("arg3", email);
						Message msg = handler.obtainMessage();
						msg.what = 103;
						msg.setData(bundle);
						msg.sendToTarget();
					} else { 
						Toast.makeText(activity, R.string.password_different_tip, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, R.string.intput_all_content_tip, Toast.LENGTH_SHORT).show(); 
				}
			}
		});
		
		// Unlike the other forms, the width is applied before show(), guarded against a null
		// window, and taken from the screen width stored by the constructor.
		if (dialog.getWindow() != null) {
			WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); 
			p.width = screenWidth;
			dialog.getWindow().setAttributes(p);
		}
		
		dialog.show();
	}
	
	// need sms verify
	public void registerByPhoneVerify() {
		// Registration by phone with an SMS code: the timer button requests a code, and the login
		// button submits phone, password and code.
		Logger.debug("registerByPhoneVerify");
		View v = inflater.inflate(R.layout.register_phone_verify, null);
		dialog.setContentView(v);
		
		final EditText phoneEdit = (EditText) v.findViewById(R.id.more_phone_number);
		final EditText verifyCodeEdit = (EditText) v.findViewById(R.id.verify_code_et);
		final EditText passWordEdit = (EditText) v.findViewById(R.id.pass_word_et);
		final TimeButton timeButton = (TimeButton) v.findViewById(R.id.more_verify_code_bt);
		timeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneStr = phoneEdit.getText().toString();
				Logger.debug("phone: " + phoneStr);
				if (!TextUtils.isEmpty(phoneStr)) {
					// A click is acted on only when the phone field is non-empty and the timer
					// button is clickable; an empty field is ignored without feedback.
					if (timeButton.isClickable()) {
					    // Accepts exactly 11 digits starting with 1 followed by 3, 5 or 8, for
					    // example 15 and nine more digits; any other length or prefix fails.
					    String regExp = "[1][358]\\d{9}";
					    if (phoneStr.matches(regExp)) { // 满足手机号码规则
					        // Starts the button's countdown, then sends what=105 with the phone
					        // string in obj; a number that does not match sends what=106 with no
					        // data.
					        timeButton.startTimer();
					        Logger.debug("is valid phone number: " + phoneStr);
							Message msg = handler.obtainMessage(105);
							msg.obj = phoneStr;
							msg.sendToTarget();
					    } else {
					    	// show error message
					    	Logger.error("not valid phone number");
					    	handler.obtainMessage(106).sendToTarget();
					    }
					}
				}
			}
		});

		Button loginButton = (Button) v.findViewById(R.id.amhl_login);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String passWord = passWordEdit.getText().toString();
				String verifyCode = verifyCodeEdit.getText().toString();
				String phoneStr = phoneEdit.getText().toString();
				
				// All three fields must be non-empty, or a toast asks for all content.
				if (passWord.length() > 0 && verifyCode.length() > 0
						&& phoneStr.length() > 0) {
					Logger.debug("input phone: " + phoneStr);
					Logger.debug("input sms: " + verifyCode);
					Bundle bundle = new Bundle();
					// Uses what=103 like register(), but arg2 is the password and arg3 is the SMS
					// code rather than an email; unlike register(), the dialog is not dismissed
					// after sending.
					bundle.putString("arg1", phoneStr);
					bundle.putString("arg2", passWord);
					bundle.putString("arg3", verifyCode);
					Message msg = handler.obtainMessage();
					msg.what = 103;
					msg.setData(bundle);
					msg.sendToTarget();
				} else { 
					Toast.makeText(activity, R.string.intput_all_content_tip, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		dialog.show();
		Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// Integer division first: a 1080 px display gives 1080 / 10 = 108, then 108 * 9 = 972 px.
		p.width = d.getWidth() / 10 * 9;
		dialog.getWindow().setAttributes(p);
	}
	
	// non sms verify, need question and answer.
	public void registerByPhone() {
        // init the dialog and add the content.
        Logger.debug("registerByPhone");

        // Registration by phone without SMS; the confirm field answers the prompt set from
        // site.getRegisterConfirm().
        site = BaseSite.getSite();

        View v = inflater.inflate(R.layout.register_phone_question, null);
        dialog.setContentView(v);
        final EditText phoneNumberEdit = (EditText) v.findViewById(R.id.more_phone_number);
        final EditText passwordEdit = (EditText) v.findViewById(R.id.password_et);
        final EditText passwordVerifyEdit = (EditText) v.findViewById(R.id.password_verify_et);
        final EditText confrimEdit = (EditText) v.findViewById(R.id.confirm_et);
        TextView tv = (TextView) v.findViewById(R.id.confirm_tv);
        tv.setText(site.getRegisterConfirm());

        if (useTestRegister) {
            phoneNumberEdit.setText("13000000001");
            passwordEdit.setText("123456");
            passwordVerifyEdit.setText("123456");
        }

        ((Button) v.findViewById(R.id.more_register_bt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneString = phoneNumberEdit.getText().toString();

                // Checks run in order: PhoneValidator, both passwords non-empty, the passwords
                // match, confirm answer non-empty; the first failure shows its toast and returns
                // with the dialog still open.
                if (!PhoneValidator.isValid(phoneString)) {
                    Toast.makeText(activity, R.string.wrong_phone_number_tip, Toast.LENGTH_SHORT).show();
                    return;
                }

                String passwordStr = passwordEdit.getText().toString();
                String passwordVerifyStr = passwordVerifyEdit.getText().toString();

                // StringUtils.isEmpty is true for both null and "", so either password field being
                // blank fails here.
                if (StringUtils.isEmpty(passwordStr) || StringUtils.isEmpty(passwordVerifyStr)) {
                    Toast.makeText(activity, R.string.password_empty_tip, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!passwordStr.equals(passwordVerifyStr)) {
                    Toast.makeText(activity, R.string.password_different_tip, Toast.LENGTH_SHORT).show();
                    return;
                }

                String confirmStr = confrimEdit.getText().toString();

                if (StringUtils.isEmpty(confirmStr)) {
                    Toast.makeText(activity, R.string.more_sum_hint, Toast.LENGTH_SHORT).show();
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("arg1", phoneString);
                bundle.putString("arg2", passwordStr);
                bundle.putString("arg3", confirmStr);
                Message msg = handler.obtainMessage();
                // Sends what=8 with arg1 = phone, arg2 = password, arg3 = confirm answer, and
                // closes the dialog only after the message is sent.
                msg.what = 8;
                msg.setData(bundle);
                msg.sendToTarget();
                dismiss();
            } // end onClick
        });
        dialog.show();
		Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth() / 10 * 9;
		dialog.getWindow().setAttributes(p);
    }
	
	/**
	 * Job post form: title, contact phone and body are prefilled from the site's drafts and sent
	 * with what=15.
	 */
	public void postJobInfo() {
		Logger.debug("postJobInfo");
		View v = inflater.inflate(R.layout.cy_post_job, null);
		dialog.setContentView(v);
		site = BaseSite.getSite();
		
        final EditText titleEdit = (EditText) v.findViewById(R.id.amhl_post_title);
        titleEdit.setHint(site.getPostTitleHint());
        final EditText phoneEdit = (EditText) v.findViewById(R.id.post_job_phone);
		final EditText bodyEdit = (EditText) v.findViewById(R.id.amhl_post_body);
        bodyEdit.setHint(site.getPostBodyHint());
		postTitle = site.getSubjectDraftSub(); 
		postBody = site.getMessageDraft(); 
		postPhone = site.getPhoneDraft(); 
		
		if (useTestJob) {
		    // for test
		    postTitle = "招聘工作标题";
		    postPhone = "13000000002";
		    postBody = "招聘工作内容----测试帖内容内容内容内容内容内容";
		}

		// Empty or null drafts leave the fields blank, so the hints stay visible.
		if (!StringUtils.isEmpty(postTitle)) {
			titleEdit.setText(postTitle);
		}

		if (!StringUtils.isEmpty(postPhone)) {
			phoneEdit.setText(postPhone);
		}
		if (!StringUtils.isEmpty(postBody)) {
		    bodyEdit.setText(postBody);
	    }
		
		Button postCommit = (Button) v.findViewById(R.id.amhl_post_commit);
		postCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postTitle = titleEdit.getText().toString();
				postPhone = phoneEdit.getText().toString();
				postBody = bodyEdit.getText().toString();
				
				Logger.debug("input title: " + postTitle);
				Logger.debug("input phone: " + postPhone);
				Logger.debug("input body: " + postBody);
				
				// The phone is validated before the emptiness check, so a bad phone shows its
				// toast even when the title or body is also blank.
				if (!PhoneValidator.isValid(postPhone)) {
					Toast.makeText(activity, R.string.wrong_phone_number_tip, Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (StringUtils.isEmpty(postTitle)
						|| StringUtils.isEmpty(postBody)) {
					Toast.makeText(activity, R.string.amhl_post_new_no_content, Toast.LENGTH_SHORT).show();
				} else {
					dialog.dismiss();
					Bundle bundle = new Bundle();
					// Order in the bundle: arg1 = title, arg2 = phone, arg3 = body.
					bundle.putString("arg1", postTitle);
					bundle.putString("arg2", postPhone);
					bundle.putString("arg3", postBody);
					Message msg = handler.obtainMessage();
					msg.what = 15;
					msg.setData(bundle);
					msg.sendToTarget();
				}
			}
		});

		dialog.show();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = screenWidth;
		dialog.getWindow().setAttributes(p);
	}
	
	/**
	 * Delegates with an empty quote, so the result's arg1 is "" rather than null.
	 */
	public void reply() {
		reply("");
	}

	/**
	 * The quote is read from the site when the form opens and captured for the click handler; the
	 * result uses what=107, whereas reply(String) uses 102.
	 */
	public void replyWithQuote() {
        site = BaseSite.getSite();
        final String quoteStr = site.getReplyQuote();
		Logger.debug("quote" + quoteStr);
		Logger.debug("reply");
		View v = inflater.inflate(R.layout.amhl_reply, null);
		dialog.setContentView(v);

        final EditText replyEdit = (EditText) v.findViewById(R.id.amhl_reply);
		replyEdit.setHint(site.getReplyBodyHint());

        String replyDraft = site.getReplyDraft();
		if (useTestReply) {
		    replyDraft = "畅游测试回复";
		}
		// A null or empty draft leaves the field blank; test mode replaces the draft with a fixed
		// text first.
		if (replyDraft != null && replyDraft.length() > 0) {
			replyEdit.setText(replyDraft);
		}
		Button replyCommit = (Button) v.findViewById(R.id.amhl_reply_commit);
		replyCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String body = replyEdit.getText().toString();
				// An empty body is ignored silently and the dialog stays open.
				if (body.length() > 0) {
					dialog.dismiss();
					Logger.debug("input content: " + body);
					Bundle bundle = new Bundle();
					bundle.putString("arg1", quoteStr);
					bundle.putString("arg2", body);
					Message msg = handler.obtainMessage();
					msg.what = 107;
					msg.setData(bundle);
					msg.sendToTarget();
				}
			}
		});
		dialog.show();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = screenWidth;
		dialog.getWindow().setAttributes(p);
	}

	/**
	 * The caller supplies the quote; arg1 carries it unchanged, and arg2 carries the typed body.
	 */
	public void reply(final String quoteStr) {
		Logger.debug("reply");
		Logger.debug("quote: " + quoteStr);
		View v = inflater.inflate(R.layout.amhl_reply, null);
		dialog.setContentView(v);
        site = BaseSite.getSite();
        final EditText bodyEdit = (EditText) v.findViewById(R.id.amhl_reply);
        bodyEdit.setHint(site.getReplyBodyHint());
        String body = site.getReplyDraft();

		if (useTestReply) {
		    body = "畅游测试回复";
		}
		if (body != null && body.length() > 0) {
			bodyEdit.setText(body);
		}
		Button replyCommit = (Button) v.findViewById(R.id.amhl_reply_commit);
		replyCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String body = bodyEdit.getText().toString();
				if (body.length() > 0) {
					dialog.dismiss();
					Logger.debug("input content: " + body);
					Bundle bundle = new Bundle();
					bundle.putString("arg1", quoteStr);
					bundle.putString("arg2", body);
					Message msg = handler.obtainMessage();
					msg.what = 102;
					msg.setData(bundle);
					msg.sendToTarget();
				}
			}
		});
		dialog.show();
		Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// Full display width read when the dialog is shown, not the width stored by the
		// constructor.
		p.width = d.getWidth();
		dialog.getWindow().setAttributes(p);
	}

	/**
	 * New post form with title and body drafts and an optional category button; the result is sent
	 * with what=101.
	 */
	public void postNew() {
		Logger.debug("postNew");
		View v = inflater.inflate(R.layout.amhl_post_new, null);
		dialog.setContentView(v);
        site = BaseSite.getSite();
        final EditText titleEdit = (EditText) v.findViewById(R.id.amhl_post_title);
        final EditText bodyEdit = (EditText) v.findViewById(R.id.amhl_post_body);
        // The body hint comes from getReplyBodyHint, and the title field gets no hint.
        bodyEdit.setHint(site.getReplyBodyHint());
		String draftSub = site.getSubjectDraftSub(); 
		String draftMessage = site.getMessageDraft(); 
		
		if (useTestPost) {
		    draftSub = "畅游测试帖测试测试";
		    draftMessage = "畅游测试帖内容内容内容内容内容内容";
		}
		if (draftSub != null && draftSub.length() > 0) {
			titleEdit.setText(draftSub);
		}
		if (draftMessage != null && draftMessage.length() > 0) {
			bodyEdit.setText(draftMessage);
		}
		Button postCommit = (Button) v.findViewById(R.id.amhl_post_commit);
		postCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String title = titleEdit.getText().toString();
				String body = bodyEdit.getText().toString();
				
				Logger.debug("input title: " + title);
				Logger.debug("input body: " + body);
				
				// The first clause is contained in the second, so only an empty body blocks
				// posting; an empty title is allowed.
				if ((title.length() == 0 && body.length() == 0)
						|| body.length() == 0) {
					Toast.makeText(activity, R.string.amhl_post_new_no_content, Toast.LENGTH_SHORT).show();
				} else {
					dialog.dismiss();
					// An empty title is derived from the body: a 25-char body gives its first 20
					// chars (indices 0..19), and a 12-char body is used whole.
					if (title.length() == 0) {
						if (body.length() > 20) {
							title = body.substring(0, 20);
						} else {
							title = body;
						}
					}
					Bundle bundle = new Bundle();
					bundle.putString("arg1", title);
					bundle.putString("arg2", body);
					Message msg = handler.obtainMessage();
					msg.what = 101;
					msg.setData(bundle);
					msg.sendToTarget();
				}
			}
		});

		// Must run after the site field is assigned above, because setupCategory reads it.
		setupCategory(v);

		dialog.show();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = screenWidth;
		dialog.getWindow().setAttributes(p);
	}

	/**
	 * Reads the site field, so callers must have assigned it first; with no categories the button
	 * is hidden and gets no listener.
	 */
	private void setupCategory(View v) {
		categoryButton = (Button) v.findViewById(R.id.categoryBt);
	
		if (!site.hasPostCategory()) { // hide category button.
			categoryButton.setVisibility(View.GONE);
			Logger.debug("has no category.");
			return;
		}
	
		int index = site.getSelectedPostCategory();
		Logger.debug("selected " + index);
		// The label is the category at the stored selected index, so that index must fall within
		// getPostCategory().
		categoryButton.setText(site.getPostCategory()[index]);
		categoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(v
						.getContext());
				builder.setItems(site.getPostCategory(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int i) {
	                      Logger.debug("i: " + i);
	                      // Choosing the category that is already selected changes nothing; any
	                      // other choice updates the label and tells the site the new index.
	                      if (i != site.getSelectedPostCategory()) {
                              categoryButton.setText(site.getPostCategory()[i]);
                              site.updateSelectedPostCategory(i);
	                      }
					}
				});
				builder.show();
			}
		});
	}
	
	/**
	 * Page jump form; a valid page number is sent as what=108 with the page in arg1.
	 */
	public void jump()  {
		View v = inflater.inflate(R.layout.amhl_jump, null);
		dialog.setContentView(v);
		final EditText pageEdit = (EditText)v.findViewById(R.id.amhl_jump);
		Button replyCommit = (Button) v.findViewById(R.id.amhl_reply_commit);
		replyCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String p = pageEdit.getText().toString();
                if (p.length() > 0) {
                    Logger.debug("page: " + p);
                    int page;
                    // Text that is not an integer, or is too large for an int, throws
                    // NumberFormatException; the click then returns silently with the dialog open.
                    try {
                        page = Integer.valueOf(p);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // Zero or negative numbers such as "-3" parse but are ignored, leaving the
                    // dialog open.
                    if (page > 0) {
                        dialog.dismiss();
                        Message msg = handler.obtainMessage();
                        msg.what = 108;
                        msg.arg1 = page;
                        msg.sendToTarget();
                    } 
                }
			}
		});
		dialog.show();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = screenWidth;
		dialog.getWindow().setAttributes(p);
	}
	
	/**
	 * Context menu for one post. Every button sends its own what code with mainId, boxed as a
	 * Long, in obj, then dismisses the dialog.
	 */
	public void onMenuItemClick(final long mainId) {
		View v = inflater.inflate(R.layout.amhl_selected_item_menu, null);
		dialog.setContentView(v);
        // The cast requires the current site to be a BbsSite; any other BaseSite throws
        // ClassCastException here.
        BbsSite site = (BbsSite)BaseSite.getSite();
        Button replyQuote = (Button)v.findViewById(R.id.MENU_REPLY_QUOTE);
        replyQuote.setVisibility(View.VISIBLE);
		replyQuote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage();
				// what=1006 quote reply, 1000 reply, 1003 author action, 1005 favorite, 1002 copy,
				// 1007 local links, 1001 browser, 1004 copy link.
				msg.what = 1006;
				msg.obj = mainId;
				msg.sendToTarget();
                dialog.dismiss();
			}
		});
		Button replyButton = (Button) v.findViewById(R.id.MENU_REPLY);
		replyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage();
				msg.what = 1000;
				msg.obj = mainId;
				msg.sendToTarget();
				dialog.dismiss();
			}
		});

		Button copyContentButton = (Button) v.findViewById(R.id.MENU_THIS_AUTHOR);
		copyContentButton.setText(site.getAuthorStringID());
		copyContentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage();
				msg.what = 1003;
				msg.obj = mainId;
				msg.sendToTarget();
				dialog.dismiss();
			}
		});
		
		Button favorityButton = (Button) v.findViewById(R.id.MENU_FAVORITY);
        // The favorite button is hidden but still gets its listener below.
        favorityButton.setVisibility(View.GONE);
		favorityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage();
				msg.what = 1005;
				msg.obj = mainId;
				msg.sendToTarget();
				dialog.dismiss();
			}
		});
		
		Button copyButton = (Button) v.findViewById(R.id.MENU_COPY);
		copyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage();
				msg.what = 1002;
				msg.obj = mainId;
				msg.sendToTarget();
				dialog.dismiss();
			}
		});
		
		// menu local links.
		Button linksButton = (Button)v.findViewById(R.id.MENU_LOCAL_LINKS);
		// The local links entry is hidden only when the site has no links; its listener is
		// attached either way.
		if (!site.hasLocalLinks()) {
		    linksButton.setVisibility(View.GONE);
		}
		linksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = handler.obtainMessage();
                msg.what = 1007;
                msg.obj = mainId;
                msg.sendToTarget();
                dialog.dismiss();
            }
        });
		
		Button browserButton = (Button) v.findViewById(R.id.MENU_BROWSER);
		browserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage();
				msg.what = 1001;
				msg.obj = mainId;
				msg.sendToTarget();
				dialog.dismiss();
			}
		});
		
		Button copyLinkButton = (Button) v.findViewById(R.id.MENU_COPY_LINK);
		copyLinkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage();
				msg.what = 1004;
				msg.obj = mainId;
				msg.sendToTarget();
				dialog.dismiss();
			}
		});
		
		dialog.show();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// Height is two thirds of the stored screen height with integer division first: 1920 / 3 =
		// 640, then 640 * 2 = 1280 px.
		p.height = screenHeight / 3 * 2; 
		p.width = screenWidth;
		dialog.getWindow().setAttributes(p);
	}

    /**
     * Menu for one entry of the site's local links; item indexes site.getLocalLinks(), and an
     * index outside that list throws in List.get.
     */
    public void onLinksMenuItemClick(final int item) {
        Logger.debug("onLinksMenuItemClick");
        View v = inflater.inflate(R.layout.amhl_links_menu, null);
        dialog.setContentView(v);
        BbsSite site = (BbsSite)BaseSite.getSite();
        Button playButton = (Button)v.findViewById(R.id.MENU_LOCAL_PLAY);
        LocalLink link = site.getLocalLinks().get(item);
        // Play is shown only for audio links. It sends what=1008, the browser button 1001.
        if (link.isAudioType()) {
            playButton.setVisibility(View.VISIBLE);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1008;
                    msg.arg1 = item;
                    msg.sendToTarget();
                    dialog.dismiss();
                }
            });
        }
        // Reuses what codes 1001 and 1004 from onMenuItemClick, but sends the link index in arg1
        // rather than a post id in obj.
        Button browserButton = (Button) v.findViewById(R.id.MENU_BROWSER);
        browserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = handler.obtainMessage();
                msg.what = 1001;
                msg.arg1 = item;
                msg.sendToTarget();
                dialog.dismiss();
            }
        });

        Button copyLinkButton = (Button) v.findViewById(R.id.MENU_COPY_LINK);
        copyLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = handler.obtainMessage();
                msg.what = 1004;
                msg.arg1 = item;
                msg.sendToTarget();
                dialog.dismiss();
            }
        });

        dialog.show();
        Display d = activity.getWindowManager().getDefaultDisplay(); 
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // Half the current display height and its full width, read when the menu is shown.
        p.height = d.getHeight() / 2; 
        p.width = d.getWidth();
        dialog.getWindow().setAttributes(p);
    }
}
