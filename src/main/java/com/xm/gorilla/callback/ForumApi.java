/*
 * Declares a forum client: thread list ("second list") loading, paging and clicks; search; login,
 * registration and verification codes; new posts and replies; reading history; and local drafts.
 * Network actions report through the Callbacks types, and lists are exposed as Cursors.
 */
package com.xm.gorilla.callback;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

public interface ForumApi {
	void secondListParser();
	void reLoadSecondList(Callbacks.SimpleCallback callback);
	void secondListClear();
	Cursor getSecondListCursor();
	void secondListInit();
	/**
	 * hasMoreSecondList pairs with loadSecondListMore for paging, just as hasSearchListMore pairs
	 * with searchMore.
	 */
	Boolean hasMoreSecondList();
	int getSecondListCount();
	void onSecondListItemLongClick(Cursor cursor, Context context);
	String getSecondListTitle();
	String getSecondListAuthor();
	String getSecondListURL();
	int getPos();
	/**
	 * Account values are written through the update methods and read back through getPassWord,
	 * getAuthor, getToken, getUserName, getUserID and isLogin.
	 */
	void updatePassWord(String passWord);
	void updateAuthor(String uid);
	void searchInit();
	void search(String keyword, Callbacks.SimpleCallback callback);
	Boolean hasSearchListMore();
	void searchMore(Callbacks.SimpleCallback callback);
	Cursor getSearchCursor();
	void onSearchItemClick(Cursor cursor, Context context);
	void searchParser();
	void logout(Callbacks.SimpleCallback callback);
	String getUserName();
	void reLoadFirstList(Context context, String fid);
	Cursor getHistoryCursor();
	String getUserID();
	/**
	 * A reply draft is one string, while a new-post draft keeps subject and message apart, each
	 * with its own save, read and clear.
	 */
	void saveReply2Draft(String replyDraft);
	String getReplyDraft();
	void clearReplyDraft();
	void savePostSubject2Draft(String subject);
	void savePostMessage2Draft(String message);
	String getPostDraftSubject();
	String getPostDraftMessage();
	void clearPostDraftSubject();
	void clearPostDraftMessage();
	/**
	 * getCheckAuthor and setCheckAuthor hold a single on/off flag.
	 */
	Boolean getCheckAuthor();
	void setCheckAuthor(Boolean check);
	String getReplyQuote();
	void loadSecondList(Callbacks.SimpleCallback callback);
	void loadSecondListMore(Callbacks.SimpleCallback callback);
	void onSecondListItemClick(Cursor cursor, Context context);
	void onHistoryListItemClick(Cursor cursor, Context context);
	void updateToken(String token);
	void updateHistory(int threadHistoryID);
	Boolean isValidateColumn(String column);
	void update(Callbacks.SimpleCallback callback);
	Boolean isLogin();
	void updateIsLogin(Boolean isLogin);
	void updateUserName(String userName);
	void updateUserID(String userID);
	String getPassWord();
	String getAuthor();
	String getToken();
	/**
	 * 登录接口
	 * @param userName
	 * @param passWord
	 * @param callback 登录回调
	 */
	void login(String userName, String passWord, Callbacks.RetryLoadCallback callback);
	
	
	
	/**
	 * 
	 * @param subject 新帖的标题
	 * @param message 新帖内容
	 * @param postCallback 回调接口
	 */
	void postNew(String subject, String message, Callbacks.ResultCallback postCallback);
	
	/**
	 * 注册接口
	 * @param parmas 用户注册需要用的参数
	 * @param callback 注册回调
	 */
	void register(Bundle parmas, Callbacks.LoadCallback callback);
	
	
	/**
	 * 回复接口
	 * @param subject 回复的标题
	 * @param message 回复的内容
	 * @param postCallback 回复回调
	 */
	void postReply(String subject, String message, Callbacks.ResultCallback postCallback);

	
	/**
	 * 验证码接口
	 * @param code
	 * @param callback 验证码回调
	 */
	void verifyCode(String code, Callbacks.SimpleCallback callback);
}
