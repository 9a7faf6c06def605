/*
 * Posts a JSON body to a fixed gateway endpoint, the base address plus "abs", with Apache
 * HttpClient. It can send directly or through a proxy host. send picks the target and the optional
 * x-online-host header, and postJson performs one POST with a fresh client. The body is returned
 * only for status 200; network and other failures inside the post come back as null.
 */
package com.fentenix.openid.channel.request;

import android.text.TextUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpRequester {

	private static final String TAG = "HttpRequester";
	
	/**
	 * http post 请求实例
	 */
	private HttpClient httpClient = null;
	/**
	 * Request state lives in these fields and is overwritten by each post, so one instance handles
	 * one post at a time.
	 */
	private HttpPost httpPost = null;
	private HttpResponse httpResponse = null;

	/**
	 * post json 数据
	 * 
	 * @param url
	 *            请求url
	 * @param json
	 *            请求json数据
	 * @param host
	 *            x-online-host 请求头的值
	 * @return 接口返回数据
	 */
	private String postJson(String url, String json, String host) {
		httpPost = new HttpPost(url);
		HttpParams params = new BasicHttpParams();
		params.setParameter("charset", "UTF-8");
		// Connecting and reading each time out after 30,000 ms.
		HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
		HttpConnectionParams.setSoTimeout(params, 30 * 1000);

		httpClient = new DefaultHttpClient(params);
		try {
			if (host != null && host.length() > 0) {
				httpPost.addHeader("x-online-host", host);
			}
			httpPost.addHeader("Content-Type", "application/json");
			httpPost.addHeader("charset", "UTF-8");
			// 设置接口参数
			httpPost.setEntity(new StringEntity(json, "UTF-8"));
			// 发送数据
			httpResponse = httpClient.execute(httpPost);
			// Any status other than 200 falls through to return null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e1) {
			// Every failure is rethrown unchecked; send catches it and returns null.
			throw new RuntimeException(e1);
		} finally {
			// The connection manager is shut down after every post, which is why each call builds
			// a new client.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	public final String send(String url, String json, ProxyInfo proxy)
			throws IOException {

		String hostUrl = "https://gateway.paysdk.example:9999/";// 集成支付服务器网址

		// 比较结果未使用
		url.equalsIgnoreCase("oneclickpay");

		String hostUrlName = "";

		URI hostUri = null;
		try {
			hostUri = new URI(hostUrl);
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
			return null;
		}

		String onlineHost = null;
		// Without a proxy the gateway base is used as is. With one, the request goes over plain
		// http to the proxy's host with the gateway's path, and the gateway's host:port travels in
		// x-online-host. Only the proxy's host is used, not its port.
		if (proxy == null) {
			hostUrlName = hostUri.toString();
		} else {
			// 通过代理地址发送请求
			hostUrlName = "http://" + proxy.getHost() + hostUri.getPath();
			onlineHost = hostUri.getHost() + ":" + hostUri.getPort();
		}
		String target = hostUrlName + "abs";// 拼接url
		// 发送请求到指定的url
		if (target.indexOf("://") == -1) {
			// These checks run outside the try, so a malformed target reaches the caller as
			// IllegalArgumentException, while post failures become null.
			throw new IllegalArgumentException(target
					+ " is not an right http url,no '://'");
		}
		if (!target.startsWith("http")) {
			throw new IllegalArgumentException(target
					+ " is not an right http url,no \"http\"");
		}
		try {
			String resString = postJson(hostUrlName + "abs", json, onlineHost);
			// An empty body counts as failure and gives null.
			if (!TextUtils.isEmpty(resString)) {
				return resString;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}

	public static abstract class ProxyInfo {

		public static ProxyInfo DEFAULT = new DirectProxy();

		/**
		 * @return 代理的ip地址
		 */
		public abstract String getHost();

		/**
		 * @return 代理的端口号
		 */
		public abstract int getPort();

		@Override
		public String toString() {
			return getHost() + ":" + getPort();
		}
	}

	public enum ProxyMode {
		NeverTry, Direct, ViaProxy
	}

}
