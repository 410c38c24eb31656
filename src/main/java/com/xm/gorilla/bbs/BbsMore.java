/*
 * Builds the forum's modal dialogs and reports what the user enters to the Handler passed to the
 * constructor. The dialogs cover login, registration by form or by phone, replies, new posts, page
 * jumps and two item menus. Every show method inflates a layout into the one shared Dialog, wires
 * its buttons, shows it and sizes its window, so calling any of them replaces whatever the dialog
 * was showing. Results travel as Messages: the what field picks the action (100 to 108 for the
 * forms, the MENU_ ids for the menus), and values ride in a Bundle under "arg1" to "arg3", in
 * arg1, or in obj. Site texts, stored credentials and drafts come from BbsSite.getBbsSite(), or
 * for loginR from the ContentManager picked by setType.
 */
package com.xm.gorilla.bbs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.Toast;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.content.ContentManager;
import com.xm.gorilla.ui.TimeButton;
import com.xm.gorilla.util.LogUtil;

public class BbsMore {

	// menu ids
	public static final int MENU_REPLY = 1000;
    /**
     * These ids, together with MENU_REPLY above, are sent as Message.what by the menu dialogs, so
     * they must not collide with the 100 to 108 codes that the form dialogs send to the same
     * handler.
     */
    public static final int MENU_BROWSER = 1001;
    public static final int MENU_COPY = 1002;
    public static final int MENU_THIS_AUTHOR = 1003;
    public static final int MENU_COPY_LINK = 1004;
    public static final int MENU_FAVORITY = 1005;
    public static final int MENU_REPLY_QUOTE = 1006;
    public static final int MENU_LOCAL_LINKS = 1007;
    public static final int MENU_LOCAL_PLAY = 1008;
    
	/**
	 * The activity supplies the inflater, the display size and the toast context; mHandler
	 * receives every Message these dialogs send.
	 */
	private Activity mActivity;
	private Handler mHandler;
	
	/**
	 * One dialog is reused by every show method: each call swaps in a new content view, and
	 * dismiss() closes whichever view is up.
	 */
	private Dialog mDialog;
	private LayoutInflater mInflater;
	
	/**
	 * Reassigned from BbsSite.getBbsSite() by most show methods, so each dialog reads the site's
	 * current state.
	 */
	private BbsSite bbsSite;
	
	/**
	 * When set, these flags make the login, reply and new-post dialogs prefill fixed sample text
	 * in place of the stored values.
	 */
	private Boolean debug_login = false;
	private Boolean debug_pos = false;
	private Boolean debug_reply = false;
	
	/**
	 * Key handed to Gorilla.getWebSite in loginR; setType must run first for loginR to use
	 * anything but this default.
	 */
	private int mType = 0xFFFFFF;
	/**
	 * Measured once in the constructor, so dialogs sized from these fields keep the size from
	 * construction time. login, loginR, registerPhone, reply(String) and onLinksMenuItemClick
	 * query the display again each time they show.
	 */
	private int screen_width;
	private int screen_height;
	
	/**
	 * Set by loginR from mType each time that dialog opens.
	 */
	private ContentManager mWebSite;

	public BbsMore(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
		// R.style.dialog is applied once here and holds for every layout later set into this
		// dialog.
		mDialog = new Dialog(mActivity ,R.style.dialog);
		mInflater = mActivity.getLayoutInflater();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_width = dm.widthPixels;
		screen_height = dm.heightPixels;
	}
	
	public void setType(int type ){
		mType = type;
	}

	public void dismiss(){ 
		mDialog.dismiss();
	}
	
	/**
	 * 登录选项对话框
	 */
	public void login(){
		LogUtil.debug( "login ");
		final View view = mInflater.inflate(R.layout.amhl_login, null);
		mDialog.setContentView(view);
		bbsSite=BbsSite.getBbsSite();
		String ID=bbsSite.getUserName();
		String password=bbsSite.getPassWord();
		// In debug mode, fixed sample values replace the stored credentials before the fields are
		// filled.
		if(debug_login ){
			password = "PASSWORD";
			ID="demo_user";
		}
		final EditText userNameEt = (EditText)view.findViewById(R.id.amhl_username);
		final EditText passWordEt = (EditText)view.findViewById(R.id.amhl_password);
		userNameEt.setHint(bbsSite.getUserNameHint());
		passWordEt.setHint(bbsSite.getPassWordHint());
		// Only non-empty stored values are filled in, so a null or empty value leaves the hint
		// showing.
		if(ID != null && ID.length() > 0)
			userNameEt.setText(ID);
		if(password != null && password.length() > 0)
			passWordEt.setText(password);
		Button login = (Button)view.findViewById(R.id.amhl_login);
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String usernName = userNameEt.getText().toString();
				String passWord = passWordEt.getText().toString();
				// If either field is empty, the click does nothing and the dialog stays open.
				// Otherwise the dialog closes before message 100 carries the user name in arg1 and
				// the password in arg2.
				if(usernName.length()>0 && passWord.length() > 0){
					mDialog.dismiss();
					LogUtil.debug( "input userName: " + usernName);
					LogUtil.debug( "input passWord: ***");
					
					Bundle data = new Bundle();
					data.putString("arg1", usernName);
					data.putString("arg2", passWord);
					Message message = mHandler.obtainMessage();
					message.what = 100;
					message.setData(data);
					message.sendToTarget();
				}
			}
		});
		passWordEt.setOnKeyListener(new View.OnKeyListener(){  
            @Override  
            public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
            	// Every Enter key event, down and up alike, is consumed just to hide the soft
            	// keyboard; it does not submit. Other keys return false and reach the field as
            	// usual.
            	if(keyCode == KeyEvent.KEYCODE_ENTER){
            		LogUtil.debug( "on enter down");
	                Context context = v.getContext();
	                Gorilla.getInstance();
	                InputMethodManager inputManager =(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
	                if(inputManager.isActive()){
	                	inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
	                }
					result = true;
				}
				return result;  
			}  
		});
		mDialog.show();
		Display display=mActivity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		// Full display width, read when the dialog is shown.
		lp.width = display.getWidth();
		mDialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * 登录选项对话框
	 */
	public void loginR(){
		LogUtil.debug("loginR");
		final View view = mInflater.inflate(R.layout.amhl_login_r, null);
		mDialog.setContentView(view);
		
		// The account comes from the ContentManager picked by mType rather than from BbsSite, and
		// this layout sets no hints.
		mWebSite = Gorilla.getInstance().getWebSite(mType);
				
		String ID=mWebSite.getAccount().getUserName();
		String password=mWebSite.getAccount().getPassWord();
		if(debug_login ){
			password = "PASSWORD";
			ID="demo_user@mail.example";
		}
		final EditText userNameEt = (EditText)view.findViewById(R.id.amhl_username);
		final EditText passWordEt = (EditText)view.findViewById(R.id.amhl_password);
		if(ID != null && ID.length() > 0)
			userNameEt.setText(ID);
		if(password != null && password.length() > 0)
			passWordEt.setText(password);
		Button login = (Button)view.findViewById(R.id.amhl_login);
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String usernName = userNameEt.getText().toString();
				String passWord = passWordEt.getText().toString();
				// Same rule and message as login(): with both fields non-empty, message 100 goes
				// out with user name and password, and the dialog closes.
				if(usernName.length()>0 && passWord.length() > 0){
					mDialog.dismiss();
					LogUtil.debug( "input userName: " + usernName);
					LogUtil.debug( "input passWord: ***");
					
					Bundle data = new Bundle();
					data.putString("arg1", usernName);
					data.putString("arg2", passWord);
					Message message = mHandler.obtainMessage();
					message.what = 100;
					message.setData(data);
					message.sendToTarget();
				}
			}
		});
		Button register = (Button)view.findViewById(R.id.amhl_login_r);
		register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The register button sends bare message 104 with no data and leaves this dialog
				// open.
				mHandler.obtainMessage(104).sendToTarget();
			}
		});
		mDialog.show();
		Display display=mActivity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		// Integer division runs first. A 1080-pixel display gives 1080/3 = 360, times 2 = 720; a
		// 1000-pixel one gives 333*2 = 666.
		lp.width = display.getWidth()/3*2;
		mDialog.getWindow().setAttributes(lp);
	}
	
	public void register(){
		LogUtil.debug("register");
		bbsSite = BbsSite.getBbsSite();
		final View view = mInflater.inflate(R.layout.amhl_register, null);
		mDialog.setContentView(view);
		final EditText userNameEt = (EditText)view.findViewById(R.id.amhl_username);
		final EditText passWordEt = (EditText)view.findViewById(R.id.amhl_password);
		final EditText passWordConfirmEt = (EditText)view.findViewById(R.id.amhl_password_confirm);
		final EditText emailEt = (EditText)view.findViewById(R.id.email);
		userNameEt.setHint(bbsSite.getUserNameHint());
		passWordEt.setHint(bbsSite.getPassWordHint());
		// The confirm field reuses the password hint.
		passWordConfirmEt.setHint(bbsSite.getPassWordHint());
		Button login = (Button)view.findViewById(R.id.amhl_login);
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String usernName = userNameEt.getText().toString();
				String passWord = passWordEt.getText().toString();
				String passWord2 = passWordConfirmEt.getText().toString();
				String email = emailEt.getText().toString();
				// All four fields must be non-empty, or a toast asks for everything. Then the two
				// passwords must match exactly, or a different toast appears. Only then does the
				// dialog close and message 103 carry user name, password and email as arg1 to
				// arg3.
				if(usernName.length()>0 && passWord.length() > 0 && passWord2.length() > 0 && email.length() > 0){
					if(passWord.equals(passWord2)){
						mDialog.dismiss();
						LogUtil.debug( "input userName: " + usernName);
						LogUtil.debug( "input passWord: ***");
						Bundle data = new Bundle();
						data.putString("arg1", usernName);
						data.putString("arg2", passWord);
						data.putString("arg3", email);
						Message message = mHandler.obtainMessage();
						message.what = 103;
						message.setData(data);
						message.sendToTarget();
					}else{
						Toast.makeText(mActivity, R.string.password_different_tip, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(mActivity, R.string.intput_all_content_tip, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Here the window is sized before show(), and only if the dialog already has a window.
		if(mDialog.getWindow() != null){
			WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
			lp.width = screen_width;
			mDialog.getWindow().setAttributes(lp);
		}
		mDialog.show();
	}
	
	public void registerPhone(){
		LogUtil.debug("registerPhone");
		final View view = mInflater.inflate(R.layout.amhl_register_phone, null);
		mDialog.setContentView(view);
		final EditText phoneNumberEt = (EditText)view.findViewById(R.id.more_phone_number);
		final EditText verifyCodeEt = (EditText)view.findViewById(R.id.verify_code_et);
		final EditText passWordEt = (EditText)view.findViewById(R.id.pass_word_et);
		final TimeButton vefityCodeBt = (TimeButton)view.findViewById(R.id.more_verify_code_bt);
		vefityCodeBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phone = phoneNumberEt.getText().toString();
				LogUtil.debug("phone: " + phone);
				// Nothing happens for an empty number, or while the button reports itself as not
				// clickable.
				if((!TextUtils.isEmpty(phone)) && vefityCodeBt.isClickable()){
					// String.matches needs the whole text to match: eleven digits, starting with 1
					// and then 3, 5 or 8. So 13812345678 passes, while 12812345678 or a ten-digit
					// number sends bare message 106. On a pass, the button's start() runs before
					// message 105 carries the number in obj.
					if(phone.matches("[1][358]\\d{9}")){
						vefityCodeBt.start();
						LogUtil.debug("is valid phone number: " + phone);
						Message message = mHandler.obtainMessage(105);
						message.obj = phone;
						message.sendToTarget();
					}else{
						LogUtil.error( "not valid phone number");
						mHandler.obtainMessage(106).sendToTarget();
					}
				}
			}
		});
		Button login = (Button)view.findViewById(R.id.amhl_login);
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String passWord = passWordEt.getText().toString();
				String verifyCode = verifyCodeEt.getText().toString();
				String phone = phoneNumberEt.getText().toString();
				// Uses code 103 like register(), but here arg1 to arg3 hold phone, password and
				// SMS code, so the same keys mean different things. This dialog stays open after a
				// complete submit; an incomplete one shows the toast.
				if(passWord.length() > 0 && verifyCode.length() > 0 && phone.length() > 0){
					LogUtil.debug( "input phone: " + phone);
					LogUtil.debug( "input passWord: ***");
					LogUtil.debug( "input sms: " + verifyCode);
					Bundle data = new Bundle();
					data.putString("arg1", phone);
					data.putString("arg2", passWord);
					data.putString("arg3", verifyCode);
					Message message = mHandler.obtainMessage();
					message.what = 103;
					message.setData(data);
					message.sendToTarget();
				}else{
					Toast.makeText(mActivity, R.string.intput_all_content_tip, Toast.LENGTH_SHORT).show();
				}
			}
		});
		mDialog.show();
		Display display=mActivity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		// 1080/10 = 108, times 9 = 972. The division drops any remainder, so 1085 also gives 972.
		lp.width = display.getWidth()/10*9;
		mDialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * 回复
	 */
	public void reply(){
		// An empty string, not null, goes into arg1, and the message code is 102.
		reply("");
	}
	
	/**
	 * 回复。带原文中的引用
	 */
	public void replyWithQuote(){
		bbsSite = BbsSite.getBbsSite();
		// The quote is read once when the dialog opens and captured for the click handler, so that
		// value is sent even if the site's quote changes while the dialog is up.
		final String quote = bbsSite.getReplyQuote();
		LogUtil.debug( "quote" + quote);
		LogUtil.debug("reply");
		final View view = mInflater.inflate(R.layout.amhl_reply, null);
		mDialog.setContentView(view);
		final EditText replyEt = (EditText)view.findViewById(R.id.amhl_reply);
		replyEt.setHint(bbsSite.getReplyBodyHint());
		String reply = bbsSite.getReplyDraft();
		if(debug_reply){
			reply 		   = "示例测试回复";
		}
		// A saved reply draft, if non-empty, is put back into the field; otherwise the hint shows.
		if(reply != null && reply.length() > 0)
			replyEt.setText(reply);
		Button commit = (Button)view.findViewById(R.id.amhl_reply_commit);
		commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = replyEt.getText().toString();
				// An empty reply is ignored with no toast. Otherwise message 107 carries the quote
				// in arg1 and the text in arg2, where reply(String) uses 102.
				if(content.length() > 0){
					mDialog.dismiss();
					LogUtil.debug( "input content: " + content);
					Bundle data = new Bundle();
					data.putString("arg1", quote);
					data.putString("arg2", content);
					Message message = mHandler.obtainMessage();
					message.what = 107;
					message.setData(data);
					message.sendToTarget();
				}
			}
		});
		mDialog.show();
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		lp.width = screen_width;
		mDialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * Shows the reply box and sends the given quote unchanged in arg1 with code 102; reply()
	 * reaches it with an empty quote.
	 */
	public void reply(final String quote){
		LogUtil.debug("reply");
		LogUtil.debug("quote: " + quote);
		final View view = mInflater.inflate(R.layout.amhl_reply, null);
		mDialog.setContentView(view);
		bbsSite = BbsSite.getBbsSite();
		final EditText replyEt = (EditText)view.findViewById(R.id.amhl_reply);
		replyEt.setHint(bbsSite.getReplyBodyHint());
		String reply = bbsSite.getReplyDraft();
		if(debug_reply){
			reply = "示例测试回复";
		}
		if(reply != null && reply.length() > 0)
			replyEt.setText(reply);
		Button commit = (Button)view.findViewById(R.id.amhl_reply_commit);
		commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = replyEt.getText().toString();
				// Empty text is ignored and the dialog stays open; text alone is enough to send.
				if(content.length() > 0){
					mDialog.dismiss();
					LogUtil.debug( "input content: " + content);
					Bundle data = new Bundle();
					data.putString("arg1", quote);
					data.putString("arg2", content);
					Message message = mHandler.obtainMessage();
					message.what = 102;
					message.setData(data);
					message.sendToTarget();
				}
			}
		});
		mDialog.show();
		Display display=mActivity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		// Full display width, read when the dialog is shown.
		lp.width = display.getWidth();
		mDialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * 发布新帖
	 */
	public void postNew(){
		LogUtil.debug("postNew");
		final View view = mInflater.inflate(R.layout.amhl_post_new, null);
		mDialog.setContentView(view);
		bbsSite = BbsSite.getBbsSite();
		final EditText title = (EditText)view.findViewById(R.id.amhl_post_title);
		final EditText post = (EditText)view.findViewById(R.id.amhl_post_body);
		// The body field reuses the reply hint; the title keeps whatever hint the layout gives it.
		post.setHint(bbsSite.getReplyBodyHint());
		
		String postDraftSubject= bbsSite.getPostDraftSubject();
		String postDraftMessage= bbsSite.getPostDraftMessage();
		if(debug_pos){
			postDraftSubject = "示例测试帖";
			postDraftMessage = "示例测试帖内容";
		}
		// Each draft part is restored only if it is non-empty.
		if(postDraftSubject != null && postDraftSubject.length() > 0)
			title.setText(postDraftSubject);
		if(postDraftMessage != null && postDraftMessage.length() > 0)
			post.setText(postDraftMessage);
		Button commit = (Button)view.findViewById(R.id.amhl_post_commit);
		commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String subject = title.getText().toString();
				String msg = post.getText().toString();
				LogUtil.debug( "input title: " + subject);
				LogUtil.debug( "input body: " + msg);
				// The test reduces to an empty body. A title alone is refused with a toast, while
				// an empty title is allowed.
				if(((subject.length() == 0) && (msg.length() == 0)) || (msg.length() == 0)){
					Toast.makeText(mActivity, R.string.amhl_post_new_no_content, Toast.LENGTH_SHORT).show();
				}else{
					mDialog.dismiss();
					// A missing title is taken from the body: a 25-character body gives its first
					// 20 characters, and an 8-character body is used whole.
					if(subject.length() == 0){
						if(msg.length() > 20)
							subject = msg.substring(0, 20);
						else
							subject = msg;
					}
					// Message 101 carries the subject in arg1 and the body in arg2.
					Bundle data = new Bundle();
					data.putString("arg1", subject);
					data.putString("arg2", msg);
					Message message = mHandler.obtainMessage();
					message.what = 101;
					message.setData(data);
					message.sendToTarget();
				}
			}
		});
		mDialog.show();
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		lp.width = screen_width;
		mDialog.getWindow().setAttributes(lp);
	}
	
	public void jump(){
		final View view = mInflater.inflate(R.layout.amhl_jump, null);
		mDialog.setContentView(view);
		final EditText replyEt = (EditText)view.findViewById(R.id.amhl_jump);
		Button commit = (Button)view.findViewById(R.id.amhl_reply_commit);
		commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String pageStr = replyEt.getText().toString();
				// Integer.valueOf throws on text that is not a decimal integer or is out of int
				// range, such as 99999999999. The click then returns and the dialog stays open.
				if(pageStr.length()>0){
					LogUtil.debug("page: " + pageStr);
					int page;
					try{
						page = Integer.valueOf(pageStr);
					}catch(NumberFormatException e){
						return;
					}
					// Zero and negative pages are ignored too. A valid page closes the dialog and
					// goes out in arg1 of message 108, with no Bundle.
					if(page > 0){
						mDialog.dismiss();
						Message message = mHandler.obtainMessage();
						message.what = 108;

						message.arg1 = page;
						message.sendToTarget();
					}
				}
			}
		});
		mDialog.show();
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		lp.width = screen_width;
		mDialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * Each button here sends its MENU_ id with the position and then closes the dialog. The
	 * position is a long, so it is boxed into obj as a Long, and the handler must read it from
	 * obj, not arg1.
	 */
	public void onMenuItemClick(final long position){
		final View view = mInflater.inflate(R.layout.amhl_selected_item_menu, null);
		mDialog.setContentView(view);
		// This local bbsSite shadows the field, which this method leaves unchanged.
		BbsSite bbsSite = BbsSite.getBbsSite();
		final Button reply_quote = (Button)view.findViewById(R.id.MENU_REPLY_QUOTE);
		reply_quote.setVisibility(View.VISIBLE);
		reply_quote.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message message = mHandler.obtainMessage();
				message.what = MENU_REPLY_QUOTE;
				message.obj = position;
				message.sendToTarget();
				mDialog.dismiss();
			}
		});
		final Button reply = (Button)view.findViewById(R.id.MENU_REPLY);
		reply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message message = mHandler.obtainMessage();
				message.what = MENU_REPLY;
				message.obj = position;
				message.sendToTarget();
				mDialog.dismiss();
			}
		});
		final Button thisAuthor = (Button)view.findViewById(R.id.MENU_THIS_AUTHOR);
		// The label text comes from the site, so each site can word this action its own way.
		thisAuthor.setText(bbsSite.getAuthorStringID());
		thisAuthor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message = mHandler.obtainMessage();
				message.what = MENU_THIS_AUTHOR;
				message.obj = position;
				message.sendToTarget();
				mDialog.dismiss();
			}
		});
		final Button favority = (Button)view.findViewById(R.id.MENU_FAVORITY);
		// Hidden in this menu whatever the layout says.
		favority.setVisibility(View.GONE);
		
		favority.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message message = mHandler.obtainMessage();
				message.what = MENU_FAVORITY;
				message.obj = position;
				message.sendToTarget();
				mDialog.dismiss();
			}
		});
		final Button copy = (Button)view.findViewById(R.id.MENU_COPY);
		copy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message message = mHandler.obtainMessage();
				message.what = MENU_COPY;
				message.obj = position;
				message.sendToTarget();
				mDialog.dismiss();
			}
		});
		final Button links = (Button)view.findViewById(R.id.MENU_LOCAL_LINKS);
		// The links entry shows only when the current site reports local links.
		if(!bbsSite.hasLocalLinks()){
			links.setVisibility(View.GONE);
		}
		links.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message message = mHandler.obtainMessage();
				message.what = MENU_LOCAL_LINKS;
				message.obj = position;
				message.sendToTarget();
				mDialog.dismiss();
			}
		});
		final Button browser = (Button)view.findViewById(R.id.MENU_BROWSER);
		browser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message message = mHandler.obtainMessage();
				message.what = MENU_BROWSER;
				message.obj = position;
				message.sendToTarget();
				mDialog.dismiss();
			}
		});
		final Button copyLink = (Button)view.findViewById(R.id.MENU_COPY_LINK);
		copyLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message message = mHandler.obtainMessage();
				message.what = MENU_COPY_LINK;
				message.obj = position;
				message.sendToTarget();
				mDialog.dismiss();
			}
		});
		mDialog.show();
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		// Two thirds of the stored screen height, by integer division: 1920/3 = 640, times 2 =
		// 1280. Width is the full stored screen width.
		lp.height = screen_height/3*2;
		lp.width = screen_width;
		mDialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * Menu for one of the site's local links. Here position indexes bbsSite.getLocalLinks() and
	 * travels as an int in arg1, with obj left empty.
	 */
	public void onLinksMenuItemClick(final int position){
		LogUtil.debug("onLinksMenuItemClick");
		final View view = mInflater.inflate(R.layout.amhl_links_menu, null);
		mDialog.setContentView(view);
		BbsSite bbsSite = BbsSite.getBbsSite();
		final Button play = (Button)view.findViewById(R.id.MENU_LOCAL_PLAY);
		// The element is cast to LocalLink, so an element of another type makes the cast throw
		// before the dialog shows.
		LocalLink currentLink = (LocalLink) bbsSite.getLocalLinks().get(position);
		// Play is made visible and wired only for audio links; otherwise the button keeps whatever
		// visibility the layout gives it.
		if(currentLink.isAudioType()){
			play.setVisibility(View.VISIBLE);
			play.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message message = mHandler.obtainMessage();
					message.what = MENU_LOCAL_PLAY;
					message.arg1 = position;
					message.sendToTarget();
					mDialog.dismiss();
				}
			});
		}
		final Button browser = (Button)view.findViewById(R.id.MENU_BROWSER);
		browser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message message = mHandler.obtainMessage();
				// MENU_BROWSER and MENU_COPY_LINK are the same codes the item menu sends. The two
				// menus differ only in where the position sits: arg1 here, obj there.
				message.what = MENU_BROWSER;
				message.arg1 = position;
				message.sendToTarget();
				mDialog.dismiss();
			}
		});
		final Button copyLink = (Button)view.findViewById(R.id.MENU_COPY_LINK);
		copyLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message message = mHandler.obtainMessage();
				message.what = MENU_COPY_LINK;
				message.arg1 = position;
				message.sendToTarget();
				mDialog.dismiss();
			}
		});
		mDialog.show();
		
		Display display=mActivity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		// Half the display height at full width: a 1920-pixel-high display gives 960.
		lp.height = display.getHeight()/2;
		lp.width = display.getWidth();
		mDialog.getWindow().setAttributes(lp);
		
	}
}
