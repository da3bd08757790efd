/*
 * Reads the host app's manifest meta-data once, when built from an Activity. The application id
 * and key are kept here, while the server base address and test mode go into Const's static
 * settings. Receiver, end user id, scenario and list type start empty and are set later by
 * callers. AppRequest reads the id, key, end user id, scenario and package name for every request.
 */
package net.cyvenor.sdk;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

/**
 * Settings of the host app (manifest meta-data) and the current reward registration.
 */
public class AppInformation {
	private String applicationId;
	private String applicationKey;
	private String packageName;
	private Receiver receiver = null;
	private String endUserId = null;
	private String scenario = null;
	private int listType = 0;

	public AppInformation(Activity activity) throws NameNotFoundException {
		packageName = activity.getPackageName();
		ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(packageName,
				PackageManager.GET_META_DATA);
		Bundle meta = ai.metaData;
		// aapt stores a numeric value as an Integer, so values are read as objects.
		applicationId = String.valueOf(meta.get("CYVENOR_APPLICATION_ID"));
		// As with the id, a missing key becomes the text "null", since String.valueOf of a null
		// object gives that string.
		applicationKey = String.valueOf(meta.get("CYVENOR_APPLICATION_KEY"));
		Const.setServerUrl(meta.getString("CYVENOR_SERVER_URL"));
		Const.setTestMode(meta.getBoolean("CYVENOR_TEST_MODE", false));
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getApplicationKey() {
		return applicationKey;
	}

	public String getPackageName() {
		return packageName;
	}

	public Receiver getReceiver() {
		return receiver;
	}

	public void setReceiver(Receiver receiver) {
		this.receiver = receiver;
	}

	public String getEndUserId() {
		return endUserId;
	}

	public void setEndUserId(String endUserId) {
		this.endUserId = endUserId;
	}

	public String getScenario() {
		return scenario;
	}

	public void setScenario(String scenario) {
		this.scenario = scenario;
	}

	public int getListType() {
		return listType;
	}

	public void setListType(int listType) {
		this.listType = listType;
	}
}
