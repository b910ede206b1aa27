/*
 * Sends HTTP requests with the Apache client and reads the replies as text or JSON, with two
 * helpers that check network availability and open a URI in another app. Each request builds its
 * own DefaultHttpClient with a 12-second connect timeout and a 10-second read timeout, sends to
 * domain + cmd, and shuts the client down when done. POST bodies hold the map's entries
 * form-encoded in UTF-8, while GET appends them to the URL. Request failures are printed and come
 * back as null rather than being thrown.
 */
package com.dalravel.tv.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import com.dalravel.tv.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZDHttpClient {
	
	/**
	 * Maximum wait, in milliseconds, for data once connected.
	 */
	private static final int SOCKET_TIMEOUT = 10000; // 10秒超时
	/**
	 * Maximum wait, in milliseconds, to establish the connection.
	 */
	private static final int CONNECTION_TIMEOUT = 12000; // 12秒超时
	private static final boolean useTimeOut = true;
	
	/**
	 * Returns null when the request fails or the body is not a JSON object; a body such as "[1,2]"
	 * throws JSONException here and also yields null.
	 */
	public JSONObject httpPostJson(String domain,String cmd, Map<String, String> values) {
		String body = httpPostString( domain,cmd,values);
		if (body != null) {
			try {
				return new JSONObject(body);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Array counterpart of httpPostJson: an object body such as "{}" fails to parse and gives
	 * null.
	 */
	public JSONArray httpPostJsonArray(String domain,String cmd, Map<String, String> values){
		String body = httpPostString( domain, cmd, values);
		if (body != null) {
			try {
				return new JSONArray(body);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public String httpPostString(String domain, String cmd, Map<String, String> values) {
		String responseData = null;
		HttpParams httpParameters = new BasicHttpParams();  
		HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);// 12秒超时
		HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);//10秒超时
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		// domain and cmd are joined with no separator, so one of them must supply the slash
		// between them.
		HttpPost httpPost = new HttpPost(domain + cmd);
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		// A null map sends an empty form body.
		if (values != null) {
			Set<String> keys = values.keySet();
			Iterator<String> i = keys.iterator();
			while (i.hasNext()) {
				String key = i.next();
				pairs.add(new BasicNameValuePair(key, values.get(key)));
			}
		}

		try {
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs,
					"UTF-8");

			httpPost.setEntity(p_entity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// The body is read whatever the HTTP status, so an error page comes back as if it were
			// data.
			responseData = EntityUtils.toString(httpResponse.getEntity());
			
			// Every command and its full reply are written to standard output.
			System.out.println("cmd=" + cmd);
			System.out.println("responseData=" + responseData);
		} catch (Exception e) {
			e.printStackTrace();
			// Releases the request after a failure; responseData stays null.
			httpPost.abort();
		} finally {
			// Runs after success and failure alike, closing the connections so no client outlives
			// the call.
			httpClient.getConnectionManager().shutdown();
		}

		return responseData;
	}

	/**
	 * Fire-and-forget POST: the same request as httpPostString, but the reply is never read and
	 * failures are only printed.
	 */
	public void httpPost(String domain, String cmd, Map<String, String> values) {
		HttpParams httpParameters = new BasicHttpParams();  
		HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);// 12秒超时
		HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);//10秒超时
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost(domain + cmd);
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		if (values != null) {
			Set<String> keys = values.keySet();
			Iterator<String> i = keys.iterator();
			while (i.hasNext()) {
				String key = i.next();
				pairs.add(new BasicNameValuePair(key, values.get(key)));
			}
		}

		try {
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs,
					"UTF-8");

			httpPost.setEntity(p_entity);
			httpClient.execute(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
			httpPost.abort();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	public String httpGetString(String domain, String cmd,
			Map<String, String> values) {
		String responseData = null;
		HttpParams httpParameters = new BasicHttpParams();  
		HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
		StringBuffer url = new StringBuffer(400);
		url.append(domain);
		url.append(cmd);
		// Keys and values are appended without URL encoding, so they must already be safe in a
		// query string.
		if (values != null) {
			// The map {a=1, b=2} builds "?a=1&b=2&", which is cut to "?a=1&b=2"; pair order
			// follows the map's iteration order.
			StringBuffer stb = new StringBuffer();
			stb.append("?");
			Set<String> keys = values.keySet();
			Iterator<String> i = keys.iterator();
			while (i.hasNext()) {
				String key = i.next();
				stb.append(key);
				stb.append("=");
				stb.append(values.get(key));
				stb.append("&");
			}

			// drop the trailing "&" (or the lone "?" when there are no values)
			url.append(stb.substring(0, stb.length() - 1));
		}

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpGet httpGet = new HttpGet(url.toString());
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			responseData = EntityUtils.toString(httpResponse.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
			httpGet.abort();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return responseData;
	} 

	/**
	 * 网络连接情况
	 * 
	 * @param ctx
	 * @return 0 if a network is available, -1 otherwise
	 */
	public static int checkNetwork(Context ctx) {
		// Returns -1 when there is no active network or the network reports itself unavailable,
		// and 0 otherwise.
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network == null || !network.isAvailable() ) {
			return -1;
		} else
			return 0;
	}
	
	public static void callActionView(Context ctx, String path) {
		// Any failure, such as no app being able to handle the URI, is caught and shown as a short
		// error toast.
		try {
			Uri uri = Uri.parse(path);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
			ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(ctx, ctx.getString(R.string.msg_error_title), Toast.LENGTH_SHORT).show();
		}
	}
}
