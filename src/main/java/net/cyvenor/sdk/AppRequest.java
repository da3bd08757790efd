/*
 * Sends form parameters to the reward server by GET or POST and returns the response body as a
 * UTF-8 string. Before sending, withAppParams copies the caller's list and appends the host app's
 * id, key, end user id, scenario and package name, unless the caller already gave that name. Each
 * call builds and closes its own client, with a single-connection manager that knows only the http
 * scheme.
 */
package net.cyvenor.sdk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HTTP access to the reward server. Every request carries the host app's parameters.
 */
public class AppRequest {
	/**
	 * Used for both the connect and the socket (read) timeout, in milliseconds.
	 */
	private static final int TIMEOUT_MS = 10000;
	private static final String ENCODING = "UTF-8";

	private AppInformation appInformation;

	public AppRequest(AppInformation appInformation) {
		this.appInformation = appInformation;
	}

	public String createGetUrl(String url, List<NameValuePair> params) {
		// Pairs are form-encoded and joined with "&". For example, app_id 5 and scenario "a b"
		// give "?app_id=5&scenario=a+b". "?" is always added, so url should carry no query of its
		// own.
		return url + "?" + URLEncodedUtils.format(withAppParams(params), ENCODING);
	}

	public String get(String url, List<NameValuePair> params) throws IOException {
		return execute(new HttpGet(createGetUrl(url, params)));
	}

	public String post(String url, List<NameValuePair> params) throws IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(withAppParams(params), ENCODING));
		return execute(post);
	}

	private String execute(HttpUriRequest request) throws IOException {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MS)
				.setSocketTimeout(TIMEOUT_MS).build();
		// The server address is plain http. Registering only "http" also keeps httpclient's SSL
		// classes unloaded: the Android runtime has older ones of the same name that clash.
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
		CloseableHttpClient client = HttpClients.custom()
				.setConnectionManager(new BasicHttpClientConnectionManager(registry))
				.setDefaultRequestConfig(config).build();
		try {
			// The body is read fully before close() in finally, since closing the client releases
			// the connection and its stream.
			return EntityUtils.toString(client.execute(request).getEntity(), ENCODING);
		} finally {
			client.close();
		}
	}

	// A parameter the caller already set (e.g. cuid) is kept as it is.
	private List<NameValuePair> withAppParams(List<NameValuePair> params) {
		// Works on a copy, so the caller's list never gets the added pairs.
		List<NameValuePair> list = new ArrayList<NameValuePair>(params);
		addIfAbsent(list, "app_id", appInformation.getApplicationId());
		addIfAbsent(list, "app_key", appInformation.getApplicationKey());
		addIfAbsent(list, "cuid", appInformation.getEndUserId());
		addIfAbsent(list, "scenario", appInformation.getScenario());
		addIfAbsent(list, "pkg", appInformation.getPackageName());
		return list;
	}

	/**
	 * Any pair with the same name blocks the add, whatever its value, so a caller's cuid of null
	 * still keeps the stored end user id out.
	 */
	private static void addIfAbsent(List<NameValuePair> list, String name, String value) {
		for (NameValuePair p : list) {
			if (name.equals(p.getName())) {
				return;
			}
		}
		list.add(new BasicNameValuePair(name, value));
	}
}
