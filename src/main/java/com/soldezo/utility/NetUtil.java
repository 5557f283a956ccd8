/*
 * Downloads a URL's body as text and tracks connectivity as a broadcast receiver. fetchText builds
 * a new HTTP client on each call and returns the body only for status 200. It gives null for any
 * other status and for any thrown exception or error. onReceive recomputes the static networkState
 * from the mobile and wifi states whenever a broadcast arrives.
 */
package com.soldezo.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetUtil extends BroadcastReceiver {
  /**
   * 0 means neither network is up, 1 means wifi and 2 means mobile. The value is 0 until the first
   * broadcast arrives.
   */
  private static int networkState;

  static {
  	networkState = 0;
  }

  public NetUtil() {}

  public static String fetchText(String url) {
  	String data = null;
  	HttpGet getRequest = null;
  	HttpClient client = null;
  	try {
  		HttpParams httpParameters = new BasicHttpParams();
  		// Sets a 60 s connect timeout and a 60 s socket read timeout, and follows redirects.
  		HttpConnectionParams.setConnectionTimeout(httpParameters, 60000); 
  		HttpConnectionParams.setSoTimeout(httpParameters, 60000);
  		HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
  		HttpClientParams.setRedirecting(httpParameters, true);
  		client = new DefaultHttpClient(httpParameters);	
  		getRequest = new HttpGet(url); 
  		HttpResponse getResponse = client.execute(getRequest);
  		final int statusCode = getResponse.getStatusLine().getStatusCode();
  		// Any status other than 200, including other 2xx codes such as 204, aborts the request and
  		// returns null.
  		if (statusCode != HttpStatus.SC_OK) { 
  			getRequest.abort();
  			client.getConnectionManager().shutdown();
  			return null;
  		}
  		final HttpEntity getResponseEntity = getResponse.getEntity();
			InputStream inputStream = null;
  		inputStream = getResponseEntity.getContent();
			ByteArrayOutputStream content = new ByteArrayOutputStream();  
			byte[] sBuffer = new byte[1024];
			int read;
			// Copies the body in 1 KB chunks until read returns -1 at the end of the stream.
			while ((read = inputStream.read(sBuffer)) != -1) {  
				content.write(sBuffer, 0, read);
			}
			inputStream.close();
			// Decodes the bytes with the platform default charset, whatever encoding the response
			// declares.
			data = new String(content.toByteArray());
  	} catch (ConnectTimeoutException e) {
  		
  	} catch (ClientProtocolException e) {			
  		
  	} catch (IOException e) {
  		
		} catch (Exception e) {
			
		} catch (Throwable e) {
			
		} finally {
			// Runs on every path out of the try, releasing the client's connections.
			client.getConnectionManager().shutdown();
		}
  	// Stays null when any exception or error was caught, since all of them are swallowed. Callers
  	// therefore cannot tell a network failure from a non-200 status.
  	return data;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    ConnectivityManager connectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A device without a mobile radio (or wifi) has no info for it: its state stays null.
    NetworkInfo mobileInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    NetworkInfo wifiInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
    NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
    // Mobile is checked first, so the state is 2 when both networks are up. Connecting counts the
    // same as connected, and a null state fails both tests.
    if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
      networkState = 2;
    } else {
    	if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
        networkState = 1;
      } else {
      	networkState = 0;
      }
    }
  }
}
