/*
 * Base for sites with a two-step sign-up: a GET to a pre-check page, then a form POST, both run on
 * a new thread so callers return at once. Subclasses supply each URL, the form entity and the
 * parsers. The response body is decoded with getPageCoding into the shared pageSource field before
 * the matching parser is called, so parsers read pageSource rather than receiving the body. A
 * phone number can be set directly or falls back to the selected list record.
 */
package com.xm.gorilla.site;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.base.ListController;
import com.xm.gorilla.callback.Callbacks.LoadCallback;
import com.xm.gorilla.callback.Callbacks.SimpleCallback;
import com.xm.gorilla.callback.LoaderListener;
import com.xm.gorilla.ui.WorkContentActivity;
import com.xm.gorilla.util.Logger;
import me.gorilla.model.BookRecord;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.client.entity.UrlEncodedFormEntity;

public abstract class RegisterSite extends ListController {

	/**
	 * Once set, this overrides the record value in getPhoneNumber. Null or empty counts as unset.
	 */
	private String phoneNumber;
	/**
	 * 预判断、注册的地址、表单与解析需要在子类中定义
	 */
	public abstract int getPostTitle();

	public abstract String getRegisterPreURL();

	public abstract void registerPreParser(SimpleCallback simpleCallback);

	public abstract String getRegisterURL();

	public abstract UrlEncodedFormEntity getRegisterFormEntity(Bundle bundle);

	public abstract void registerParser(LoadCallback loadCallback);

	public String getPhoneNumber(){
		if(StringUtils.isEmpty(phoneNumber)){
			// Falls back to paramString1 of the currently selected first-list row. That row must
			// exist, since the result is used without a null check.
			BookRecord workRecord = firstListManager.queryByID(getFirstListSelectID());
			return workRecord.getParamString1();
		}else{
			return phoneNumber;
		}
	}
	
	public void setWorkPhoneNumber(String phoneNumber){
		this.phoneNumber = phoneNumber;
	}
	
	@Override
	public void onFirstListItemClick(Long rowID, Context context) {
		Logger.debug("onFirstListItemClick " + rowID);
		setFirstListSelectID(rowID);
		// The selection is stored before getNewsURL is asked, and the activity opens only when a
		// URL comes back.
		String detailURL = getNewsURL();
		if (detailURL != null) {
			Intent intent = new Intent(Gorilla.getInstance(), WorkContentActivity.class);
			context.startActivity(intent);
		}else{
			Logger.error("error, no url found.");
		}
	}
	
	/**
	 * 【异步子线程】请求预判断的地址，由registerPreParser解析页面并通过callback回调结果，
	 * 请求或解码失败时回调onFailed。
	 * @param callback
	 */
	public void registerPre(final SimpleCallback callback) {
		Logger.debug("registerPre");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String preJudgeURL = getRegisterPreURL();
				loader.get(preJudgeURL, new LoaderListener.HeaderLoaderCallback(){
					@Override
					public void onSuccess(Header[] headers, byte[] responseBody) {
						try {
							pageSource = new String(responseBody ,getPageCoding());
							Logger.debug("pageSource: "+pageSource);
							registerPreParser(callback);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							callback.onFailed();
						}
						
					}
					@Override
					public void onFailed(Header[] headers, byte[] responseBody) {
						callback.onFailed();
					}
				});
			}
		}).start();
	}
	
	/**
	 * 【异步子线程】以子类定义的地址和表单提交注册请求，返回的页面由registerParser解析。
	 */
	public void register(final Bundle bundle, final LoadCallback loadCallback){
		Logger.debug("register");
		new Thread(new Runnable() {
			@Override
			public void run() {
				UrlEncodedFormEntity entity = getRegisterFormEntity(bundle);
				String url = getRegisterURL();
				// Unlike registerPre, this registers the listener on the loader before post is
				// called, so the response reaches registerParser. A network failure goes to
				// onNetWorkFailed.
				loader.setOnLoaderListener(new LoaderListener.HeaderLoaderCallback(){
					@Override
					public void onSuccess(
							Header[] headers, byte[] responseBody) {
						try {
							pageSource = new String(responseBody ,getPageCoding());
							Logger.debug("pageSource: "+pageSource);
							registerParser(loadCallback);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void onFailed(Header[] headers,
							byte[] responseBody) {
						loadCallback.onNetWorkFailed();
					}
				});
				loader.post(Gorilla.getInstance(),url, entity, "application/x-www-form-urlencoded");
			}
		}).start();
	}
}
