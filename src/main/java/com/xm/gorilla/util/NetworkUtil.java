/*
 * Extends RedirectAwareHttpClient with small helpers: setters for the Accept, Accept-Language and
 * Cookie headers, a setter for parameters of the underlying HttpClient, a GET wrapper for absolute
 * URLs, and a static lookup of this device's IPv4 address.
 */
package com.xm.gorilla.util;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The HTTP client ResourceLoader uses: a RedirectAwareHttpClient with the header helpers the
 * loader calls before each request.
 */
public class NetworkUtil extends RedirectAwareHttpClient
{
	/**
	 * Accept header for every request; ResourceLoader.clean() removes it again.
	 */
	public void setHeader()
	{
		addHeader( "Accept", "*/*" );
	}

	public void setCommonHeader()
	{
		// setHeader runs first, so this adds both the Accept and the Accept-Language header.
		setHeader();
		addHeader( "Accept-Language", "zh-CN,zh;q=0.9" );
	}

	/**
	 * A null cookie leaves the request without one.
	 */
	public void setCookie( String cookie )
	{
		if ( cookie != null )
		{
			addHeader( "Cookie", cookie );
		}
	}

	public void setParameter( String key, Object value )
	{
		// The value goes into the HttpClient's own parameters, so it applies to later requests
		// made through this client, not only to the next one.
		getHttpClient().getParams().setParameter( key, value );
	}

	/**
	 * GET of an absolute URL.
	 */
	public RequestHandle getAbs( String url, RequestParams params, AsyncHttpResponseHandler responseHandler )
	{
		// Passes the same three arguments straight on to get.
		return get( url, params, responseHandler );
	}

	/**
	 * The first IPv4 address of this device that is not a loopback one, else the loopback address.
	 */
	public static String getLocalIpAddress()
	{
		try
		{
			for ( NetworkInterface ni : Collections.list( NetworkInterface.getNetworkInterfaces() ) )
			{
				for ( InetAddress address : Collections.list( ni.getInetAddresses() ) )
				{
					// Four address bytes mean IPv4; IPv6 addresses have 16 bytes and are passed
					// over, as are loopback ones.
					if ( !address.isLoopbackAddress() && address.getAddress().length == 4 )
					{
						return address.getHostAddress();
					}
				}
			}
		}
		catch ( SocketException e )
		{
			Logger.error( "getLocalIpAddress " + e.getMessage() );
		}
		// Reached when no interface has such an address or the lookup failed, giving the loopback
		// text, such as 127.0.0.1.
		return InetAddress.getLoopbackAddress().getHostAddress();
	}
}
