package net.cyvenor.sdk;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One tracking event (type + parameters), sent to the server when run.
 */
public class TrackingInfo implements Runnable {
	private AppInformation appInformation;
	private int type;
	private List<NameValuePair> params = new ArrayList<NameValuePair>();

	public TrackingInfo(AppInformation appInformation) {
		this.appInformation = appInformation;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	@Override
	public void run() {
		// A copy, so running twice does not add "type" twice. Duplicate names from addParam are
		// all sent.
		List<NameValuePair> list = new ArrayList<NameValuePair>(params);
		list.add(new BasicNameValuePair("type", String.valueOf(type)));
		try {
			// AppRequest adds the app parameters unless addParam already set one of the same name.
			new AppRequest(appInformation).post(Const.getUrl("tracking"), list);
		} catch (Exception e) {
			// Tracking is best effort: a failure is only logged.
			MLog.d("tracking " + type + " failed: " + e);
		}
	}
}
