/*
 * Wraps Apache HttpClient and HttpURLConnection for simple requests. sendJsonCommand posts a
 * string as the form field named json through executePost. It returns the body for status 200 and
 * null for any other status. executePost and executeGet each build a fresh client through
 * createClient, with 2000 ms connect and read timeouts. A timeout therefore surfaces as an
 * exception to the caller, which CommManager maps to RESULT_TIMEOUT. readUrlText instead reads a
 * URL line by line through HttpURLConnection with the given charset.
 */
package com.ralvivan;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.ralvivan.support.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpCommunication {

	public Handler handler;
	
	public static final String ERR_CONNECT_FAIL = "MESSAGE_ERR_WEB_CONNECT_FAIL"; // 连接指定服务器失败
	public static final String ERR_SERVICE = "MESSAGE_ERR_SEVICE_RVE_ERR";// 收到服务端错误信息

	public static String TAG = "HttpCommunication";
	public Context context;

	/**
	 * The operation argument is the full URL. Exceptions from the post are not caught here and
	 * reach the caller.
	 */
	public String sendJsonCommand(String operation, String content) throws Exception {

		HttpResponse httpResponse = executePost(operation, content);
		String result = "";
		if (HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode()) {
			result = null;
			LogUtil.error(TAG + "命令返回代码:" + httpResponse.getStatusLine().getStatusCode() + "命令发送内容" + operation);
		} else {
			Log.e(TAG, "命令已发送成功" + operation);
			// 正常返回
			result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

			Log.v(TAG, result);
		}
		return result;
	}

	/**
	 * The content is URL-encoded as UTF-8 into a single json form field. For example, content
	 * {"a":1} is sent as json=%7B%22a%22%3A1%7D.
	 */
	public static HttpResponse executePost(String operation, String content) throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost(operation);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			NameValuePair nameValuePair = new BasicNameValuePair("json", content);
			nameValuePairs.add(nameValuePair);
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));

		} catch (Exception e) {
			LogUtil.error("HttpCommuication    " + e.getMessage());
		}
		// A new client per request means no connections or cookies are shared between calls.
		return createClient(2000, 2000).execute(httpPost);
	}

	/**
	 * Both values are in milliseconds: the connect timeout and the socket read timeout.
	 */
	public static HttpClient createClient(int ConnTimeout, int SoTimeout) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, ConnTimeout); // 设置连接超时
		HttpConnectionParams.setSoTimeout(params, SoTimeout); // 设置请求超时

		HttpClient client = new DefaultHttpClient(params);
		// Cookies on this client are handled by RFC 2109 rules.
		client.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);
		return client;
	}

	public static HttpResponse executeGet(String operation) throws ClientProtocolException, IOException {
		HttpGet httpGet = new HttpGet(operation);

		return createClient(2000, 2000).execute(httpGet);
	}

	/**
	 * The charset is looked up by name. Each line read gets a newline appended, so "a\r\nb" comes
	 * back as "a\nb\n". The connection uses HttpURLConnection's default timeouts, not the 2000 ms
	 * used above.
	 */
	public static String readUrlText(String URL, String chatSet) throws java.io.IOException {
		URL url = new URL(URL);
		String result = "";
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		String tmpString = null;
		BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), chatSet), 512);
		while ((tmpString = rd.readLine()) != null) {
			result += tmpString + "\n";
		}
		return result;
	}
}
