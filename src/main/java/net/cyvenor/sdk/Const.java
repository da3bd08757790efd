package net.cyvenor.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Server addresses and resource ids of the SDK. The server base and the test mode come from the
 * manifest through AppInformation.
 */
public class Const {
	/**
	 * Empty until AppInformation sets it; before that, getUrl("list") yields just "list".
	 */
	private static String serverUrl = "";
	private static boolean testMode = false;
	private static Map<String, Integer> resources = new HashMap<String, Integer>();

	static void setServerUrl(String url) {
		serverUrl = url;
	}

	static void setTestMode(boolean mode) {
		testMode = mode;
	}

	public static boolean isInTestMode() {
		return testMode;
	}

	/** Base address + endpoint name, e.g. "list", "tap", "report". */
	public static String getUrl(String name) {
		// Plain concatenation: the base must already end with whatever separator comes before the
		// endpoint.
		return serverUrl + name;
	}

	public static void setResouce(String name, int value) {
		resources.put(name, value);
	}

	public static void setResouces(Map<String, Integer> map) {
		// Entries with the same name are overwritten; the others stay.
		resources.putAll(map);
	}

	public static int getProperLayoutId(String name) {
		return getProperResourceId(name, "layout");
	}

	public static int getProperStringId(String name) {
		return getProperResourceId(name, "string");
	}

	public static int getProperId(String name) {
		return getProperResourceId(name, "id");
	}

	// A value set through setResouce wins; otherwise the host app's resource of that name.
	private static int getProperResourceId(String name, String type) {
		Integer id = resources.get(name);
		if (id != null) {
			return id.intValue();
		}
		// getIdentifier returns 0 when nothing matches. activeActivity must be set for any name
		// not registered through setResouce.
		return CyvenorFactory.activeActivity.getResources().getIdentifier(name, type,
				CyvenorFactory.activeActivity.getPackageName());
	}
}
