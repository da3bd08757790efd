/*
 * Holds one offer's fields as filled by setters from the server's list or detail answer. It is
 * Serializable so it can travel in an intent extra, which is how AppDetailActivity receives it.
 * setRowViewData writes the name, points, summary and outcome condition into a row's text views,
 * looking each view up by resource name through Const.
 */
package net.cyvenor.sdk;

import android.view.View;
import android.widget.TextView;

import java.io.Serializable;

/**
 * One offer, from the list rows or the detail answer of the server.
 */
public class DaoApp implements Serializable {
	/**
	 * A fixed id ties the serialized form to this number instead of a hash computed from the
	 * class's members.
	 */
	private static final long serialVersionUID = 1L;

	private String appId;
	private int appNo;
	private String campaignId;
	private String appName;
	private String price;
	private String img;
	private String icon;
	private String summary;
	private String outcomeCondition;
	private String intro;
	private String socialMsg;
	private String limitTime;
	private String remainSec;
	private String catchCopy;
	private String packageName;
	/**
	 * An int that stays 0 when never set; it is shown as "0", not blank.
	 */
	private int point;
	/**
	 * Opened by the detail screen's button, which is enabled only when this is non-null.
	 */
	private String androidUrl;
	private String appVersion;
	private int displayOrder;
	private String iphoneUrl;
	private String rewardCurrency;
	private String rewardNotify;
	private int rewardPoint;
	private int rewardRate;
	private String rewardSkin;
	private int dlcount;
	// 1 = Android app
	private int appType = 1;
	private int sdkFlag;
	private int maxcount;
	/**
	 * Opened when the offer is chosen on the wall, where tapAndOpen gets useDlurl true.
	 */
	private String dlurl;

	/** Fills a cyvenor_row view with this offer. */
	public void setRowViewData(View row) {
		// Each id name must exist in the row layout; otherwise the lookup finds no view and the
		// setText call throws a NullPointerException. A null text is shown as empty, since
		// TextView treats null as "".
		setText(row, "cyvenor_app_name", appName);
		// String.valueOf turns the int into text, e.g. 150 becomes "150".
		setText(row, "cyvenor_point", String.valueOf(point));
		setText(row, "cyvenor_summary", summary);
		setText(row, "cyvenor_outcome_condition", outcomeCondition);
	}

	// The SDK cannot import the app's R, so views are looked up by name.
	static void setText(View row, String idName, String text) {
		((TextView) row.findViewById(Const.getProperId(idName))).setText(text);
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppNo(int appNo) {
		this.appNo = appNo;
	}

	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * Returned as sent; AppDetailActivity shows its free label in place of null, "" or "0".
	 */
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getOutcomeCondition() {
		return outcomeCondition;
	}

	public void setOutcomeCondition(String outcomeCondition) {
		this.outcomeCondition = outcomeCondition;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setSocialMsg(String socialMsg) {
		this.socialMsg = socialMsg;
	}

	public void setLimitTime(String limitTime) {
		this.limitTime = limitTime;
	}

	public void setRemainSec(String remainSec) {
		this.remainSec = remainSec;
	}

	public void setCatchCopy(String catchCopy) {
		this.catchCopy = catchCopy;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public String getAndroidUrl() {
		return androidUrl;
	}

	public void setAndroidUrl(String androidUrl) {
		this.androidUrl = androidUrl;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public void setIphoneUrl(String iphoneUrl) {
		this.iphoneUrl = iphoneUrl;
	}

	public void setRewardCurrency(String rewardCurrency) {
		this.rewardCurrency = rewardCurrency;
	}

	public void setRewardNotify(String rewardNotify) {
		this.rewardNotify = rewardNotify;
	}

	public void setRewardPoint(int rewardPoint) {
		this.rewardPoint = rewardPoint;
	}

	public void setRewardRate(int rewardRate) {
		this.rewardRate = rewardRate;
	}

	public void setRewardSkin(String rewardSkin) {
		this.rewardSkin = rewardSkin;
	}

	public void setDlcount(int dlcount) {
		this.dlcount = dlcount;
	}

	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	public void setSdkFlag(int sdkFlag) {
		this.sdkFlag = sdkFlag;
	}

	public void setMaxcount(int maxcount) {
		this.maxcount = maxcount;
	}

	public String getDlurl() {
		return dlurl;
	}

	public void setDlurl(String dlurl) {
		this.dlurl = dlurl;
	}
}
