/*
 * Posts URL-encoded form pairs on a background thread and passes the response body, with the
 * caller's web label, to a ResponceInterface on the UI thread. The first constructor targets the
 * WS_HOST resource plus a relative url. The second builds a geocoder URL from resources and an
 * address, and leaves url unset. The result reaching onResponse may be the body, an empty string,
 * null or "timeout".
 */
package com.miribex.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miribex.R;
import com.miribex.interfaces.ResponceInterface;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class CommonTask extends AsyncTask<Void, Void, String> {

	/**
	 * web is never read here; it only goes back through onResponse so the caller can tell which
	 * request answered.
	 */
	String responce,web,url,address,geocoder;
	List<NameValuePair> nameValuePair;
	private ResponceInterface inter;	
	Context context;
	boolean isGoogleApi=false;
	public CommonTask(Context context,String url,List<NameValuePair> nameValuePair,ResponceInterface inter,String web) {
		this.nameValuePair=nameValuePair;
		this.url=url;
		this.context=context;
		this.inter=inter;
		this.web=web;
	}
	/*
	 * constructor for the google geocoder API
	 */
	public CommonTask(Context context,List<NameValuePair> nameValuePair,ResponceInterface inter,String web,boolean isGoogleApi,String address) {
		this.nameValuePair=nameValuePair;
		this.context=context;
		this.inter=inter;
		this.web=web;
		this.isGoogleApi=isGoogleApi;
		this.address=address;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			// isGoogleApi stays false unless the second constructor sets it.
			if(isGoogleApi){
			// The key and address go in the query string, but the request is still a POST with
			// nameValuePair as its body.
			responce=callConnectToServerLog(context.getString(R.string.WS_GEOCODER)+"?key="+context.getString(R.string.key)+"&address="+address,nameValuePair);
			}
			else{
				responce = callConnectToServerLog(context.getResources().getString(R.string.WS_HOST) + url, nameValuePair);
			}
		} catch (SocketTimeoutException sto) {
			sto.printStackTrace();
			return "timeout";
		} catch (Exception e) {
			e.printStackTrace();
			return "timeout";
		}
		return responce;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Runs on the UI thread, so the callback may touch views.
		inter.onResponse(result,web);

	}
	private static String callConnectToServerLog(String url, List<NameValuePair> nameValuePair)
			throws SocketTimeoutException, Exception,InterruptedIOException {
		String str_responce = "";
		// 15000 ms each for connecting and for waiting on data.
		int timeoutConnection = 15000;
		int timeoutSocket = 15000;
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);
		// The cast assumes the default "https" scheme uses SSLSocketFactory, so the verifier set
		// below applies to https URLs.
		SSLSocketFactory sf = (SSLSocketFactory) client.getConnectionManager()
				.getSchemeRegistry().getScheme("https").getSocketFactory();
		sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		try {
			post.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpConnectionParams.setConnectionTimeout(client.getParams(), timeoutConnection);
			HttpConnectionParams.setSoTimeout(client.getParams(), timeoutSocket);
			HttpResponse responce = client.execute(post);
			str_responce = EntityUtils.toString(responce.getEntity());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			str_responce = null;
		}
		return str_responce;
	}
}
