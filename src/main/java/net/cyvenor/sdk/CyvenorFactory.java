/*
 * Keeps the SDK's shared static state, the active app information and activity, and offers static
 * entry points that read it. initialize stores one AppInformation per package name in a map and
 * makes it the active one. The startReward overloads run initialize, then set the receiver,
 * end-user ID and scenario, and may start TapHistoryNotifier polling. Other methods build tracking
 * requests that run on new threads, build intents for the wall and detail screens, or fetch detail
 * JSON into a DaoApp. Many methods check that initialize has run; the ones that don't dereference
 * activeAppInformation directly.
 */
package net.cyvenor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cyvenor.util.Identifier;
import net.cyvenor.util.ServerMaintenanceException;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 広告表示に関わるインターフェースクラス。<br>
 * アプリ毎にインターフェースとなるメソッドを提供します。
 */
public final class CyvenorFactory {
	/**
	 * SharedPreferencesの保存先を指定します。
	 */
	protected static final String PREFERENCE_NAME = "CYVENOR_SDK_PREFERENCE";

	/**
	 * 実行中のアプリ情報を管理します。
	 */
	protected static AppInformation activeAppInformation = null;

	/**
	 * 実行中のアクティビティを管理します。
	 */
	protected static Activity activeActivity = null;

	/**
	 * アプリ情報を保持します。
	 */
	private static Map<String, AppInformation> appInformationHash = new HashMap<String, AppInformation>();

	/**
	 * テストモードでインストール通知を送信済みかどうかを保持します。
	 */
	private static boolean testModeInstalled = false;

	/**
	 * Never started in this class; it serves only as the shared monitor for the synchronized
	 * blocks below. Java monitors are reentrant, so startReward can call initialize, and
	 * confirmOfferResultAll can call runInstallReport, while already holding it.
	 */
	private static Thread sThread = new Thread();
	
	/**
	 * メタップスの設定を行います。<br>
	 * 各メソッドを利用する際は、事前にこのメソッドを必ず呼び出して実行可能状態にしてください。
	 *
	 * @param activity このアプリをアクティビティ
	 * @throws InvalidSettingException デバイス IDを取得することができない場合に送出された例外
	 * @throws NameNotFoundException パッケージ名が正しくない場合に送出される例外
	 */
	public static final void initialize(Activity activity) throws InvalidSettingException, NameNotFoundException {
		// Holding the monitor makes the map check-and-put and the two active-field writes one unit
		// for other synchronized methods.
		synchronized (sThread) {
			// デバイス IDが取得できるかチェック
			CyvenorFactory.checkImeiAndMacAddress(activity);
	
			if (appInformationHash == null) {
				appInformationHash  = new HashMap<String, AppInformation>();
			}
	
			// One AppInformation per package name: later calls reuse the stored instance, so a
			// receiver, user ID or scenario set earlier carries over to the next initialize.
			if(!appInformationHash.containsKey(activity.getPackageName())) {
				// 実行中のアプリに関するインスタンス情報を保持
				AppInformation appInformation = new AppInformation(activity);
				appInformationHash.put(activity.getPackageName(), appInformation);
			}
			// Both active fields are overwritten on every call, so the last activity to call
			// initialize is the one that later calls use.
			CyvenorFactory.activeAppInformation = appInformationHash.get(activity.getPackageName());
			CyvenorFactory.activeActivity = activity;
		}
	}

	/**
	 * SDKキーに必要な、デバイス IDの取得、チェックを行います。<br>
	 * デバイス IDを取得することができない場合は例外を送出します。
	 *
	 * @param context
	 * @throws InvalidSettingException デバイス IDを取得することができない場合に送出された例外
	 */
	private static final void checkImeiAndMacAddress(final Context context) throws InvalidSettingException {
		// デバイス IDが取得できるかチェック
		// デバイス IDが取得できない場合
		if (!Identifier.controlImeiMacAddress(context)) {
			throw new InvalidSettingException("IMEI and Mac Address are not available");
		}
	}

	/**
	 * The fullest form: the four-argument and three-argument overloads reach it. The interval is
	 * passed to TapHistoryNotifier without the positive check done by the five-argument long
	 * overload. A JSONException from starting the notifier is rethrown as InvalidSettingException
	 * with the same message.
	 */
	public static final void startReward(Activity activity, Receiver receiver, String endUserID, String scenario, boolean autoNotifier, long sleepTimeMiliSec) throws InvalidSettingException, NameNotFoundException {
		synchronized (sThread) {		
			CyvenorFactory.initialize(activity);
			CyvenorFactory.activeAppInformation.setReceiver(receiver);
			CyvenorFactory.activeAppInformation.setEndUserId(endUserID);		
			CyvenorFactory.activeAppInformation.setScenario(scenario);
			
			//自動実行属性がTrueの場合
			if (autoNotifier) {
				try {
					TapHistoryNotifier.start(activity, CyvenorFactory.activeAppInformation, sleepTimeMiliSec);
				} catch (JSONException e) {
					throw new InvalidSettingException(e.getMessage());
				}
			}
			return;
		}
	}
	/**
	 * Defaults the polling interval to 60000 ms (one minute); since that is above zero, the
	 * delegate always starts polling.
	 */
	public static final void startReward (Activity activity, Receiver receiver, String endUserID, String scenario) throws InvalidSettingException, NameNotFoundException {
	synchronized (sThread) {		
		startReward(activity, receiver, endUserID, scenario, 60000);
	}
	}
	/**
	 * Polling starts only when the interval is above zero; with 0 or a negative value this only
	 * initializes and sets receiver, user ID and scenario.
	 */
	public static final void startReward (Activity activity, Receiver receiver, String endUserID, String scenario, long sleepTimeMiliSec) throws InvalidSettingException, NameNotFoundException {
		synchronized (sThread) {		
			CyvenorFactory.initialize(activity);
			CyvenorFactory.activeAppInformation.setReceiver(receiver);
			CyvenorFactory.activeAppInformation.setEndUserId(endUserID);		
			CyvenorFactory.activeAppInformation.setScenario(scenario);
			if (sleepTimeMiliSec > 0) {
				try {
					TapHistoryNotifier.start(activity, CyvenorFactory.activeAppInformation, sleepTimeMiliSec);
				} catch (JSONException e) {
					throw new InvalidSettingException(e.getMessage());
				}
			}
		}
	}
	/**
	 * Passes a null receiver, turns automatic polling on and uses a 60000 ms interval.
	 */
	public static final void startReward (Activity activity, String endUserID, String scenario) throws InvalidSettingException, NameNotFoundException {
		synchronized(sThread) {
			startReward(activity, null, endUserID, scenario, true, 60000);
		}
	}

	/**
	 * タップ/インストール履歴チェック機能をONにします。<br>
	 *
	 * @param sleepTermMiliSec 確認間隔を指定します（ミリ秒で指定）<br>
	 * ただしこれが0以下の値であった場合は、何も行いません
	 * @throws InvalidSettingException デバイス IDを取得することができない場合に送出された例外。
	 */
	public static final void startConfirmation(Activity activity, long sleepTermMiliSec) throws InvalidSettingException {
		// A value of zero or less does nothing. There is no initialize check: whatever
		// activeAppInformation holds, null included, is passed on.
		if (sleepTermMiliSec > 0) {
			try {
				TapHistoryNotifier.start(activity, CyvenorFactory.activeAppInformation, sleepTermMiliSec);
			} catch (JSONException e) {
				throw new InvalidSettingException(e.getMessage());
			}
		}
	}

	/**
	 * タップモニタを含む、タップ/インストール履歴チェック機能を停止します。<br>
	 *
	 * @throws InvalidSettingException
	 */
	public static final void stopConfirmation() throws InvalidSettingException {
		TapHistoryNotifier.stop();
	}

	/**
	 * 端末にインストールされているすべてのタップ成功アプリのインストール結果を
	 * 確認します。
	 *
	 * @return 常に-1が返ります。
	 * @throws UninitializedException
	 * @throws Exception
	 */
	public static int confirmOfferResultAll() throws UninitializedException, Exception {
		synchronized (sThread) {		
			if (activeAppInformation == null) {
				throw new UninitializedException("Call CyvenorFactory.initialize(Activity) before confirmOfferResultAll!");
			}
			// runInstallReport takes the same monitor again, which is allowed because it is
			// reentrant; the -1 is returned whatever the report does.
			runInstallReport();
			return -1;
		}
	}

	/**
	 * 端末にインストールされているすべてメタップスタップ成功アプリインストール結果を
	 * 確認して過去の結果も再送します。ユーザがアプリ情報に更新を掛けたい場合に命令してください。
	 *
	 * @throws UninitializedException
	 * @throws Exception
	 */
	protected static void resetAllHistoryStatus() throws UninitializedException, Exception {
		synchronized (sThread) {		
			if (activeAppInformation == null) {
				throw new UninitializedException("Call CyvenorFactory.initialize(Activity) before resetHistoryStatusAll!");
			}
			// Uses the active activity and app information set by the last initialize.
			TapHistoryNotifier.resetTapStatusAll(activeActivity, activeAppInformation);
		}
	}

	/**
	 * メンバーシップ確認ダイアログを表示します（こちらはスタンダードなユーザーID付）
	 * このメソッドは、最終確認時（一度もない場合は初回起動時）から指定日数経っている場合
	 * かつ、現在のポイントが規定値に達成していない場合にダイアログを表示します。
	 *
	 * ダイアログを表示した場合は最終確認時を現在に更新し、表示しなかった場合は最終確認時
	 * は現在に更新しません（「初回起動時」は除きます）
	 * @param context 実行アクティビティ
	 * @param spanDays 確認間隔（日数指定）
	 * @param minimumPoints 最低ポイント。これ以下の場合のみダイアログを表示
	 * @param endUserID エンドユーザーID
	 * @param title タイトル
	 * @param message メッセージ本文
	 * @param goLabel 了承ボタンのラベル
	 * @param confirmLabel 拒否ボタンのラベル
	 * @throws InvalidSettingException
	 * @throws NameNotFoundException
	 */
	public static final void confirmMembership(Activity context, long spanDays, int minimumPoints, String endUserID, String scenario, String title, String message, String goLabel, String confirmLabel) throws InvalidSettingException, NameNotFoundException {
		// Passes firstlauncher as false, so the first ever call only records the time and shows no
		// dialog.
		CyvenorFactory.confirmMembership(context, spanDays, minimumPoints, endUserID, scenario, title, message, goLabel, confirmLabel, false);
	}
	/**
	 * メンバーシップ確認ダイアログを表示します（こちらはOSユーザーID付）
	 * このメソッドは、最終確認時（一度もない場合は初回起動時）から指定日数経っている場合
	 * かつ、現在のポイントが規定値に達成していない場合にダイアログを表示します。
	 *
	 * ダイアログを表示した場合は最終確認時を現在に更新し、表示しなかった場合は最終確認時
	 * は現在に更新しません（「初回起動時」は除きます）
	 * @param context 実行アクティビティ
	 * @param spanDays 確認間隔（日数指定）
	 * @param minimumPoints 最低ポイント。これ以下の場合のみダイアログを表示
	 * @param title タイトル
	 * @param message メッセージ本文
	 * @param goLabel 了承ボタンのラベル
	 * @param confirmLabel 拒否ボタンのラベル
	 * @param firstlauncher TRUEを設定すると初回起動時であってもダイアログを表示します
	 * @throws InvalidSettingException
	 * @throws NameNotFoundException
	 */
	public static final void confirmMembership(
			final Activity context,
			final long spanDays,
			final int minimumPoints,
			final String endUserID,
			final String scenario,
			final String title,
			final String message,
			final String goLabel,
			final String confirmLabel,
			final boolean firstlauncher) throws InvalidSettingException, NameNotFoundException {
		
		synchronized (sThread) {
			//とりあえず初期化
			User user = User.getInstance(context, "");
			startReward(context, user, endUserID, scenario);
	
			// The timestamp is kept in the points preference file; a stored value of 0 (the
			// default) means no confirmation time has been recorded yet.
			SharedPreferences pref = CyvenorFactory.activeActivity.getSharedPreferences(User.PREF_NAME_USER_POINTS, Context.MODE_PRIVATE);
			long lastConfirmedTime = pref.getLong("lastMembershipConfirmedTime", 0);
			// First run with firstlauncher false: store the current time and return without a
			// dialog, so spanDays is counted from this moment.
			if ( !firstlauncher && lastConfirmedTime == 0 ) {
				//初回起動時にはlastConfirmedTimeは０
				//初回起動時にダイアログを出さない場合は、最終確認時を記録するだけ
				Editor editor = pref.edit();
				editor.putLong("lastMembershipConfirmedTime", System.currentTimeMillis());
				editor.commit();
			} else if (( System.currentTimeMillis() - lastConfirmedTime ) > ( 24L * 60L * 60L * 1000L * spanDays ) 
					&& minimumPoints > user.getPoints()) {
				//最低ポイントに達していない場合はダイアログを表示
				MembershipDialog dialog = new MembershipDialog(context, title, message, goLabel, confirmLabel);
				// Reached only when the elapsed time is strictly greater than spanDays days and
				// the points are strictly below minimumPoints. Example: spanDays 3 gives 3 ×
				// 86,400,000 = 259,200,000 ms. With firstlauncher true and no stored time, the
				// elapsed value is the whole epoch time, so the time check passes on the first
				// run. Points equal to minimumPoints show no dialog.
				dialog.show();
				// The time is updated only after a dialog is shown; when the check fails, the old
				// time stays, so each later call measures from it again.
				Editor editor = pref.edit();
				editor.putLong("lastMembershipConfirmedTime", System.currentTimeMillis());
				editor.commit();
			}
		}
	}
	
	
	/**
	 * アクション情報を通知します。<br>
	 * ユーザーがメタップスとMarketのapk管理画面を経由して自分のAppをインストールしたことを
	 * メタップスサーバーに通知します。<br>
	 *
	 * e.g.)activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + applicationId)));<br>
	 * 
	 * ユーザーがこれによるAppダウンロード時にはこの通知メソッドを事前に呼び出す必要があります。<br>
	 *
	 * @throws UninitializedException
	 */
	public static final void sendAction() throws UninitializedException {
		if (CyvenorFactory.activeAppInformation == null) {
			throw new UninitializedException("Call CyvenorFactory.initialize(Activity) before sendAction!");
		}
		// インターネットにつながっているかどうかの判断
		ConnectivityManager cm = (ConnectivityManager) activeActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connected network the method returns without sending or recording anything, so a
		// later call tries again.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo == null || !netInfo.isConnected()) {
			return;
		}
		//メタップス（テストモード時以外はタップしたアプリのインストール完了時を取るわけなので２重の必要は無い）
		SharedPreferences pref = CyvenorFactory.activeActivity.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Sends only when this app ID has no "installed" mark (compared case-insensitively), or in
		// test mode when nothing has been sent yet in this class's lifetime.
		if (!pref.getString("CYVENOR"+activeAppInformation.getApplicationId(), "").equalsIgnoreCase("installed") 
			|| (Const.isInTestMode() && !testModeInstalled)) {
			final TrackingInfo info = new TrackingInfo(activeAppInformation);
			// The tracking request runs on its own thread and is never joined, so its outcome is
			// not seen here.
			info.setType(41);
			Thread thread = new Thread(info);
			thread.start();
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			AppRequest appRequest = new AppRequest(activeAppInformation);
			// The track URL is built with an empty extra-parameter list; AppRequest adds whatever
			// it adds from the app information.
			String reportUrl = appRequest.createGetUrl(Const.getUrl("track"), paramList);

			Uri uri = Uri.parse(reportUrl);
			final Intent i = new Intent(Intent.ACTION_VIEW, uri);
			// The URL is opened with ACTION_VIEW, leaving it to whatever handler the system picks.
			activeActivity.startActivity(i);

			//インストール済みを記録（テストモードの場合は起動中に一度だけ再送信）
			Editor editor = pref.edit();
			// The mark is written only after the view intent was started; commit writes it
			// synchronously.
			editor.putString("CYVENOR"+activeAppInformation.getApplicationId(), "installed");
			editor.commit();
			if (Const.isInTestMode()) {
				// A static flag, so in test mode one more send is allowed each time the class is
				// loaded again.
				testModeInstalled = true;
			}
		}
		return;
	}
	/**
	 * 広告一覧の利用者種別を設定します。<br>
	 *
	 * @param type 利用者種別
	 * @throws UninitializedException
	 */
	public static final void setListType(int type) throws UninitializedException {
		if (CyvenorFactory.activeAppInformation == null) {
			throw new UninitializedException("Call CyvenorFactory.initialize(Activity) before set type!");
		}
		// Stored on the active app information; getDetailIntent and getDaoApp read it back, and
		// the value 11 selects the daily detail endpoint in getDaoApp.
		activeAppInformation.setListType(type);
	}
	/**
	 * 利用者種別のゲッターです。<br><br>
	 * @return 利用者種別
	 * @throws UninitializedException
	 */
	protected static final int getListType() throws UninitializedException {
		if (CyvenorFactory.activeAppInformation == null) {
			throw new UninitializedException("Call CyvenorFactory.initialize(Activity) before set type!");
		}
		return activeAppInformation.getListType();
	}
	/**
	 * アクション情報を通知します。<br>
	 * ユーザーがAppの詳細情報を見たことをメタップスサーバーに通知します。<br>
	 *
	 * @param targetApplicationId 対象のApp ID
	 * @throws UninitializedException
	 */
	protected static final void sendView(String targetApplicationId) throws UninitializedException {
		if (CyvenorFactory.activeAppInformation == null) {
			throw new UninitializedException("Call CyvenorFactory.initialize(Activity) before sendView!");
		}
		// Sends the end-user ID as cuid and the viewed app as aid on a separate thread; the caller
		// gets no result or error.
		final TrackingInfo info = new TrackingInfo(activeAppInformation);
		info.setType(1);
		info.addParam("cuid", activeAppInformation.getEndUserId());
		info.addParam("aid", targetApplicationId);
		Thread thread = new Thread(info);
		thread.start();
		return;
	}



	/**
	 * 広告表示のシナリオをセットします。<br>
	 *
	 * @param scenario シナリオ
	 */
	public static void setScenario(String scenario) {
		// Needs initialize to have run: there is no guard, so a null activeAppInformation raises
		// NullPointerException. The same holds for the three accessors below.
		CyvenorFactory.activeAppInformation.setScenario(scenario);
	}
	/**
	 * 広告表示のシナリオを取得します。<br>
	 *
	 * @return シナリオ
	 */
	public static String getScenario() {
		return CyvenorFactory.activeAppInformation.getScenario();
	}

	/**
	 * エンドユーザーをセットします。<br>
	 *
	 * @param userId ユーザーID
	 */
	public static void setEndUserId(String userId) {
		CyvenorFactory.activeAppInformation.setEndUserId(userId);
	}

	/**
	 * エンドユーザーの取得をします。<br>
	 *
	 * @return ユーザーID
	 */
	public static String getEndUserId() {
		return CyvenorFactory.activeAppInformation.getEndUserId();
	}

	/**
	 * 広告一覧表示を行うIntentを作成して取得します。<br>
	 * メタップスの初期設定を実行後にこのメソッドを呼び出してリストを表示してください。<br>
	 *
	 * CyvenorFactory.initialize(activity)
	 * activity.startActivity(CyvenorFactory.getIntent(activity));
	 *
	 * @param activity 実行Activity
	 * @return WallActivityを起動するIntent
	 */
	public static Intent getIntent(Activity activity) throws InvalidSettingException {
		// Only the device check runs here; the returned intent carries no extras.
		checkImeiAndMacAddress(activity);
		Intent intent = new Intent(activity, WallActivity.class);
		return intent;
	}

	/**
	 * 広告一覧表示を行うIntentを作成して取得します。<br>
	 * メタップスの初期設定を実行後にこのメソッドを呼び出してリストを表示してください。<br>
	 *
	 * CyvenorFactory.initialize(activity)
	 * activity.startActivity(CyvenorFactory.getIntent(activity, endUserId));
	 *
	 * @param activity 実行Activity
	 * @param endUserId エンドユーザーID
	 * @return WallActivityを起動するIntent
	 */
	public static Intent getIntent(Activity activity, String endUserId) throws InvalidSettingException {
		checkImeiAndMacAddress(activity);
		// Sets the user ID on the active app information, so initialize must have run first.
		CyvenorFactory.setEndUserId(endUserId);
		Intent intent = new Intent(activity, WallActivity.class);
		return intent;
	}

	/**
	 * 広告一覧表示を行うIntentを作成して取得します。<br>
	 * メタップスの初期設定を実行後にこのメソッドを呼び出してリストを表示してください。<br>
	 *
	 * CyvenorFactory.initialize(activity)
	 * activity.startActivity(CyvenorFactory.getIntent(activity, endUserId, scenario));
	 *
	 * @param activity 実行Activity
	 * @param endUserId エンドユーザーID
	 * @param scenario 広告表示シナリオ
	 * @return WallActivityを起動するIntent
	 */
	public static Intent getIntent(Activity activity, String endUserId, String scenario) throws InvalidSettingException {
		checkImeiAndMacAddress(activity);
		CyvenorFactory.setEndUserId(endUserId);
		CyvenorFactory.setScenario(scenario);
		Intent intent = new Intent(activity, WallActivity.class);
		return intent;
	}

	/**
	 * 広告詳細情報を表示するIntentを作成して取得します。<br>
	 * メタップスの初期設定を実行後にこのメソッドを呼び出してリストを表示してください。<br>
	 *
	 * CyvenorFactory.initialize(activity)
	 * activity.startActivity(CyvenorFactory.getDetailIntent(activity, appId));
	 *
	 * @param activity 実行Activity
	 * @param appId App ID
	 * @return AppDetailActivityを起動するIntent
	 */
	public static Intent getDetailIntent(Activity activity, String appId) throws InvalidSettingException {
		// The device check runs again when a longer overload delegates here, so it happens twice
		// on those paths.
		checkImeiAndMacAddress(activity);

		Intent intent = new Intent(activity, AppDetailActivity.class);
		// The DaoApp carries only the app ID; the other fields are left at their defaults.
		DaoApp daoApp = new DaoApp();
		daoApp.setAppId(appId);
		intent.putExtra("httpDataList", daoApp);
		try {
			// If initialize has not run, the exception is swallowed and the intent simply has no
			// listType extra.
			intent.putExtra("listType", CyvenorFactory.getListType());
		} catch (UninitializedException e) {}
		// With CLEAR_TOP, if AppDetailActivity is already in the task, the activities above it are
		// closed instead of a second copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return intent;
	}
	/**
	 * 広告詳細情報を表示するIntentを作成して取得します。<br>
	 * メタップスの初期設定を実行後にこのメソッドを呼び出してリストを表示してください。<br>
	 *
	 * CyvenorFactory.initialize(activity)
	 * activity.startActivity(CyvenorFactory.getDetailIntent(activity, appId, endUserId));
	 *
	 * @param activity 実行Activity
	 * @param appId App ID
	 * @param endUserId エンドユーザーID
	 * @return AppDetailActivityを起動するIntent
	 */
	public static Intent getDetailIntent(Activity activity, String appId, String endUserId) throws InvalidSettingException {
		checkImeiAndMacAddress(activity);
		CyvenorFactory.setEndUserId(endUserId);
		return getDetailIntent(activity, appId);
	}

	/**
	 * 広告詳細情報を表示するIntentを作成して取得します。<br>
	 * メタップスの初期設定を実行後にこのメソッドを呼び出してリストを表示してください。<br>
	 *
	 * CyvenorFactory.initialize(activity)
	 * activity.startActivity(CyvenorFactory.getDetailIntent(activity, appId, endUserId, scenario));
	 *
	 * @param activity 実行Activity
	 * @param appId App ID
	 * @param endUserId エンドユーザーID
	 * @param scenario 広告表示シナリオ
	 * @return AppDetailActivityを起動するIntent
	 */
	public static Intent getDetailIntent(Activity activity, String appId, String endUserId, String scenario) throws InvalidSettingException {
		checkImeiAndMacAddress(activity);
		CyvenorFactory.setEndUserId(endUserId);
		CyvenorFactory.setScenario(scenario);
		return getDetailIntent(activity, appId);
	}

	/**
	 * 指定したAppのダウンロードタップを通知します。<br>
	 *
	 * @param daoApp DaoApp
	 * @throws UninitializedException
	 */
	protected static final void sendDownloadTap(DaoApp daoApp) throws UninitializedException {
		if (CyvenorFactory.activeAppInformation == null) {
			throw new UninitializedException("Call CyvenorFactory.initialize(Activity) before sendDownloadTap!");
		}
		// Both values come from the active app information; the three-argument overload checks
		// again and may substitute them.
		String endUserId = getEndUserId();
		String scenario = getScenario();
		sendDownloadTap(daoApp, endUserId, scenario);
		return;
	}

	/**
	 * 指定したAppのダウンロードタップを通知します。<br>
	 *
	 * @param daoApp DaoApp
	 * @param endUserId エンドユーザーID
	 * @throws UninitializedException
	 */
	protected static final void sendDownloadTap(DaoApp daoApp, String endUserId) throws UninitializedException {
		if (CyvenorFactory.activeAppInformation == null) {
			throw new UninitializedException("Call CyvenorFactory.initialize(Activity) before sendDownloadTap!");
		}
		String scenario = getScenario();
		sendDownloadTap(daoApp, endUserId, scenario);
		return;
	}

	/**
	 * 指定したAppのダウンロードタップを通知します。<br>
	 * エンドユーザーID、シナリオが空の場合は現在の設定値を使用します。<br>
	 *
	 * @param daoApp DaoApp
	 * @param endUserId エンドユーザーID
	 * @param scenario 広告表示シナリオ
	 * @throws UninitializedException
	 */
	protected static final void sendDownloadTap(DaoApp daoApp, String endUserId, String scenario) throws UninitializedException {
		if (CyvenorFactory.activeAppInformation == null) {
			throw new UninitializedException("Call CyvenorFactory.initialize(Activity) before sendDownloadTap!");
		}
		// Null or blank input (after trimming) falls back to the active values; for example an
		// endUserId of "  " is replaced by getEndUserId().
		if (endUserId==null || "".equalsIgnoreCase(endUserId.trim())) {
			endUserId = getEndUserId();
		}
		if (scenario==null || "".equalsIgnoreCase(scenario.trim())) {
			scenario = getScenario();
		}
		try {
			// Starts notifier tracking for this app with a 60000 ms interval, using the active
			// activity and app information.
			TapHistoryNotifier
			.start(
				CyvenorFactory.activeActivity,
				CyvenorFactory.activeAppInformation,
				daoApp,
				endUserId,
				scenario,
				60000);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			// The inner try keeps a failed string-resource lookup or toast from escaping as well.
			try {
				String message = e.getClass().toString();
				if (e instanceof ConnectTimeoutException) {
					message = activeActivity.getString(Const.getProperStringId("cyvenorMessageNetworkError"));
				} else if (e instanceof JSONException) {
					message = activeActivity.getString(Const.getProperStringId("cyvenorMessageServerError"));
				}
				showToastMessage(message);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	private static final void showToastMessage(final String targetString) {
		if (activeActivity != null) {
			// Posted to the UI thread because callers may run on other threads; activeActivity is
			// read again when the task runs, so a newer initialize in between changes the target.
			activeActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(CyvenorFactory.activeActivity, targetString, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	protected static DaoReward getRewardInfo() throws Exception{
		// Passes the active app information as it stands, null before initialize.
		return DaoReward.getInstance(activeAppInformation);
	}

	protected static DaoApp getDaoApp(String appId) throws Exception, ServerMaintenanceException{
		Log.d("CyvenorSDK", appId);
		// Fetches the detail JSON for appId and copies each known field into a new DaoApp.
		AppRequest appRequest = new AppRequest(activeAppInformation);

		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		//入力されたappIdをパラメータとして追加
		paramList.add(new BasicNameValuePair("aid", appId));

		String detailUrl = Const.getUrl("detail");
		// List type 11 (the daily list, per the comment below) fetches from the detaildaily URL
		// instead of detail.
		if( 11 == CyvenorFactory.activeAppInformation.getListType() ) {
			//デイリー一覧の場合
			detailUrl = Const.getUrl("detaildaily");
		}
		//appIdをパラメータとしつつ最新の状態のAppDetailに関する項目をとってくる
		String response = appRequest.get(detailUrl, paramList);
		Log.d("CyvenorSDK", response);

		//あとはDaoAppにデータをダンピングするだけ
		//とある項目の値が取得できるかできないかで挙動を分岐させたいのでJSONエラーに対して防御的なコードになります
		DaoApp daoApp = new DaoApp();
		JSONObject json;
		// Each field lookup below has its own catch, so the outer catch is reached only when the
		// response is not a JSON object.
		try {
			json = new JSONObject(response);

			String price;
			String condition;
			// The app ID comes from the argument, not from the response.
			daoApp.setAppId(appId);
			try {
				// A missing or mistyped key only logs and leaves that DaoApp field at its default;
				// the same pattern repeats for every field below.
				daoApp.setAppNo(json.getInt("app_number"));
			} catch (JSONException e2) {
				Log.d("CyvenorSDK", "app_number is not set.");
			}
			try {
				daoApp.setCampaignId(json.getString("app_schedule_id"));
			} catch (JSONException e2) {
				Log.d("CyvenorSDK", "app_schedule_id is not set.");
			}
			try {
				daoApp.setAppName(json.getString("app_name"));
			} catch (JSONException e2) {
				Log.d("CyvenorSDK", "app_name is not set.");
			}
			price = "";
			try {
				// "application.price" is looked up as one flat key containing a dot, not a nested
				// path. An empty or "null" value falls back to "price":
				// {"application.price":"null","price":"100"} gives "100". When neither key can be
				// read, price stays "".
				price = json.getString("application.price");
				if (price == null || price.length() == 0 || "null".equalsIgnoreCase(price)) {
					price = json.getString("price");
				}
			} catch (JSONException e2) {
				Log.d("CyvenorSDK", "price is not set.");
				price = "";
				try {
					price = json.getString("price");
				} catch (JSONException e3) {
					Log.d("CyvenorSDK", "outcome_condition is not set.");
				}
			}
			daoApp.setPrice(price);
			try {
				daoApp.setImg(json.getString("img_url"));
			} catch (JSONException e2) {
				Log.d("CyvenorSDK", "img_url is not set.");
			}
			try {
				daoApp.setIcon(json.getString("icon_url"));
			} catch (JSONException e2) {
				Log.d("CyvenorSDK", "icon_url is not set.");
			}
			try {
				daoApp.setSummary(json.getString("summary"));
			} catch (JSONException e2) {
				Log.d("CyvenorSDK", "summary is not set.");
			}
			condition = "";
			try {
				// Same fallback as price: an empty or "null" "application.outcome_condition" falls
				// back to "outcome_condition", and if neither can be read the value is "".
				condition = json.getString("application.outcome_condition");
				if (condition == null || condition.length() == 0 || "null".equalsIgnoreCase(condition)) {
					condition = json.getString("outcome_condition");
				}
			} catch (JSONException e2) {
				Log.d("CyvenorSDK", "outcome_condition is not set.");
				condition = "";
				try {
					condition = json.getString("outcome_condition");
				} catch (JSONException e3) {
					Log.d("CyvenorSDK", "outcome_condition is not set.");
				}
			}
			daoApp.setOutcomeCondition(condition);
			try {
				daoApp.setIntro(json.getString("intro"));
			} catch (JSONException e2) {
				Log.d("CyvenorSDK", "intro is not set.");
			}
			try {
				daoApp.setSocialMsg(json.getString("social_msg"));
			} catch (JSONException e2) {
				Log.d("CyvenorSDK", "social_msg is not set.");
			}
			try {
				daoApp.setLimitTime(json.getString("limit_time"));
			} catch (JSONException e2) {
				Log.d("CyvenorSDK", "limit_time is not set.");
			}
			try {
				daoApp.setRemainSec(json.getString("remain_sec"));
			} catch (JSONException e2) {
				Log.d("CyvenorSDK", "remain_sec is not set.");
			}
			try {
				daoApp.setCatchCopy(json.getString("catchcopy"));
			} catch (JSONException e2) {
				Log.d("CyvenorSDK", "catchcopy is not set.");
			}
			try {
				daoApp.setPackageName(json.getString("package_name"));
			} catch (JSONException e2) {
				Log.d("CyvenorSDK", "package_name is not set.");
			}
			try {
				daoApp.setPoint(json.getInt("point"));
			} catch (JSONException e2) {
				Log.d("CyvenorSDK", "point is not set.");
			}
			try {
				daoApp.setAndroidUrl(json.getString("android_url"));
			} catch (JSONException e2) {
				Log.d("CyvenorSDK", "android_url is not set.");
			}
			try {
				daoApp.setAppVersion(json.getString("app_version"));
			} catch (JSONException e2) {
				Log.d("CyvenorSDK", "app_version is not set.");
			}
			try {
				daoApp.setDisplayOrder(json.getInt("display_order"));
			} catch (JSONException e2) {
				Log.d("CyvenorSDK", "display_order is not set.");
			}
			try {
				daoApp.setIphoneUrl(json.getString("iphone_url"));
			} catch (JSONException e2) {
				Log.d("CyvenorSDK", "iphone_url is not set.");
			}
			try {
				daoApp.setRewardCurrency(json.getString("reward_currency"));
			} catch (JSONException e2) {
				Log.d("CyvenorSDK", "reward_currency is not set.");
			}
			try {
				daoApp.setRewardNotify(json.getString("reward_notify"));
			} catch (JSONException e2) {
				Log.d("CyvenorSDK", "reward_notify is not set.");
			}
			try {
				daoApp.setRewardPoint(json.getInt("reward_point"));
			} catch (JSONException e2) {
				Log.d("CyvenorSDK", "reward_point is not set.");
			}
			try {
				daoApp.setRewardRate(json.getInt("reward_rate"));
			} catch (JSONException e2) {
				Log.d("CyvenorSDK", "reward_rate is not set.");
			}
			try {
				daoApp.setRewardSkin(json.getString("reward_skin"));
			} catch (JSONException e2) {
				Log.d("CyvenorSDK", "reward_skin is not set.");
			}
			try {
				daoApp.setDlcount(json.getInt("install_count"));
			} catch (JSONException e2) {
				Log.d("CyvenorSDK", "install_count is not set.");
			}
			try {
				daoApp.setAppType(json.getInt("app_type"));
			} catch (JSONException e2) {
				Log.d("CyvenorSDK", "reward_rate is not set.");
			}
			try {
				daoApp.setSdkFlag(json.getInt("sdk_flag"));
			} catch (JSONException e2) {
				Log.d("CyvenorSDK", "reward_rate is not set.");
			}
			try {
				// List type 11 reads max_count; every other type reads reward_max_count.
				if( 11 == CyvenorFactory.activeAppInformation.getListType() ) {
					//デイリー一覧ならmax_count
					daoApp.setMaxcount(json.getInt("max_count"));
				} else {
					daoApp.setMaxcount(json.getInt("reward_max_count"));
				}
			} catch (JSONException e2) {
				Log.d("CyvenorSDK", "setMaxcount is not set.");
			}

			return daoApp;
		} catch (JSONException e) {
			Log.e("CyvenorSDK", response);
			// The thrown exception's message is the entire raw response body, which is also logged
			// as an error.
			throw new Exception(response);
		}
	}
	protected static String getAppKey() {
		// No guard: requires initialize to have run.
		return CyvenorFactory.activeAppInformation.getApplicationKey();
	}

	public static void setResouce(String resourceName, int resourceValue) {
		// Only forwards to Const; nothing is stored in this class.
		Const.setResouce(resourceName, resourceValue);
	}

	/**
	 * インストールレポートを送信します。<br>
	 *
	 * @throws Exception
	 */
	public static void runInstallReport() throws Exception {
		// The same monitor as confirmOfferResultAll, which calls this while holding it.
		synchronized (sThread) {		
			if (CyvenorFactory.activeAppInformation == null) {
				throw new UninitializedException("Call CyvenorFactory.initialize(Activity) before confirmOfferResultAll!");
			}
			TapHistoryNotifier.runInstallReport(activeActivity, activeAppInformation);
		}
	}

	//たとえばResouceIdのマップの場合string.xml等を同じにして独自のモジュールでお使いのアプリにこれを実行しておいて
	//resouces = activity.getResources();
	//activityNameString = resouces.getString(resouces.getIdentifier("network_code", "string", packageName));
	//みたいなことをすれば同じstringsではなくそのアプリの値として取得できるはずです
	public static void setResouces(final Map<String, Integer> resources) {
		// Forwards the name-to-resource-ID map to Const as is.
		Const.setResouces(resources);
	}
	/**
	 * 互換性を確保するためのコードです。<br>
	 *
	 * 端末にインストールされているすべてのタップ成功アプリのインストール結果を
	 * 確認します。
	 *
	 * @param activity
	 * @return 常に-1が返ります。
	 * @throws UninitializedException
	 * @throws Exception
	 */
	public static int confirmOfferResultAll(Activity activity) throws Exception {
		// The activity argument is ignored; the activity and app information stored by initialize
		// are used instead.
		return confirmOfferResultAll();
	}

	/*
	 * 指定されたステータスでセッションをオープンします。
	 *  @param status セッションオープンのロケーション
	 */
	public static final void sendSession(String status) throws UninitializedException {
		if (CyvenorFactory.activeAppInformation == null) {
			throw new UninitializedException("Call CyvenorFactory.initialize(Activity) before sendSession!");
		}
		final TrackingInfo info = new TrackingInfo(activeAppInformation);
		// Sends the status text on a new thread without waiting, so a failed send is not seen by
		// the caller.
		info.setType(51);
		info.addParam("status", status);
		Thread thread = new Thread(info);
		thread.start();
		return;
	}

	/*
	 * セッションをクローズします。
	 */
	public static final void closeSession() throws UninitializedException {
		if (CyvenorFactory.activeAppInformation == null) {
			throw new UninitializedException("Call CyvenorFactory.initialize(Activity) before closeSession!");
		}
		final TrackingInfo info = new TrackingInfo(activeAppInformation);
		// Sends no extra parameters, on a new thread that is never joined.
		info.setType(91);
		Thread thread = new Thread(info);
		thread.start();
		return;
	}
	/**
	 * 端末にインストールされているすべてのタップ成功アプリのインストール結果を
	 * 確認します。<br>
	 *
	 * @param sleepTermMiliSec 使用されません
	 * @return 確認結果
	 * @throws UninitializedException
	 * @throws Exception
	 */
	public static int confirmOfferResultAll(long sleepTermMiliSec) throws UninitializedException, Exception{
		synchronized (sThread) {		
			if (activeAppInformation == null) {
				throw new UninitializedException("Call CyvenorFactory.initialize(Activity) before sendAction!");
			}
			// The interval argument is never read; unlike the no-argument form, this returns the
			// notifier's own result instead of -1.
			return TapHistoryNotifier.confirmOfferResultAll(activeActivity, activeAppInformation);
		}
	}
	public static final void startReward (Activity activity, Receiver receiver, String endUserID, String scenario, boolean autoNotifier) throws InvalidSettingException, NameNotFoundException {

		// Not synchronized itself, but the delegate takes the shared monitor; the interval
		// defaults to 60000 ms.
		CyvenorFactory.startReward(activity, receiver, endUserID, scenario, autoNotifier, 60000);
		
		
	}
	
}
