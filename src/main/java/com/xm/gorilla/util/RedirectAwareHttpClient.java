/*
 * Puts a redirect handler on the wrapped Apache client. The handler follows 301 and 302 responses
 * only while the given flag is true, follows no other status, and logs each status it sees.
 */
package com.xm.gorilla.util;

import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

public class RedirectAwareHttpClient extends AsyncHttpClient
{
	  /**
	   * Wraps the default redirect handler and adds setting to easily
	   * turn on and off redirects
	   */
	@Override
	  public void setEnableRedirects(final boolean enableRedirects)
	  {
		  // The cast requires getHttpClient to return a DefaultHttpClient; each call installs a
		  // fresh handler holding the new flag.
		  DefaultHttpClient defaultHttpClient = (DefaultHttpClient) this.getHttpClient();
		  defaultHttpClient.setRedirectHandler(new DefaultRedirectHandler()
	    {
	      @Override
	      public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
	        int status = response.getStatusLine().getStatusCode();
	        Logger.debug( "statusCode " + status);
	        return ((status == 301 || status == 302) ? enableRedirects : false);
	      }
	    });
	  }
}
