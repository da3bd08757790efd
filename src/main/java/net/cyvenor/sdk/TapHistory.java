/*
 * Records one tapped offer and the outcome of its install report. It converts to and from a JSON
 * object, so TapHistoryNotifier can keep the list in preferences. Status and error code start at 0
 * and empty, and setResult sets them together with reported. setReported alone lets the notifier
 * mark histories to be sent again.
 */
package net.cyvenor.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tapped offer, kept (as JSON) until its install has been reported.
 */
public class TapHistory {
	private String appId;
	private String appName;
	private String packageName;
	private String endUserId;
	private int status = 0;
	private String errorCode = "";
	private boolean reported = false;

	TapHistory(String appId, String appName, String packageName, String endUserId) {
		this.appId = appId;
		this.appName = appName;
		this.packageName = packageName;
		this.endUserId = endUserId;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppName() {
		return appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getEndUserId() {
		return endUserId;
	}

	/** The server's status of the install report (0 before it). */
	public int getStatus() {
		return status;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public boolean isReported() {
		return reported;
	}

	void setResult(int status, String errorCode) {
		this.status = status;
		this.errorCode = errorCode;
		this.reported = true;
	}

	void setReported(boolean reported) {
		this.reported = reported;
	}

	JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("aid", appId);
		json.put("name", appName);
		json.put("package", packageName);
		json.put("cuid", endUserId);
		json.put("status", status);
		json.put("error_code", errorCode);
		json.put("reported", reported);
		return json;
	}

	static TapHistory fromJson(JSONObject json) throws JSONException {
		TapHistory h = new TapHistory(json.getString("aid"), json.optString("name"),
				json.getString("package"), json.optString("cuid", null));
		h.status = json.optInt("status");
		h.errorCode = json.optString("error_code");
		h.reported = json.optBoolean("reported");
		return h;
	}
}
