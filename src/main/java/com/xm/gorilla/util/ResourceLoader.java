/*
 * Issues HTTP GET and POST requests through one NetworkUtil client and reports results to
 * callbacks. Two listener fields are shared by calls. loaderListener gets numeric codes through
 * onLoader (3 on start, 1 with headers and body on success, 2 on failure, 4 on finish) and page
 * results through notifyResult. responseListener gets headers and raw bytes. The header, cookie,
 * redirect and parameter methods act on the one shared client rather than on a single request.
 * LoadResource picks one of three download styles from a PageUrl's getUrlName value, and getUTF8
 * and getGB turn whole bodies into strings.
 */
package com.xm.gorilla.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.callback.LoaderListener;
import com.xm.gorilla.callback.PageManager.PageUrl;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class ResourceLoader
{
	/**
	 * Created once per loader and used by every request method; clean() removes headers and the
	 * redirect setting that earlier calls put on it.
	 */
	private NetworkUtil httpClient;
	/**
	 * Checked for null in the post and get(url) callbacks, but notifyResult calls it without a
	 * check, so LoadResource needs it set beforehand.
	 */
	public LoaderListener loaderListener;
	/**
	 * Set by the listener constructor, setOnLoaderListener and both listener-taking post
	 * overloads, and left in place afterwards, so later get(url) and post calls report to the same
	 * listener.
	 */
	private LoaderListener.HeaderLoaderCallback responseListener;

	/**
	 * Content-Type values the first download group accepts; BinaryHttpResponseHandler sends a
	 * response with any other type to onFailure. Casing and spacing variants are listed one by
	 * one.
	 */
	private final String[] contentTypes = new String[] {
			"text/html;charset=GBK",
			"text/html; charset=GBK",
			"text/html; charset=GB2312",
			"text/html; charset=utf-8",
			"application/json",
			"text/html; charset=gbk",
			"text/xml",
			"text/html",
			"text/html; charset=gb2312",
			"text/html; charset=UTF-8" };

	public ResourceLoader()
	{
		this.httpClient = new NetworkUtil();
	}

	public ResourceLoader( LoaderListener.HeaderLoaderCallback listener )
	{
		this.httpClient = new NetworkUtil();
		this.responseListener = listener;
	}

	public void addHeader( String key, String value )
	{
		this.httpClient.addHeader( key, value );
	}

	public void removeHeader( String key )
	{
		this.httpClient.removeHeader( key );
	}

	/**
	 * Removes the content-type, accept and both cookie headers and turns redirects off, giving a
	 * base state before an unrelated request.
	 */
	public void clean()
	{
		this.httpClient.removeHeader( "Content-type" );
		this.httpClient.removeHeader( "Accept" );
		this.httpClient.removeHeader( "Cookie" );
		this.httpClient.removeHeader( "Cookie2" );
		this.httpClient.setEnableRedirects( false );
	}

	public void setEnableRedirects( boolean enableRedirects )
	{
		this.httpClient.setEnableRedirects( enableRedirects );
	}

	public void setParameter( String key, Object value )
	{
		this.httpClient.setParameter( key, value );
	}

	/**
	 * The outcome reaches only loaderListener, through notifyResult; the boolean from download is
	 * discarded.
	 */
	public void LoadResource( final PageUrl pageUrl )
	{
		download( pageUrl );
	}

	public void post( final Context context, final String url, final HttpEntity entity, final String contentType, LoaderListener.HeaderLoaderCallback listener )
	{
		// Replaces the shared responseListener, which stays set for later requests.
		this.responseListener = listener;
		post( context, url, entity, contentType );
	}

	public void post( final String url, Map<String, String> params, LoaderListener.HeaderLoaderCallback listener )
	{
		this.responseListener = listener;
		// One form pair per map entry, in the map's iteration order; an empty map posts an empty
		// body. E.g. an entry q=a b is sent as q=a+b.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
		while ( it.hasNext() )
		{
			Map.Entry<String, String> entry = it.next();
			nvps.add( new BasicNameValuePair( entry.getKey(), entry.getValue() ) );
		}
		UrlEncodedFormEntity entity;
		try {
			entity = new UrlEncodedFormEntity( nvps, "UTF-8" );
			// The application instance serves as the request context.
			post( Gorilla.getInstance(), url, entity, "application/x-www-form-urlencoded" );
		} catch ( UnsupportedEncodingException e ) {
			// On an encoding failure only a log line is written and no listener is called.
			Logger.error( "error, " + e.getMessage() );
		}

	}

	public void post( final Context context, final String url, final HttpEntity entity, final String contentType )
	{
		Logger.debug( "post url: " + url );
		Logger.debug( "post contentType: " + contentType );
		// Every request method here calls setHeader on the shared client first, except the
		// user-agent get, which calls setCommonHeader.
		this.httpClient.setHeader();
		this.httpClient.post( context, url, entity, contentType, new AsyncHttpResponseHandler() {

			@Override
			public void onStart()
			{
				super.onStart();
				if ( ResourceLoader.this.loaderListener != null )
				{
					// The handler calls onStart, then onSuccess or onFailure, then onFinish, so a
					// listener sees 3, then 1 or 2, then 4.
					ResourceLoader.this.loaderListener.onLoader( 3, null, null );
				}
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
				if ( ResourceLoader.this.loaderListener != null )
				{
					ResourceLoader.this.loaderListener.onLoader( 4, null, null );
				}
			}

			@Override
			public void onSuccess( int statusCode, Header[] headers, byte[] binaryData )
			{
				super.onSuccess( statusCode, headers, binaryData );
				if ( ResourceLoader.this.loaderListener != null )
				{
					// loaderListener is told first, then responseListener; both get the same
					// headers and body array.
					ResourceLoader.this.loaderListener.onLoader( 1, headers, binaryData );
				}
				if ( ResourceLoader.this.responseListener != null )
				{
					ResourceLoader.this.responseListener.onSuccess( headers, binaryData );
				}
			}

			@Override
			public void onFailure( int statusCode, Header[] headers, byte[] binaryData, Throwable error )
			{
				super.onFailure( statusCode, headers, binaryData, error );
				Logger.error( "post method onFailure:" + error.getMessage() );
				if ( ResourceLoader.this.loaderListener != null )
				{
					// loaderListener gets code 2 with headers and no body, whereas
					// responseListener also gets any error body the server sent.
					ResourceLoader.this.loaderListener.onLoader( 2, headers, null );
				}
				if ( ResourceLoader.this.responseListener != null )
				{
					ResourceLoader.this.responseListener.onFailed( headers, binaryData );
				}

			}
		} );
	}

	public void setCookieStore( PersistentCookieStore myCookieStore )
	{
		this.httpClient.setCookieStore( myCookieStore );
	}

	public void setUserAgent( String userAgent )
	{
		this.httpClient.setUserAgent( userAgent );
	}

	public void get( final String url )
	{
		// Logged at error level; a null url returns before any request, so neither listener hears
		// anything.
		Logger.error( "get url: " + url );
		if ( url == null )
		{
			Logger.error( "error url is null" );
			return;
		}
		this.httpClient.setHeader();
		// Same four callbacks and codes as post, reported to both listener fields; no query
		// parameters are passed.
		this.httpClient.getAbs( url, null, new AsyncHttpResponseHandler() {

			@Override
			public void onStart()
			{
				super.onStart();
				if ( ResourceLoader.this.loaderListener != null )
				{
					ResourceLoader.this.loaderListener.onLoader( 3, null, null );
				}
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
				if ( ResourceLoader.this.loaderListener != null )
				{
					ResourceLoader.this.loaderListener.onLoader( 4, null, null );
				}
			}

			@Override
			public void onSuccess( int statusCode, Header[] headers, byte[] binaryData )
			{
				super.onSuccess( statusCode, headers, binaryData );
				if ( ResourceLoader.this.loaderListener != null )
				{
					ResourceLoader.this.loaderListener.onLoader( 1, headers, binaryData );
				}
				if ( ResourceLoader.this.responseListener != null )
				{
					ResourceLoader.this.responseListener.onSuccess( headers, binaryData );
				}
			}

			@Override
			public void onFailure( int statusCode, Header[] headers, byte[] binaryData, Throwable error )
			{
				super.onFailure( statusCode, headers, binaryData, error );
				Logger.error( "loadBinResource onFailure:" + error.getMessage() );
				if ( ResourceLoader.this.loaderListener != null )
				{
					ResourceLoader.this.loaderListener.onLoader( 2, headers, null );
				}
				if ( ResourceLoader.this.responseListener != null )
				{
					ResourceLoader.this.responseListener.onFailed( headers, binaryData );
				}
			}
		} );
	}

	public void getUTF8( final String url, LoaderListener.StringLoaderCallback listener )
	{
		loadText( url, listener, "UTF-8" );
	}

	public void getGB( String url, final LoaderListener.StringLoaderCallback listener )
	{
		loadText( url, listener, "GB2312" );
	}

	/**
	 * Decodes the whole body with a fixed charset and ignores the Content-Type header; a failed
	 * response with no body calls listener.onFailed with null.
	 */
	private void loadText( final String url, final LoaderListener.StringLoaderCallback listener, final String charset )
	{
		get( url, new LoaderListener.HeaderLoaderCallback() {

			@Override
			public void onSuccess( Header[] headers, byte[] binaryData )
			{
				try
				{
					// A charset Java does not support only prints a stack trace, and the listener
					// then gets no call.
					String response = new String( binaryData, charset );
					listener.onSuccess( response );
				}
				catch ( UnsupportedEncodingException e )
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed( Header[] headers, byte[] binaryData )
			{
				if ( binaryData != null )
				{
					try
					{
						String errorResponse = new String( binaryData, charset );
						listener.onFailed( errorResponse );
					}
					catch ( UnsupportedEncodingException e1 )
					{
						e1.printStackTrace();
					}
				}
				else
				{
					listener.onFailed( null );
				}
			}
		} );
	}

	public void get( final String url, final LoaderListener.HeaderLoaderCallback listener )
	{
		// Unlike get(url), results go only to the listener argument, the two fields are left
		// alone, and no start or finish codes are sent.
		Logger.debug( "get url: " + url );
		if ( url == null )
		{
			Logger.error( "error url is null" );
			return;
		}
		this.httpClient.setHeader();
		this.httpClient.getAbs( url, null, new AsyncHttpResponseHandler() {

			@Override
			public void onStart()
			{
				super.onStart();
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
			}

			@Override
			public void onSuccess( int statusCode, Header[] headers, byte[] binaryData )
			{
				super.onSuccess( statusCode, headers, binaryData );
				if ( listener != null )
				{
					listener.onSuccess( headers, binaryData );
				}
			}

			@Override
			public void onFailure( int statusCode, Header[] headers, byte[] binaryData, Throwable error )
			{
				super.onFailure( statusCode, headers, binaryData, error );
				Logger.error( "loadBinResource onFailure:" + error.getMessage() );
				if ( listener != null )
				{
					listener.onFailed( headers, binaryData );
				}
			}
		} );
	}

	public void get( final String url, final String userAgent, final LoaderListener.HeaderLoaderCallback listener )
	{
		Logger.debug( "get url: " + url );
		// Applied before the null check, so the timeout changes even when the call then returns
		// early.
		this.httpClient.setTimeout( 90000 );
		if ( url == null )
		{
			Logger.error( "error url is null" );
			return;
		}
		// Uses setCommonHeader where the other request methods call setHeader.
		this.httpClient.setCommonHeader();
		String ua = userAgent;
		// A null userAgent falls back to the fixed string below, which is set on the shared
		// client.
		if ( ua == null )
		{
			ua = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0 ChangYou)";
		}
		this.httpClient.setUserAgent( ua );
		this.httpClient.getAbs( url, null, new AsyncHttpResponseHandler() {

			@Override
			public void onStart()
			{
				super.onStart();
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
			}

			@Override
			public void onSuccess( int statusCode, Header[] headers, byte[] binaryData )
			{
				super.onSuccess( statusCode, headers, binaryData );
				if ( listener != null )
				{
					listener.onSuccess( headers, binaryData );
				}
			}

			@Override
			public void onFailure( int statusCode, Header[] headers, byte[] binaryData, Throwable error )
			{
				super.onFailure( statusCode, headers, binaryData, error );
				Logger.error( "loadBinResource onFailure:" + error.getMessage() );
				if ( listener != null )
				{
					listener.onFailed( headers, binaryData );
				}
			}
		} );
	}

	/**
	 * Flags 1 and 2 get a log line; every flag is forwarded unchanged along with the page and
	 * value.
	 */
	private void notifyResult( final PageUrl pageUrl, String value, int flag )
	{
		switch ( flag )
		{
		case 1:
			Logger.debug( "onLoaderResult  HTTP_STATUS_OK" );
			break;
		case 2:
			Logger.debug( "onLoaderResult  HTTP_STATUS_ERROR" );
			break;
		default:
			break;
		}
		this.loaderListener.onLoader( pageUrl, value, flag );
	}

	/**
	 * Only page type 0 returns false; any other type returns true, including unknown ones that
	 * only log and send no request.
	 */
	private boolean download( final PageUrl pageUrl )
	{
		Logger.error( "downloadAlbum url: " + pageUrl.getAbsUrl() );

		int albumPageType = pageUrl.getUrlName();
		if ( albumPageType == 0 )
		{
			Logger.error( "DownLoad wrong, page type is unkown!" );
			return false;
		}

		// Three groups of page types: the first decodes the body to a string, the second takes the
		// handler's text, and the third keeps raw bytes on the PageUrl.
		switch ( albumPageType )
		{
		case 100:
		case 105:
		case 106:
		case 110:
		case 112:
		case 114:
		case 115: {
			this.httpClient.setHeader();
			// The first and third groups send the PageUrl's cookie; the second does not.
			this.httpClient.setCookie( pageUrl.getCookie() );
			this.httpClient.getAbs( pageUrl.getAbsUrl(), null, new BinaryHttpResponseHandler( contentTypes ) {

				@Override
				public void onSuccess( int statusCode, Header[] headers, byte[] binaryData )
				{
					super.onSuccess( statusCode, headers, binaryData );

					// Defaults to GB2312 and switches to UTF-8 when the first Content-Type header's
					// value is text/html with a utf-8 charset, in any case and with or without the
					// space (header names are matched in any case).
					String charsetName = "GB2312";
					for ( Header header : headers )
					{

						Logger.info( header.getName() + " / " + header.getValue() );
						if ( header.getName().equalsIgnoreCase( "Content-Type" ) )
						{
							if ( header.getValue().replace( " ", "" ).equalsIgnoreCase( "text/html;charset=utf-8" ) )
							{
								charsetName = "UTF8";
							}
							break;
						}
					}

					String response = null;
					try
					{
						// E.g. a value of text/html; charset=GBK keeps GB2312, while
						// TEXT/HTML;charset=UTF-8 selects UTF8.
						response = new String( binaryData, charsetName );

					}
					catch ( UnsupportedEncodingException e )
					{
						e.printStackTrace();
						response = new String( binaryData );
						return;
					}

					Logger.debug( "--------------------------------" );
					// On success the decoded string goes out with flag 1; failures send null with
					// flag 2.
					notifyResult( pageUrl, response, 1 );
				}

				@Override
				public void onFailure( int statusCode, Header[] headers, byte[] binaryData, Throwable error )
				{
					super.onFailure( statusCode, headers, binaryData, error );

					Logger.error( "GetBinary in onFailure error:" + error.getMessage() );

					// Headers are checked for null here because a failure can arrive without any
					// response.
					if ( headers != null )
					{
						for ( Header header : headers )
						{
							Logger.error( header.getName() + " / " + header.getValue() );
						}
					}

					notifyResult( pageUrl, null, 2 );
				}
			} );
		}
			break;

		case 101:
		case 102:
		case 103:
		case 107:
		case 111:
			this.httpClient.setHeader();
			// No content-type filter is applied here; a failed request is reported with
			// notifyResult code 2.
			this.httpClient.getAbs( pageUrl.getAbsUrl(), null, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess( String content )
				{
					Logger.debug( "--------------------------------" );
					Logger.debug( "response---->" + content );
					notifyResult( pageUrl, content, 1 );
				}

				@Override
				public void onFailure( int statusCode, Header[] headers, byte[] binaryData, Throwable error )
				{
					super.onFailure( statusCode, headers, binaryData, error );
					notifyResult( pageUrl, null, 2 );
				}
			} );
			break;

		case 113:
		case 116:
		case 117: {
			// Narrower than contentTypes: the lowercase gbk and gb2312 variants are absent, so
			// those responses fail in this group.
			String[] typeArray = new String[] {
					"text/html;charset=GBK",
					"text/html; charset=GBK",
					"text/html; charset=GB2312",
					"text/html; charset=utf-8",
					"application/json",
					"text/xml",
					"text/html",
					"text/html; charset=UTF-8" };
			this.httpClient.setHeader();
			this.httpClient.setCookie( pageUrl.getCookie() );
			this.httpClient.getAbs( pageUrl.getAbsUrl(), null, new BinaryHttpResponseHandler( typeArray ) {

				@Override
				public void onSuccess( int statusCode, Header[] headers, byte[] binaryData )
				{
					super.onSuccess( statusCode, headers, binaryData );
					// The body is stored on the PageUrl and the value passed on is null, so
					// listeners read the bytes from pageUrl.
					pageUrl.setRawData( binaryData );
					Logger.debug( "--------------------------------" );
					notifyResult( pageUrl, null, 1 );
				}

				@Override
				public void onFailure( int statusCode, Header[] headers, byte[] binaryData, Throwable error )
				{
					super.onFailure( statusCode, headers, binaryData, error );
					notifyResult( pageUrl, null, 2 );
				}
			} );
		}
			break;

		default:
			Logger.error( "unknow page type!" );
			break;
		}

		return true;
	}

	public void setLoaderListener( LoaderListener listener )
	{
		Logger.debug( "setLoaderListener ..." );
		this.loaderListener = listener;
	}

	/**
	 * Writes the same field that the listener-taking post overloads replace.
	 */
	public void setOnLoaderListener( LoaderListener.HeaderLoaderCallback listener )
	{
		Logger.debug( "setLoaderListener ..." );
		this.responseListener = listener;
	}

}
